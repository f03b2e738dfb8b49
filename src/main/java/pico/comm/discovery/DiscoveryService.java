package pico.comm.discovery;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.List;

/**
 * Defines methods to be implemented by all discovery system services.
 */
public interface DiscoveryService {

    /**
     * Adds a listener to intercept discovery events.
     *
     * @param listener
     */
    public void addDiscoveryListener(DiscoveryListener listener);

    /**
     * Detects all dealer units in the local lan segment.
     * @param useBroadcast
     * @return
     */
    public List<DiscoveryInfo> detectControlUnits(boolean useBroadcast);

    /**
     * Removes the specified listener from the event listener list.
     *
     * @param listener
     */
    public void removeDiscoveryListener(DiscoveryListener listener);

    /**
     * Request for the dealer unit discovery information.
     *
     * @param destAddr
     * @return
     * @throws java.io.IOException
     */
    public DiscoveryInfo requestDiscoveryInfo(Inet4Address destAddr) throws IOException;

    /**
     * Sets the transport port used for sending and receiving dealer unit
     * discovery information.
     *
     * @param port
     */
    public void setDiscoveryServerPort(int port);

    /**
     * Sets the transport port range used for sending and receiving dealer unit
     * discovery information.
     *
     * @param startPort Specifies the start port of the identification port
     * range
     * @param endPort Specifies the end port of the identification port range
     */
    public void setDiscoveryServerPortRange(int startPort, int endPort);
}
