/*
 * Base class for device callbacks in which every on… method does nothing, so a subclass overrides
 * only the events it needs. The filter given at construction never changes and is returned by
 * getFilter. The EVENT_ constants are the values defined for it, with -1 meaning all events.
 */
package pico.services.hardware;

import java.util.Map;

import pico.comm.dap.ControllerAddress;
import pico.comm.dap.NodeAddress;

public class DeviceListener {

    private final int filter;
    public static final int EVENT_ALLEVENTS = -1;
    public static final int EVENT_ONLINESTATE = 1;
    public static final int EVENT_DEVNOTIFICATION = 2;
    /**
     * Starts false and is read and written directly, with no accessor.
     */
    public boolean optionalFlag;
    /**
     * State values passed to onClevelMismatchState.
     */
    public static final int CLEVEL_MISMATCH_DETECTED = 0;
    public static final int CLEVEL_MISMATCH_RESTORED = 1;

    public DeviceListener(int filter) {
        this.filter = filter;
        this.optionalFlag = false;
    }

    public int getFilter() {
        return this.filter;
    }

    public void onDeviceAttached(DeviceNode d, ControllerAddress src) {
    }

    public void onDeviceDetached(DeviceNode d) {
    }

    public void onDeviceInstalled(DeviceNode d) {
    }

    public void onDeviceUninstalled(DeviceNode d) {
    }

    public void onOnlineStateChanged(boolean isonline, int nodeaddr, int subaddr, Map<Integer, Boolean> rootonlinemap) {
    }

    public void onOnlineStateChanged(Map<NodeAddress, Boolean> onlinestates) {
    }

    public void onClevelMismatchState(DeviceNode d, int state) {
    }
}
