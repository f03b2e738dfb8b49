package pico.services.hardware;

import java.util.EventListener;

/**
 * Listener for notification when a new doors/DCU/CCU is discovered.
 */
public interface HardwareManagerListener
        extends EventListener {

    /**
     * Event codes passed as eventtype to onEvent.
     */
    public static final int DISCOVERY_INPROGRESS = 0;
    public static final int DISCOVERY_COMPLETED = 1;
    public static final int NEW_DCU_FOUND = 2;
    public static final int NEW_CLUSTER_CONTROLLER_FOUND = 3;

    public void onEvent(int eventtype, Object data);
}
