package pico.comm.discovery;

import java.util.EventListener;

/**
 * Defines methods to be implemented by the user of cls-objects in order to
 * intercept all discovery events.
 */
public interface DiscoveryListener extends EventListener {


    /**
     * Signals that a device discovery operation has completed
     */
    public void onDiscoveryCompleted();

    /**
     * Signals that the system discovery server has started a device discovery
     */
    public void onDiscoveryRun();
}
