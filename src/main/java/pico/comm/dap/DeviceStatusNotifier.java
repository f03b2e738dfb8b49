/*
 * Callback contract for reporting and querying per-node step progress and status descriptions.
 */
package pico.comm.dap;

public interface DeviceStatusNotifier {

    public int getCompletedSteps(NodeAddress address);
    
    public void updateProgress(NodeAddress address, int handledSteps, int totalSteps, String description);

    public void updateDesc(NodeAddress address, String description);
    
}
