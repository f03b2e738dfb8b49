package com.melbezo.vaka.client.backend.utils;

import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.connection.ConnectionEventListener;
import com.melbezo.vaka.client.backend.connection.ConnectionImpl;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.SystemUtils;
import pico.comm.discovery.DiscoveryInfo;

/**
 * This class provides discovery, verification and configuration services
 * for control units during setup.
 */
public class SetupServicesVapi {
    
    /**
     * Minimum node address value
     */
    public static final int NODE_ADDRESS_MIN = 0;

    /**
     * Maximum node address value
     */
    public static final int NODE_ADDRESS_MAX = 9;

    /**
     * Maximum number of connection instances (control units)
     * supported by a single system
     */
    public static final int MAX_SYSTEM_NODES = 10;

    /**
     * Listener for discovery events
     */
    public interface DiscoveryListener extends EventListener {
        /**
         * Fired when discovery start to run
         */
        void onDiscoveryRun();

        /**
         * Fired when discovery is completed
         */
        void onDiscoveryCompleted();
    }

    /**
     * Port number for discovery service
     */
    private static final int DISCOVERY_PORT = 3087;

    /**
     * Set, if a port number to send and receive discovery messages is configured
     */
    private static int discoveryUserPort = 0;

    /**
     * Range of UDP port numbers to iterate over in order to send messages
     */
    private static int[] discoveryPortRange = {
        65500, 65501, 65502, 65503, 65504, 65505, 65506, 65507, 65508, 65509
    };

    /**
     * Maximum timeout of discovery phase in milliseconds
     */
    private static final int TIMEOUT_WAIT = 5000;

    /**
     * This state indicates, what operation has to be performed on a control unit
     */
    public enum InstallPhase {
        /**
         * Verify the control unit state in order to check avaibility or errors
         */
        needsVerify,
        /**
         * Control unit can be configured
         */
        config
    }

    /**
     * Node address use result: no errors
     */
    public static int NODE_ADDRESS_USE_OK = 0;

    /**
     * Node address use result bit: at least one invalid node address
     */
    public static int NODE_ADDRESS_USE_HAS_INVALID = 1;

    /**
     * Node address use result bit: at least one node address conflict
     */
    public static int NODE_ADDRESS_USE_HAS_CONFLICTS = 2;

    /**
     * Comaparator to sort a DiscoveryInfo list based
     * on node addresses as main key
     */
    private static class DiscoveryInfoNodeAddressComparator implements Comparator<DiscoveryInfo> {

        @Override
        public int compare(DiscoveryInfo o1, DiscoveryInfo o2) {
            // Subtraction cannot overflow for node addresses in this small range. Records with
            // node -1 sort first.
            return o1.node - o2.node;
        }
    }

    /**
     * Discovery task class wrapper, which executes the discovery process in the
     * provided UDP channels and collect discovery responses.
     */
    private static class DiscoveryTask implements Runnable {
        /**
         * List of UDP channels to execute discovery for
         */
        private List<UDPChannelSendList> sendList;
        /**
         * Determines, if the discovery task shall be executed in broadcast mode or not.
         */
        private final boolean broadcastMode;
        /**
         * Determines the result list that collects result events.
         */
        private final List<DiscoveryInfo> resultList;
        /**
         * Task control object
         */
        private final TaskControl taskControl;

        /**
         * Construct a new discovery task object.
         * @param sendList              Specifies list of UDP channels to run discovery for.
         * @param broadcastMode         Determines, if the broadcast mode for discovery is used.
         * @param resultList            Lists that should be used as destination for incoming discovery response records.
         * @param taskControl           Task control object or null.
         */
        public DiscoveryTask(List<UDPChannelSendList> sendList, boolean broadcastMode, List<DiscoveryInfo> resultList, TaskControl taskControl) {
            this.sendList = sendList;

            try {
                // consistency check for provided UDP list
                for (UDPChannelSendList sl : sendList) {
                    // make sure, that broadcast in a UDP channel is allowed
                    if (broadcastMode && (!sl.getChannel().socket().getBroadcast() || sl.getReceiverList().size()>0)) {
                        throw new IllegalArgumentException();
                    }
                }
            }
            catch(SocketException ex) {
                throw new IllegalArgumentException(ex);
            }
            this.resultList = resultList;
            this.broadcastMode = broadcastMode;
            this.taskControl = taskControl;
        }

        /**
         * Optimize the send list by removing the responding address. This is called, when a CU does
         * response in directed send mode.
         * @param list
         * @param addr
         */
        private void optimizeSendList(List<UDPChannelSendList> list, Inet4Address addr) {
            // Iterating backwards keeps remove(i) from skipping the element that moves into slot
            // i.
            for (int i=list.size()-1; i>=0; i--) {
                UDPChannelSendList cl = list.get(i);
                cl.removeInet4Address(addr);
                if (cl.getReceiverList().isEmpty()) {
                    list.remove(i);
                }
            }
        }

        @Override
        public void run() {
            DatagramChannel wildcardReceiveChannel = null;
            DatagramChannel fallbackReceiveChannel = null;
            try {
                // make a copy of internal channel list, in the optimization
                // process channels will be removed from the list,
                // when the operation is done
                List<UDPChannelSendList> internalSendList = new ArrayList<>();
                // Only the list is copied. The UDPChannelSendList objects are shared with the
                // caller, so optimizeSendList also removes answered addresses from the caller's
                // receiver lists.
                internalSendList.addAll(sendList);

                // the internal channel list also contains the wildcard receive
                // channels that could be bound
                List<UDPChannelSendList> internalChannelList = new ArrayList<>();
                internalChannelList.addAll(sendList);

                // try to obtain a wildcard receive channel on the common
                // discovery port
                try {
                    // Binding DISCOVERY_PORT fails when another socket already holds it. The
                    // failure is logged and the fallback channel below takes over.
                    wildcardReceiveChannel = allocateUDPChannel(NetworkUtils.getWildcardAddress(), true, DISCOVERY_PORT);
                    // add the allocated channel to the internal channel list
                    internalChannelList.add(new UDPChannelSendList(wildcardReceiveChannel));
                }
                catch(IOException ex) {
                    Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, null, ex);
                    wildcardReceiveChannel = null;
                }

                // if not global discovery port is set we will search
                // for an allocatable UDP port
                if (discoveryUserPort<=0) {
                    // find available port within the defined range
                    for(int port : discoveryPortRange) {
                        try {
                            // try to bind address and port
                            fallbackReceiveChannel = allocateUDPChannel(NetworkUtils.getWildcardAddress(), true, port);
                            // add the allocated UDP channel to the internal channel list if allocation succeeded
                            internalChannelList.add(new UDPChannelSendList(fallbackReceiveChannel));
                            break;
                        }
                        catch(IOException ex) {
                            Logger.getLogger(DiscoveryTask.class.getName()).log(Level.WARNING, null, ex);
                            fallbackReceiveChannel = null;
                        }
                    }
                }
                else {
                    // try to bind to the user provided UDP port
                    try {
                        fallbackReceiveChannel = allocateUDPChannel(NetworkUtils.getWildcardAddress(), true, discoveryUserPort);
                        // add the allocated UDP channel to the internal channel list
                        internalChannelList.add(new UDPChannelSendList(fallbackReceiveChannel));
                    }
                    catch(IOException ex) {
                        Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, null, ex);
                        fallbackReceiveChannel = null;
                    }
                }

                // Nothing can be received without at least one bound receive channel. Returning
                // here leaves resultList unchanged.
                if (wildcardReceiveChannel==null && fallbackReceiveChannel==null) {
                    // no receive channel could be allocated, nothing can be done
                    Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, "Could not bind to any port");
                    return;
                }

                // construct discovery query record
                DiscoveryInfo diDiscover = new DiscoveryInfo(3L);
                diDiscover.type = 1;

                // responses are requested on the wildcard channel; the fallback
                // channel is used, when the wildcard channel could not be bound
                if (wildcardReceiveChannel==null) {
                    // Only one response port can be advertised in the query: the wildcard channel
                    // on DISCOVERY_PORT when it could be bound, otherwise the fallback channel.
                    diDiscover.responsePort = fallbackReceiveChannel.socket().getLocalPort();
                }
                else {
                    diDiscover.responsePort = wildcardReceiveChannel.socket().getLocalPort();
                }
                
                
                // send discovery query to all our sockets
                for(UDPChannelSendList sl : internalSendList) {
                    try {
                        if (broadcastMode) {
                            // send to a broadcast address on every channel
                            sendDiscoveryInfo(sl.getChannel(), NetworkUtils.getGlobalBroadcastAddress(), diDiscover);
                        }
                        else {
                            // send through all associated channels to target address
                            for (Inet4Address addr : sl.getReceiverList()) {
                                sendDiscoveryInfo(sl.getChannel(), addr, diDiscover);
                            }
                        }
                    }
                    catch(IOException ex) {
                        // a failed send does not abort the entire discovery, it is only logged
                        Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }                

                // allocate a buffer for the size of incoming data
                ByteBuffer recvBuffer = ByteBuffer.allocate(DiscoveryInfo.getStructSize(3L));

                // Start receive loop. Discovery will run maximum TIMEOUT_WAIT milliseconds.
                // Discovery will be ceased, if all control units
                // responded to the discovery query.
                Date startTime = new Date();

                // The loop ends after TIMEOUT_WAIT (5000 ms), on cancellation, or once
                // internalSendList is empty. Only directed mode shrinks that list, so a broadcast
                // discovery always waits the full 5000 ms unless cancelled, while a directed one
                // can end as soon as every target has answered. An empty send list skips receiving
                // altogether.
                while(new Date().getTime()-startTime.getTime()<TIMEOUT_WAIT && internalSendList.size()>0 && (taskControl==null || !taskControl.isCancelled())) {
                    boolean hasRead = false;

                    // Every channel is polled, the send channels as well as the receive channels
                    // added above, so responses sent back to a send channel's own port are read
                    // too.
                    for (int i=0; i<internalChannelList.size(); i++) {
                        DatagramChannel channel = internalChannelList.get(i).getChannel();
                        recvBuffer.position(0);
                        // The channels are non-blocking, so receive returns null at once when
                        // nothing is queued. A datagram longer than the buffer is cut to
                        // getStructSize(3L) bytes and the rest is discarded.
                        SocketAddress remoteAddr = channel.receive(recvBuffer);
                        if (remoteAddr!=null) {
                            // A zero-length datagram leaves the position at 0 and is ignored.
                            if (recvBuffer.position()>0) {
                                recvBuffer.position(0);

                                DiscoveryInfo di = new DiscoveryInfo();
                                try {
                                    // try to deserialize discovery info
                                    di.readObject(recvBuffer);

                                    // validate cookie and plausibility of response record
                                    if (di.validateCookie() && di.node != -1 && !isNullMAC(di.mac)) {
                                        // mark, if the answer is a broadcast response
                                        if (broadcastMode) {
                                            di.flagIsBroadcastResponse = true;
                                        }
                                        else {
                                            di.flagIsBroadcastResponse = false;
                                        }
                                        // a responding control unit is available
                                        di.flagNetState = DiscoveryInfo.NetState.Available;

                                        // add to target result set
                                        resultList.add(di);

                                        if (!broadcastMode) {
                                            // we can optimize the runtime of discovery request,
                                            // if we remove the addresses, that have been responded
                                            // to the directed send request
                                            optimizeSendList(internalSendList, (Inet4Address)(((InetSocketAddress)remoteAddr).getAddress()));
                                        }
                                    }

                                    // if we have received any data from some socket
                                    // we inhibit waiting, because we do have responses now

                                    hasRead = true;
                                }
                                catch(IOException ex) {
                                    Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                finally {
                                    // position must be set to zero for further operation
                                    recvBuffer.position(0);
                                }
                            }
                        }
                    }

                    if (!hasRead) {
                        // sleep for a certain amount of time, if no data has been read
                        Thread.sleep(10);
                    }
                }
            }
            catch(InterruptedException ex) {
                // task control will be cancelled
                if (taskControl!=null) {
                    taskControl.cancel();
                }
                Thread.currentThread().interrupt();
            }
            catch(IOException ex) {
                Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally {
                // Only the receive channels opened by run are closed here. The send channels
                // belong to the caller, which closes them.
                try {
                    if (wildcardReceiveChannel!=null) {
                        wildcardReceiveChannel.close();
                    }
                    if (fallbackReceiveChannel!=null) {
                        fallbackReceiveChannel.close();
                    }
                }
                catch(IOException ex) {
                   Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Task class that verifies control units of the system through connections.
     */
    private static class DirectedVerifyTask implements Runnable {
        /**
         * Reference to the provided list of IP-V4 addresses to verify
         */
        private final List<Inet4Address> sendList;
        /**
         * Reference to the result list to fill with result objects
         */
        private final List<DiscoveryInfo> resultList;
        /**
         * Records collected while the connections are running
         */
        private final List<DiscoveryInfo> internalResultList = new ArrayList<>();

        private int connectionWaitCount = 0;

        private final ReentrantLock lock = new ReentrantLock();

        private final Condition allConnectionsDoneCondition = lock.newCondition();

        private class InternalConnectionEventListener implements ConnectionEventListener {

            @Override
            public void onConnect(Connection source) {

            }

            @Override
            public void onDisconnect(Connection source, ConnectionErrorReason reason) {
                // Each disconnect decrements the counter once. The count reaching zero wakes the
                // waiting run.
                decConnectionWaitCount();
            }
        }

        /**
         * Construct a new directed verify task object.
         * @param sendList              Specifies list of IPv4 addresses to run verification on
         * @param resultList            Lists that should be used as destination for incoming
         *                              discovery response records.
         */
        public DirectedVerifyTask(List<Inet4Address> sendList, List<DiscoveryInfo> resultList) {
            this.resultList = resultList;
            this.sendList = sendList;
        }

        private void decConnectionWaitCount() {
            lock.lock();
            try {
                connectionWaitCount--;
                // signal all done, when counter is zero
                if (connectionWaitCount==0) {
                    // Only run waits on this condition, so a single signal is enough.
                    allConnectionsDoneCondition.signal();
                }
            }
            finally {
                lock.unlock();
            }
        }

        private void incConnectionWaitCount() {
            lock.lock();
            try {
                connectionWaitCount++;
            }
            finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            internalResultList.clear();

            List<ConnectionImpl> connectionList = new ArrayList<>();

            for (Inet4Address address : sendList) {
            }

            // keeps the number of waiting connections
            connectionWaitCount = 0;

            try {
                // lock before the connections are opened, so that a disconnect
                // cannot decrement the counter before waiting has started
                lock.lock();

                // incConnectionWaitCount re-enters the lock already held by this thread, which
                // ReentrantLock allows.
                for (ConnectionImpl con : connectionList) {
                    con.open();

                    incConnectionWaitCount();
                }

                // wait untill all connections has been disconnected
                while (connectionWaitCount > 0) {
                    // await releases the lock, so decConnectionWaitCount in a listener thread can
                    // acquire it. The while loop waits again after any wakeup that finds
                    // connections still open.
                    allConnectionsDoneCondition.await();
                }

                // copy records to a external result list
                resultList.clear();
                // With no connections the wait is skipped and resultList is replaced by the empty
                // internal list. On interruption this copy is not reached and resultList keeps its
                // old content.
                resultList.addAll(internalResultList);
            }
            catch(InterruptedException ex) {
                // interrupted: leave the result list untouched
                Thread.currentThread().interrupt();
            }
            finally {
                lock.unlock();
            }
        }
    }

    /**
     * Runnable that runs a broadcast discovery and updates the detected control unit list.
     */
    private class SetupDetectControlUnits implements Runnable {
        @Override
        public void run() {
            // discoveryRunning is set before listeners are told, so a listener that polls
            // isDiscoveryRunning in onDiscoveryRun sees true.
            discoveryRunning = true;
            fireDiscoveryRun();

            // Blocks this worker for the full broadcast wait, at least 5000 ms.
            List<DiscoveryInfo> discoveryInfoList = SetupServicesVapi.detectControlUnits(true);

            // discovery is complete for this object
            discoveryRunning = false;

            // detectedCUList is guarded by its own monitor here and in getDetectedCUList, which
            // reads it from other threads.
            synchronized (detectedCUList) {
                // clear old list
                detectedCUList.clear();

                for (DiscoveryInfo di : discoveryInfoList) {
                    di.controllerName = "";

                    // check, if the controller is already a candidate
                    DiscoveryInfo obj = findDiscoveryInfoByMAC(candidateCUList, di.mac);
                    // A unit already chosen as a candidate keeps its candidate record, which only
                    // takes over the newly reported node address. It is not added to
                    // detectedCUList again.
                    if (obj == null) {
                        // new controller, add it to the result
                        detectedCUList.add(di);
                    }
                    else {
                        // object does exist in candidate list, node address must be taken from discovery info
                        obj.node = di.node;
                    }
                }
            }

            fireDiscoveryCompleted();
        }
    }

    /**
     * List that contains all control units,
     * that must be configured in a setup process
     */
    private final List<DiscoveryInfo> candidateCUList = new ArrayList<>();

    /**
     * List that contains all detected control units. <br/>
     * This list will be cleared each time, broadcast discovery is executed.
     */
    private final List<DiscoveryInfo> detectedCUList = new ArrayList<>();

    /**
     * Contains control units already installed on the system.
     */
    private final List<DiscoveryInfo> installedCUList;

    /**
     * Determines, if the detection process is running.
     * <br/> Defaults: false
     */
    private volatile boolean discoveryRunning = false;

    /**
     * List of attached discovery listeners.
     */
    private final List<DiscoveryListener> discoveryListenerList = Collections.synchronizedList(new ArrayList<>());

    /**
     * This helper class provides all computational algorithm for
     * both broadcast and directed connection modes
     */
    private static class VerifyCUHelper {
        /**
         * Sets the flags of the control units based on information of the discovery info records.<br/>
         * Returns true, if all control units have been found in the result list,
         * otherwise false.
         * @param resultList        Determines the result list, that obtained from some sort network operation,
         *                          and that is used to set the availability of a control unit.
         * @param okList            Parameter, that collect those control units, where the netstate was resolved by the result list.
         * @param cuList            Specifies list of control units that must be validated for availability
         *                          and other parameters. Note, that the netstates must be set in advance to a
         *                          defined value. If no match if found for a control unit, it is regarded as unavailable.
         * @param configMode        This flag is used to validate a network configuration, while verifying the availability of a control unit by
         *                          finding a matching record in the result list.
         * @param broadcastMode     Specifies, that the verification is running for a broadcast operation,
         *                          otherwise for a directed connection operation.
         * @return
         */
        public static boolean handleVerifyResult(List<DiscoveryInfo> resultList, List<DiscoveryInfo> okList, List<DiscoveryInfo> cuList, boolean configMode, boolean broadcastMode) {
            // clear the output list in advance
            okList.clear();

            // sets the flags of all candidate control units
            // marks, if the control unit is available or not
            for (DiscoveryInfo di : cuList) {
                DiscoveryInfo cu = null;
                // Broadcast results are matched by MAC and directed results by IP address.
                if (broadcastMode) {
                    // if we used broadcast discovery the records hold a mac address
                    cu = findDiscoveryInfoByMAC(resultList, di.mac);
                }
                else {
                    // if we used directed send mode, the records hold a address
                    cu = findDiscoveryInfoByIpAddress(resultList, di.getIp());
                }
                // Records without a matching response are left untouched, which is why callers set
                // flagNetState to Unavailable beforehand.
                if (cu != null) {
                    // In config mode a unit counts as verified only when its reported name, IP,
                    // gateway and netmask all equal the requested configuration. On a match, the
                    // reported data is copied into the candidate record with assignTo.
                    if (configMode && cu.controllerName.equals(di.controllerName) && cu.getIp().equals(di.getIp()) && cu.getGateway().equals(di.getGateway()) && cu.getNetmask().equals(di.getNetmask())) {
                        // valid net state for a configuration process
                        okList.add(di);

                        // assign network results to the discovery info record
                        cu.assignTo(di);

                        di.flagNetState = DiscoveryInfo.NetState.Available;
                    }
                    else if (!configMode){
                        // Outside config mode any response verifies the unit and fills in its node
                        // address, product type and MAC.
                        okList.add(di);

                        // take over the node address reported by the control unit
                        di.node = cu.node;

                        // setup the product type of the control unit
                        di.productType = cu.productType;

                        di.flagNetState = DiscoveryInfo.NetState.Available;

                        // setup the MAC address of the control unit into the internal
                        // candidate list instances
                        di.setMAC(cu.mac);
                    }
                }
            }

            // True only when every entry of cuList was matched. An empty cuList gives true.
            if (okList.size() == cuList.size()) {
                // All control units are available now.
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Run CU vapi discovery in specified discovery mode, send only to adresses of the specified objects,
         * if not broadcast mode has been set.
         * @param channelSendList   Specifies list of channels to run discovery that will be sent,
         * when a CU is a destination address of the associated list channel/destination map.
         * @param broadcastMode     Determines, if discovery runs in a broadcast manner or in a directed send mode
         * @return                  Return the array of dicovery response records or an empty list.
         */
        public static List<DiscoveryInfo> runDiscovery(List<UDPChannelSendList> channelSendList, boolean broadcastMode) {
            // create an empty result field
            List<DiscoveryInfo> resultList = new ArrayList<>();

            // run without task control
            DiscoveryTask task = new DiscoveryTask(channelSendList, broadcastMode, resultList, null);
            // Runs on the calling thread and blocks for the whole discovery. Without a task
            // control it cannot be cancelled.
            task.run();

            // make sure, that the result list does not contain duplicate MAC occurencies
            // may occur in multi network systems
            resultList = removeDuplicatesByMAC(resultList);

            return resultList;
        }
    }

    /**
     * Wrapper class for a pair for datagram channel
     * and its destination address
     */
    private static class UDPChannelSendList {
        /**
         * Datagram channel instance.
         */
        private final DatagramChannel channel;

        /**
         * List of discovery info objects reference bound to the associated datagram channel.
         */
        private final List<DiscoveryInfo> discoveryInfoList;

        /**
         * List of nodes, a discovery shall be sent to.
         */
        private final List<Inet4Address> addrList;

        /**
         * Construct a new wrapper instance.
         * @param channel Datagram channel instance.
         */
        public UDPChannelSendList(DatagramChannel channel) {
            this.channel = channel;
            this.discoveryInfoList = new ArrayList<>();
            this.addrList = new ArrayList<>();
        }

        /**
         * Add a discoveryInfoObject instance
         * BUT ONLY REFERENCE IS ADDED!
         *
         * This field is not used in concurrency

         * @param info
         */
        public void addDiscoveryInfo(DiscoveryInfo info) {
            discoveryInfoList.add(info);
        }

        /**
         * Add a receiver to the class, if is discovery is
         * sent in a directed send mode
         * @param addr
         */
        public void addReceiver(Inet4Address addr) {
            addrList.add(addr);
        }

        /**
         * Returns reference to the datagram channel
         * @return
         */
        public DatagramChannel getChannel() {
            return channel;
        }

        /**
         * Returns the reference to the discoveryInfo list, that
         * represent consumers of the datagram channel
         * @return
         */
        public List<DiscoveryInfo> getDiscoveryInfoList() {
            return discoveryInfoList;
        }

        /**
         * Return the receiver list for the associated datagram channel
         * @return
         */
        public List<Inet4Address> getReceiverList() {
            return addrList;
        }

        /**
         * Removes and address entry out of the send list
         * @param addr  Address entry to remove
         * @return      true on success, otherwise false
         */
        public boolean removeInet4Address(Inet4Address addr) {
            // Only one occurrence is removed per call, the last one in the list. An address added
            // twice needs two calls.
            for (int i=addrList.size()-1; i>=0; i--) {
                if (addrList.get(i).equals(addr)) {
                    addrList.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Abstract class contains the helper function and
     * information required in order to handle and coordinate
     * the task control of a running computational task
     */
    public static abstract class TaskControl {
        /**
         * Flag that indicates, the task is cancelled or not
         */
        private boolean cancelled = false;

        /**
         * Task increments the task counter. When the task counter is set
         * to zero the task is done.
         */
        private int counter = 0;

        /**
         * Static wrapper function to perform a cancellation using
         * the object reference. This allows threads from using
         * null references.
         * @param taskControl   Instance of a taskControl object
         */
        public static void cancel(TaskControl taskControl) {
            if (taskControl!=null) {
                taskControl.cancel();
            }
        }

        /**
         * Perform/fire task cancellation.
         */
        public synchronized void cancel() {
            // Only a flag is set. Running work sees it when it next calls isCancelled, for example
            // in the receive loop of DiscoveryTask.
            cancelled = true;
        }

        /**
         * Returns status of the task
         *
         * @return true, if the task has been cancelled, otherwise false
         */
        public synchronized boolean isCancelled() {
            return cancelled;
        }

        /**
         * Implements the static function call to
         * complete a task control object, when given
         * @param taskControl   Instance of a task control object
         * or go null reference
         */
        public static void fireCompleted(TaskControl taskControl) {
            if (taskControl!=null) {
                taskControl.fireCompleted();
            }
        }

        /**
         * Invoke onCompleted, if the counter is decremented to zero
         */
        public synchronized void fireCompleted() {
            // Make sure that the counter is decremented correctly
            if (counter>0) {
                counter--;
                // onCompleted runs only on the change from 1 to 0. A call while the counter is
                // already 0 changes nothing, so surplus completions never repeat onCompleted.
                if (counter==0) {
                    // action was completed
                    onCompleted();
                }
            }
        }

        /**
         * Implements the static function call to
         * start a task control object, when given
         * @param taskControl   Instance of a task control object
         * or go null reference
         */
        public static void fireStart(TaskControl taskControl) {
            if (taskControl!=null) {
                taskControl.fireStart();
            }
        }

        /**
         * Invoke onStart, if the counter is incremented to 1
         */
        public synchronized void fireStart() {
            // Nested starts are counted: only the first fireStart calls onStart, and onCompleted
            // follows only after as many fireCompleted calls. Example: verifyControlUnits starts
            // once itself and once per worker, so the counter reaches 3, and onCompleted runs when
            // the last of three completions brings it back to 0.
            counter++;
            if (counter==1) {
                // action was started
                onStart();
            }
        }

        /**
         * Fired, when a action has been started
         */
        public abstract void onStart();

        /**
         * Fired, when a action has been completed
         */
        public abstract void onCompleted();
    }

    /**
     * Implements an abstract task control runnable
     * 
     * Result state CAN BE OBTAINED ASYNCHRONOUSLY
     */
    public static abstract class TaskControlRunnable implements Runnable {
        /**
         * Holds reference to the task control object
         */
        private final TaskControl taskControl;

        /**
         * Determines the result state of the executing operation.
         * Defaults to false;
         */
        private volatile boolean result = false;

        /**
         * Constructs a new TaskControlRunnable.
         * @param taskControl
         */
        public TaskControlRunnable(TaskControl taskControl) {
            this.taskControl = taskControl;
        }

        /**
         * Returns the boolean state of the execution.
         * CAN BE REQUESTED ASYNCHRONOUSLY TO doRun().
         * @return
         */
        public boolean getResult() {
            return result;
        }

        /**
         * Returns reference to the taskControl object that is used with this
         * runnable instance
         * @return
         */
        public TaskControl getTaskControl() {
            return taskControl;
        }

        /**
         * Override this method to implement the actual runnable
         */
        public abstract void doRun();

        /**
         * Do generic execution for the help method
         */
        @Override
        public void run() {
            // fire task start
            TaskControl.fireStart(taskControl);
            // fireCompleted sits in finally, so the counter stays balanced even if doRun throws.
            try {
                doRun();
            }
            finally {
                // fire task compleated
                TaskControl.fireCompleted(taskControl);
            }
        }

        /**
         * Method to set the state value in the runnable
         * @param value
         */
        protected void setResult(boolean value) {
            // result is volatile, so a thread that calls getResult after join sees this value. It
            // stays false when doRun never sets it, for example after an IOException.
            result = value;
        }
    }

    /**
     * Constructs a new instance of the vapi services class
     * @param installedCUList   List of control units already installed to the system
     * or null; a copy of the list is kept
     */
    public SetupServicesVapi(List<DiscoveryInfo> installedCUList) {
        if(installedCUList!=null) {
            // A copy is kept, so later changes to the caller's list do not affect the checks here.
            // null means no installed units, and every lookup on it is skipped.
            this.installedCUList = new ArrayList<>(installedCUList);
        }
        else {
            this.installedCUList = null;
        }
    }

    /**
     * Binds a datagram channel to the specified boundAddress and port and enables
     * broadcasting based on the parameter setBroadcast
     * @param boundAddress  Address to bind to.
     * @param setBroadcast  true, if broadcast should be enabled,
     * otherwise false.
     * @param port          E.g. if this keeps -1 a wildcard port
     * number will be chosen.
     * @return              Reference to the datagram channel instance
     * @throws IOException  This is thrown, when address cannot be bound
     * or the channel settings has any exception
     */
    private static DatagramChannel allocateUDPChannel(Inet4Address boundAddress, boolean setBroadcast, int port) throws IOException {
        DatagramChannel channel = DatagramChannel.open();
        try {
            // Non-blocking mode makes receive return null instead of waiting, which the polling loop
            // in DiscoveryTask relies on.
            channel.configureBlocking(false);
            channel.socket().setBroadcast(setBroadcast);
            // -1 maps to port 0, which lets the system choose a free ephemeral port.
            if (port==-1) {
                // bind to wildcard port
                channel.socket().bind(new InetSocketAddress(boundAddress, 0));
            }
            else {
                // bind to specified port
                channel.socket().bind(new InetSocketAddress(boundAddress, port));
            }
        }
        catch(IOException ex) {
            channel.close();
            throw ex;
        }
        return channel;
    }

    /**
     * Close the datagram channel associated with the send list object.
     * @param list  Specifies the list to close all channels of.
     */
    private static void closeSendList(List<UDPChannelSendList> list) {
        for (UDPChannelSendList sl : list) {
            try {
                // A failure to close one channel is logged, and the remaining channels are still
                // closed.
                sl.getChannel().close();
            }
            catch(IOException ex) {
                Logger.getLogger(SetupServicesVapi.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Create UDP channel send lists to send broadcast messages to the
     * specified control units, one channel per broadcast capable interface address
     * @param list
     * @return
     * @throws IOException
     */
    private static List<UDPChannelSendList> createBroadcastChannelSendLists(List<DiscoveryInfo> list) throws IOException {
        List<UDPChannelSendList> resultList = new ArrayList<>();

        // lets find broadcast capable addresses
        List<Inet4Address> intfBroadcast = lookupBroadcastIntfAddr();

        // throw an exception when no broadcast address
        // are found for allocation.
        if (intfBroadcast.isEmpty()) {
            // Without a broadcast-capable interface, no channel can be opened.
            throw new IOException();
        }

        // allocate a broadcast enabled channel on a wildcard port
        // for each interface address
        for (Inet4Address addr : intfBroadcast) {
            resultList.add(new UDPChannelSendList(allocateUDPChannel(addr, true, -1)));
        }

        // copy every discovery info object to the
        // list of every datagram channel
        for (DiscoveryInfo di : list) {

            boolean socketMatch = false;

            if (!socketMatch) {
                // Every record is attached to every channel, so each configuration is broadcast
                // once per interface.
                for (UDPChannelSendList binding : resultList) {
                    binding.addDiscoveryInfo(di);
                }
            }
        }

        // delete all datagram channels without collected
        // occurencies of destination discovery info records
        for(int i=resultList.size()-1; i>=0; i--) {
            // Only channels that carry records are kept. With an empty input list all channels are
            // removed and the IOException below is thrown.
            if (resultList.get(i).getDiscoveryInfoList().isEmpty()) {
                resultList.remove(i);
            }
        }

        // there must be at least one datagram channel with
        // associated discovery info
        if (resultList.isEmpty()) {
            throw new IOException();
        }

        return resultList;
    }

    /**
     * Return discovery info object from the list matching the specified IP address.
     * @param list      Specifies list of discovery info objects to search for.
     * @param address   Network address as destinciton of the discovery info
     * @return          The discovery info object matching the address or null.
     */
    private static DiscoveryInfo findDiscoveryInfoByIpAddress(List<DiscoveryInfo> list, Inet4Address address) {
        for (DiscoveryInfo di : list) {
            if (di.getIp().equals(address)) {
                return di;
            }
        }
        return null;
    }

    /**
     * Find discovery info record by the 6 byte MAC address.
     * @param list      Specifies the list of discovery info record to search for.
     * @param mac       Specified the 6 byte mac address as hexadecimal byte array.
     * @return          Reference to the matching discovery info object or null.
     */
    public static DiscoveryInfo findDiscoveryInfoByMAC(List<DiscoveryInfo> list, byte[] mac) {
        // Only 6-byte MAC arrays are accepted. isEqualMAC also throws when a listed record holds a
        // MAC of another length.
        if (mac.length!=6) {
            throw new IllegalArgumentException();
        }
        for (DiscoveryInfo di : list) {
            if (isEqualMAC(di.mac, mac)) {
                return di;
            }
        }
        return null;
    }

    /**
     * Find discovery info record by the 6 byte MAC address and node address.
     * @param list      Specifies the list of discovery info record to search for.
     * @param mac       Specified the 6 byte mac address as hexadecimal byte array.
     * @param nodeAddress   Specified node address of the record to extract.
     * @return          Reference to the matching discovery info object or null.
     */
    public static DiscoveryInfo findDiscoveryInfoByIdentity(List<DiscoveryInfo> list, byte[] mac, int nodeAddress) {
        if (mac.length!=6) {
            throw new IllegalArgumentException();
        }
        // nodeAddress must lie within NODE_ADDRESS_MIN..NODE_ADDRESS_MAX, so -1 is rejected here.
        if (!isNodeAddressValid(nodeAddress)) {
            throw new IllegalArgumentException();
        }
        for (DiscoveryInfo di : list) {
            if (isEqualMAC(di.mac, mac) && di.node==nodeAddress) {
                return di;
            }
        }
        return null;
    }

    /**
     * Return discovery info object from the list matching the specified name
     * @param list Specifies list of discovery info object to search for
     * @param name Name of the desired discovery info
     * @return The discovery info object or null.
     */
    private static DiscoveryInfo findDiscoveryInfoByName(List<DiscoveryInfo> list, String name) {
        for (DiscoveryInfo di : list) {
            // Names compare case-insensitively, so "CCU1" matches "ccu1".
            if (di.controllerName.equalsIgnoreCase(name)) {
                return di;
            }
        }
        return null;
    }

    /**
     * Return discovery info occurence object from the list matching the specified node address name.
     * @param list          List of discovey info objects to search for.
     * @param nodeAddress   Existing  node address to search for
     * @return              Reference to the discovery info record or null.
     */
    public static DiscoveryInfo findDiscoveryInfoByNodeAddress(List<DiscoveryInfo> list, int nodeAddress) {
        for (DiscoveryInfo di : list) {
            // Records with node -1 never match, so a search for -1 always returns null.
            if (di.node!=-1 && di.node==nodeAddress) {
                return di;
            }
        }
        return null;
    }

    /**
     * Fire discovery completed event to all attached listeners.
     */
    private void fireDiscoveryCompleted() {
        for (DiscoveryListener listener : discoveryListenerList) {
            // Listeners run on the thread that ran the discovery, for setupRunDiscoveryAsync the
            // worker thread.
            listener.onDiscoveryCompleted();
        }
    }

    /**
     * Fire discovery run event to all attached listeners.
     */
    private void fireDiscoveryRun() {
        for (DiscoveryListener listener : discoveryListenerList) {
            listener.onDiscoveryRun();
        }
    }

    /**
     * Compare two MAC addresses
     * @param mac1 first  mac address byte array
     * @param mac2 second mac address byte array
     * @return True, if both MAC addresses are equal,
     * otherwise false. Throws, if one of them is not a 6 byte array.
     */
    private static boolean isEqualMAC(byte mac1[], byte mac2[]) {
        if (mac1.length==6 && mac2.length==6) {
            // Fast lookup of 6 bytes
            return mac1[0]==mac2[0] && mac1[1]==mac2[1]&&
                    mac1[2]==mac2[2] && mac1[3]==mac2[3] &&
                    mac1[4]==mac2[4] && mac1[5]==mac2[5];
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Determine, if the mac address is a zero mac address.
     * @param mac
     * @return
     */
    private static boolean isNullMAC(byte[] mac) {
        // A MAC that is not 6 bytes throws IllegalArgumentException rather than returning false.
        return isEqualMAC(mac, new byte[]{0,0,0,0,0,0});
    }

    /**
     * Launches a worker thread to run the Runnable object asynchronously
     * @param runnable
     */
    private static void launchWorkerThread(Runnable runnable) {
        // TODO: start worker thread from a thread pool (faster response time),
        // and add this thread to the threadpool after the action has finished
        Thread workerThread = new Thread(runnable);
        // Each call creates a new thread, and the caller does not wait for it.
        workerThread.start();
    }

    /**
     * Check, if the address is on virtual interface
     * @param intf
     * @param addr
     * @return
     */
    private static boolean isVirtualAddr(NetworkInterface intf, InetAddress addr) {
        // True when the address is assigned to any sub-interface of intf.
        for (Enumeration<NetworkInterface> subIntfEnum = intf.getSubInterfaces(); subIntfEnum.hasMoreElements();) {
            NetworkInterface ni = subIntfEnum.nextElement();
            for (Enumeration<InetAddress> addrEnum = ni.getInetAddresses(); addrEnum.hasMoreElements();) {
                if (addr.equals(addrEnum.nextElement())) {
                    return true;
                }
            }
        }
        // only when has not been found
        return false;
    }

    /**
     * Return a local interface IPv4 address per interface, that can be used
     * to send a network broadcast
     * @return List of interface address used
     * @throws SocketException Is thrown when the network interface
     * could not be enumerate or some other Enumeration error.
     */
    private static List<Inet4Address> lookupBroadcastIntfAddr() throws SocketException {
        List<Inet4Address> resultList = new ArrayList<>();

        for (Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces(); interfaceEnum.hasMoreElements(); ) {
            NetworkInterface intf = interfaceEnum.nextElement();
            // consider only network interfaces that are up and not virtual
            if (                    // only interfaces that are up are useful
                    intf.isUp() &&
                    // on Mac OS X the loopback interface is not used for discovery
                    !(SystemUtils.isMacOSX() && intf.isLoopback()) &&
                    // only real interfaces
                    !intf.isVirtual() &&
                    // no sub interfaces
                    intf.getParent()==null)
            {
                for (Enumeration<InetAddress> addrEnum = intf.getInetAddresses(); addrEnum.hasMoreElements();) {
                    InetAddress addr = addrEnum.nextElement();

                    // only IPv4 addresses are used
                    if (addr instanceof Inet4Address) {

                        // skip addresses of sub interfaces
                        if (!isVirtualAddr(intf, addr)) {
                            // take the first matching address of the interface
                            resultList.add((Inet4Address) addr);
                            // Only the first qualifying IPv4 address of each interface is taken,
                            // so every interface gets at most one channel. The result is empty
                            // when no interface qualifies.
                            break;
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Return list of local address on which the destination address
     * can be reached. If an address in the same subnet is found, only this one is returned.
     * @param destAddr  Specifies destination address for which a local address on a local interface is returned.
     */
    private static List<Inet4Address> lookupIntfForDestination(Inet4Address destAddr) throws SocketException {
        List<Inet4Address> resultList = new ArrayList<>();
        for (Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces(); interfaceEnum.hasMoreElements(); ) {
            NetworkInterface intf = interfaceEnum.nextElement();

            // find address that is able to reach the
            // destination address. Since the address may be
            // available on multiple network interfaces,
            // we have to iterate over all of them
            if (intf.isUp()) {
                // seek network which match from local
                // interface address list
                List<InterfaceAddress> iaddrList = intf.getInterfaceAddresses();
                for (int i=0; i<iaddrList.size(); i++) {
                    InterfaceAddress iaddr = iaddrList.get(i);
                    // Without a subnet match, the result holds only addresses whose prefix length
                    // exceeds 32. An address with a valid prefix outside the destination's subnet
                    // is not kept, so the list can be empty and requestDiscoveryInfo then throws.
                    if (iaddr.getAddress() instanceof Inet4Address) {
                        // Determine, if subnet match
                        if (iaddr.getNetworkPrefixLength()<=32) {
                            // convert prefixLenght to netmask
                            Inet4Address mask = NetworkUtils.networkPrefixLengthToNetmask(iaddr.getNetworkPrefixLength());

                            // we take the address, when the destination address
                            // lies in its subnet
                            if (NetworkUtils.sameSubnet(destAddr, (Inet4Address) iaddr.getAddress(), mask)) {
                                resultList.clear();
                                resultList.add((Inet4Address) iaddr.getAddress());
                                // nothing more can be found on any interface
                                return resultList;
                            }
                        }
                        else {
                            // record the address, because the destination address
                            // may be reached through it
                            resultList.add((Inet4Address) iaddr.getAddress());
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Remove from the provide list duplicates entries. This means, that entries
     * that share the same MAC address will be removed from the list.
     * @param list  List to remove entries from.
     * @return      New list without duplicates
     */
    private static List<DiscoveryInfo> removeDuplicatesByMAC(List<DiscoveryInfo> list) {
        List<DiscoveryInfo> resultList = new ArrayList<>();
        for (DiscoveryInfo di1 : list) {
            boolean found = false;
            for (DiscoveryInfo di2 : resultList) {
                // The first record per MAC is kept and input order is preserved.
                if (isEqualMAC(di1.mac, di2.mac)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                resultList.add(di1);
            }
        }
        return resultList;
    }

    /**
     * Send discovery info objects.
     * @param channel   Specifies the datagram channel to send the objects through.
     * @param destination   Specifies the IP address of the destination node.
     * @param discoveryInfo Reference to the discovery information object to be sent.
     */
    private static void sendDiscoveryInfo(DatagramChannel channel, Inet4Address destination, DiscoveryInfo discoveryInfo) throws IOException {
        // The buffer has the same size as the receive buffer in DiscoveryTask. After writeObject
        // the position is rewound but the limit stays at capacity, so the full struct is sent,
        // always to DISCOVERY_PORT.
        ByteBuffer dataBuffer = ByteBuffer.allocate(DiscoveryInfo.getStructSize(3L));

        // write the options struct to the buffer
        discoveryInfo.writeObject(dataBuffer);

        // rewind buffer
        dataBuffer.position(0);

        // send the datagram
        channel.send(dataBuffer, new InetSocketAddress(destination, DISCOVERY_PORT));
    }

    /**
     * Invoke broadcast discovery and verify the specified records in the list.
     * @param cuList        List of control unit records to validate in broadcast mode.
     * @param applyConfig   Determines, if the list contains network config objects that
     *                      shall be applied to the discovered control units.
     * @return              True, if all control units have been verified, otherwise false.
     */
    private static boolean verifyCUByBroadcast(List<DiscoveryInfo> cuList, boolean applyConfig) throws InterruptedException, IOException {
        boolean result = false;

        // Records, that has been included in list to be governed
        List<DiscoveryInfo> tempCUList = new ArrayList<>();

        // reset the states of all CU records to unavailable to
        // make sure, that the next verify state is a new calculated
        // state given by the process of this method
        for (DiscoveryInfo di : cuList) {

            // when applying a configuration, records already unavailable are skipped
            if (!applyConfig || (applyConfig && di.flagNetState!=DiscoveryInfo.NetState.Unavailable)) {
                tempCUList.add(di);
            }

            di.flagNetState = DiscoveryInfo.NetState.Unavailable;
        }

        // With nothing to verify, the call succeeds without touching the network.
        if (tempCUList.isEmpty()) {
            // there is nothing to do
            return true;
        }

        List<UDPChannelSendList> channelSendList = null;
        try {
            // Create UDP channel list. This shall be sent with broadcast.
            // This list does also hold every discovery info object to send
            // with broadcast
            channelSendList = createBroadcastChannelSendLists(tempCUList);

            // At most two rounds. After each round the verified records are dropped from the
            // channels, so a second round sends configuration only for units that have not yet
            // answered correctly, and the loop stops early when none are left. Each round waits at
            // least 5000 ms for discovery, plus 50 ms per record and 8000 ms when applying a
            // configuration. Example: two records on one interface give 2*50 + 8000 + 5000 = 13100
            // ms per round.
            for (int attempts=2; attempts>0 && channelSendList.size()>0; attempts--) {
                if (applyConfig) {
                    // send discovery info via broadcast
                    for (UDPChannelSendList binding : channelSendList) {

                        // send the configuration of every discovery info object
                        // through the channel
                        for (DiscoveryInfo di : binding.getDiscoveryInfoList()) {
                            // The clone carries type 2, so the caller's record keeps its own type.
                            DiscoveryInfo workerCopy = (DiscoveryInfo)di.clone();

                            workerCopy.type = 2;

                            // short pause between two sent packets
                            Thread.sleep(50);

                            sendDiscoveryInfo(binding.getChannel(), NetworkUtils.getGlobalBroadcastAddress(), workerCopy);
                        }
                    }

                    // wait for the control units to apply the new configuration
                    Thread.sleep(8000);
                }

                List<DiscoveryInfo> resultList = VerifyCUHelper.runDiscovery(channelSendList, true);

                List<DiscoveryInfo> okList = new ArrayList<>();
                // okList is rebuilt against the whole tempCUList each round. The returned result
                // is therefore that of the last round, and units verified earlier must answer
                // again.
                result = VerifyCUHelper.handleVerifyResult(resultList, okList, tempCUList, applyConfig, true);

                // remove processed records from the send list,
                // for the next check
                for (DiscoveryInfo di : okList) {
                    for (UDPChannelSendList binding : channelSendList) {
                        binding.getDiscoveryInfoList().remove(di);
                    }
                }

                // remove empty send lists
                for(int i=channelSendList.size()-1; i>=0; i--) {
                    if (channelSendList.get(i).getDiscoveryInfoList().isEmpty()) {
                        channelSendList.remove(i);
                    }
                }
            }
        }
        finally {
            if (channelSendList!=null) {
                // Channels are closed even when a send or sleep throws.
                closeSendList(channelSendList);
            }
        }
        return result;
    }

    /**
     * Invoke directed verify on the provided object.
     * @param cuList        List of control unit records to validate.
     * @return              True on success, otherwise flase.
     */
    private static boolean verifyCUByDirected(List<DiscoveryInfo> cuList) throws InterruptedException, IOException {
        boolean result = false;
        for (DiscoveryInfo di : cuList) {
            // each value must be marked as unavailable
            di.flagNetState = DiscoveryInfo.NetState.Unavailable;
        }

        List<Inet4Address> sendList = new ArrayList<>();

        for (DiscoveryInfo di : cuList) {
            sendList.add(di.getIp());
        }

        List<DiscoveryInfo> resultList = new ArrayList<>();

        DirectedVerifyTask discoveryTask = new DirectedVerifyTask(sendList, resultList);
        discoveryTask.run();

        // validate each record to check
        // if all records are available or not
        List<DiscoveryInfo> okListDummy = new ArrayList<>();
        result = VerifyCUHelper.handleVerifyResult(resultList, okListDummy, cuList, false, false);
        return result;
    }

    /**
     * Add a control unit candidate to the waiting list of
     * candidates and removes those CU from detected CUs
     * @param candidate Candidate to be added to the candidate list
     */
    public void addCUCandidate(DiscoveryInfo candidate) {
        // The discovery worker reads the candidate list while it refills the detected list under
        // that list's lock, so both lists change under it here.
        synchronized (detectedCUList) {
            // add to candidate list if not already contained
            if (candidateCUList.indexOf(candidate)==-1) {
                // indexOf uses equals, so an equal candidate is not added twice.
                candidateCUList.add(candidate);

                // make sure, that we do not have the same mac in the candidate and detected list
                DiscoveryInfo obj = findDiscoveryInfoByMAC(detectedCUList, candidate.mac);
                // A unit moves from the detected list to the candidate list and is never listed in
                // both.
                if(obj!=null) {
                    detectedCUList.remove(obj);
                }
            }
        }
    }

    /**
     * Registers a discovery listener for the backend service instance.
     * @param listener Listener to attach to the backen instance.
     */
    public void addDiscoveryListener(DiscoveryListener listener) {
        discoveryListenerList.add(listener);
    }

    /**
     * Returns true, when the provided name is already found in either installation or is in the candidate
     * name list
     *
     * @param name Hostname of a control unit e.g. "building1-ccu1"
     *             which has to be unique
     * @return true, if a name is already assigned to already installed control unit or to control unit candiates.
     */
    public boolean checkNameInUse(String name, DiscoveryInfo excluded) {
        DiscoveryInfo candidate = installedCUList == null ? null : findDiscoveryInfoByName(installedCUList, name);
        DiscoveryInfo installed = findDiscoveryInfoByName(candidateCUList, name);
        if ((candidate == null || candidate == excluded) && (installed == null || installed == excluded)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true, when node address specified by argument parameter is already
     * taken by an already installed or candidate control unit.
     * @param nodeAddress
     * @return true, if the node address is in use, otherwise false.
     */
    public boolean checkNodeAddressInUse(int nodeAddress, DiscoveryInfo excluded) {
        DiscoveryInfo installed = installedCUList == null ? null : findDiscoveryInfoByNodeAddress(installedCUList, nodeAddress);
        DiscoveryInfo candidate = findDiscoveryInfoByNodeAddress(candidateCUList, nodeAddress);

        // A match that is the excluded record does not count, so a record can keep its own node
        // address while it is edited. Node -1 never counts as in use.
        if (candidate == null && installed == null) {
            // no records available, node address is not used
            // by any cu atm
            return false;
        } else if ((candidate == null || candidate == excluded) && (installed == null || installed == excluded)) {
            // found a entry within the search list, however it is excluded
            // from validation, so the node address can be still valied
            return false;
        } else {
            // records has been found
            return true;
        }
    }

    /**
     * This method checks if the specified network address
     * is not already assigned to any CU
     *
     * @param address  Address of the object within the candidate list
     * @param excluded Specifies reference to the object in any list to exclude
     *                 from comparison.
     * @return true, if address is already contained by an object of several lists (exceptions: excluded)
     * otherwise false.
     */
    public boolean checkIpAddressInUse(Inet4Address address, DiscoveryInfo excluded) {
        DiscoveryInfo candidate = installedCUList == null ? null : findDiscoveryInfoByIpAddress(installedCUList, address);
        DiscoveryInfo installed = findDiscoveryInfoByIpAddress(candidateCUList, address);
        if ((candidate == null || candidate == excluded) && (installed == null || installed == excluded)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Run broadcast discovery in a synchronous way.
     * Optionally the caller can suppress installed units from the result.
     * @param ignoreInstalled   Determines, if the detection shall supress discovery info records for CU that seem to be installed.
     * @return  Array of DiscoveryInfo objects detected within the given network or
     *          an empty array.
     */
    public static List<DiscoveryInfo> detectControlUnits(boolean ignoreInstalled) {
        List<DiscoveryInfo> resultList = new ArrayList<>();
        try {
            List<Inet4Address> broadcastIntf = lookupBroadcastIntfAddr();
            if (broadcastIntf.size()>0) {
                // we will search everthing in our whole subnet
                List<UDPChannelSendList> sendList = new ArrayList<>();
                try {
                    // allocate channel for every address to make send possible
                    for (Inet4Address addr : broadcastIntf) {
                        // One broadcast-enabled channel per interface address, each on an
                        // ephemeral port.
                        sendList.add(new UDPChannelSendList(allocateUDPChannel(addr, true, -1)));
                    }

                    // run directly without task control, because we need blocking behaviour
                    DiscoveryTask task = new DiscoveryTask(sendList, true, resultList, null);
                    task.run();

                    // clear responses of installed units from the result
                    if (ignoreInstalled) {
                        for(int i=resultList.size()-1; i>=0; i--) {
                            // Iterating backwards keeps remove(i) from skipping the element that
                            // moves into slot i.
                            if (resultList.get(i).getInstalled()) {
                                resultList.remove(i);
                            }
                        }
                    }

                    // make sure, that the result list does not contain duplicate MAC occurencies
                    // may occur in multi network systems
                    resultList = removeDuplicatesByMAC(resultList);
                    return resultList;
                }
                finally {
                    // Runs after the return above as well, so the send channels are closed on
                    // every path.
                    closeSendList(sendList);
                }
            }
        }
        catch(IOException ex) {
            Logger.getLogger(SetupServicesVapi.class.getName()).log(Level.SEVERE, null, ex);
        }
        // On an IOException, or without broadcast-capable interfaces, the result is an empty list,
        // never null.
        return resultList;
    }

    /**
     * Determines the next installation phase that has to be executed
     * based on the list of candidate CUs.
     *
     * @param allowUnavail Specifies, if the operation allows unavailable control units.
     * @return A value, that indicates, which install phase is needed
     */
    public InstallPhase determineInstallPhase(boolean allowUnavail) {
        // any node address errors or conflicts should be handled first
        if (validateNodeAddressUse(installedCUList, candidateCUList) != NODE_ADDRESS_USE_OK) {
            // validateNodeAddressUse resets and sets the node address flags of every candidate as
            // a side effect.
            return InstallPhase.needsVerify;
        }

        // process available records
        for (DiscoveryInfo di : candidateCUList) {
            // && binds tighter than ||. Unknown always needs verification, while Unavailable needs
            // it only when allowUnavail is false.
            if ((di.flagNetState == DiscoveryInfo.NetState.Unavailable) && !allowUnavail ||
                    (di.flagNetState == DiscoveryInfo.NetState.Unknown)) {
                // we have to wait until all records for a control unit is available
                return InstallPhase.needsVerify;
            }
        }
        return InstallPhase.config;
    }

    /**
     * Get the candidate list for control units, sorted by node address
     *
     * @return The internal candidate list (object must not be modified).
     */
    public List<DiscoveryInfo> getCUCandidateList() {
        // The internal list is sorted in place and returned itself, so callers share its order and
        // contents.
        Collections.sort(candidateCUList, new DiscoveryInfoNodeAddressComparator());
        return candidateCUList;
    }

    /**
     * Return the list of detected control units, that are not installed
     *
     * @return List of cloned DiscoveryInfo detected objects
     */
    public List<DiscoveryInfo> getDetectedCUList() {
        List<DiscoveryInfo> resultList = new ArrayList<>();
        synchronized (detectedCUList) {
            for (DiscoveryInfo di : detectedCUList) {
                boolean add = true;

                // A detected unit is hidden only when an installed unit has both the same MAC and
                // the same node address.
                if (installedCUList != null && isNodeAddressValid(di.node) && findDiscoveryInfoByIdentity(installedCUList, di.mac, di.node) != null) {
                    // already installed, skip it
                    add = false;
                }

                if (add) {
                    // Clones keep callers from changing the internal records.
                    resultList.add((DiscoveryInfo) di.clone());
                }
            }
        }
        Collections.sort(resultList, new DiscoveryInfoNodeAddressComparator());
        return resultList;
    }

    /**
     * True, if all avaibale control unit are already installed
     *
     * @return True, if maximum number of control units has been installed
     *         to the system, otherwise false.
     */
    public boolean isMaxCUInstalled() {
        if (installedCUList != null) {
            // The count must reach MAX_SYSTEM_NODES exactly. For example, 3 installed plus 7
            // candidates gives 10 and returns true.
            return candidateCUList.size() + installedCUList.size() == MAX_SYSTEM_NODES;
        } else {
            return candidateCUList.size() == MAX_SYSTEM_NODES;
        }
    }

    /**
     * Returns true, if the provided argument parameter is within the range of
     * acceptable node address range
     * @param nodeAddress   Node address in range to validate.
     * @return              Returns true, if the specified node address is valid in general.
     */
    public static boolean isNodeAddressValid(int nodeAddress) {
        return nodeAddress>=NODE_ADDRESS_MIN && nodeAddress<=NODE_ADDRESS_MAX;
    }

    /**
     * Return, if the detection process is running.
     *
     * @return
     */
    public boolean isDiscoveryRunning() {
        return discoveryRunning;
    }

    /**
     * Determines, if the state of the CU is valid to be configured for installation
     *
     * @param di Discovery info record to determine the state for.
     * @return True, if the specified record is configurable,
     *         otherwise false
     */
    public static boolean isCUConfigurable(DiscoveryInfo di) {
        // state must be valid
        if (di.flagNetState == DiscoveryInfo.NetState.Available &&
                !di.flagNodeAddressConflict && !di.flagNodeAddressInvalid) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes a CU from the candidate list
     *
     * @param candidate Existing and configured candidate to remove
     */
    public void removeCUCandidate(DiscoveryInfo candidate) {
        synchronized (detectedCUList) {
            // only broadcast responses are put back to the detected CU list
            if (candidateCUList.remove(candidate) && candidate.flagIsBroadcastResponse) {
                // Only records that came from a broadcast response go back to the detected list;
                // directed ones are simply dropped.
                detectedCUList.add(candidate);
            }
        }
    }

    /**
     * Unregisters a discovery listener for the backend service instance.
     * @param listener Listener to detach from the backen instance.
     */
    public void removeDiscoveryListener(DiscoveryListener listener) {
        discoveryListenerList.remove(listener);
    }

    /**
     * Request the discovery info of a control unit using a IPv4 address as parameter.
     * @param destination   IPv4 address of the CU.
     * @return              Reference to the object or null, if there was no response.
     * @throws IOException  If no local interface is found for the destination IP.
     */
    public static DiscoveryInfo requestDiscoveryInfo(Inet4Address destination) throws IOException {
        List<Inet4Address> intfList = lookupIntfForDestination(destination);
        if (intfList.isEmpty()) {
            throw new IOException();
        }
        List<UDPChannelSendList> sendList = new ArrayList<>();
        try {
            for (Inet4Address intfAddr : intfList) {
                // Broadcast is off because a single address is targeted. There is one channel for
                // each local address that may reach the destination.
                UDPChannelSendList sl = new UDPChannelSendList(allocateUDPChannel(intfAddr, false, -1));
                sl.addReceiver(destination);
                sendList.add(sl);
            }

            List<DiscoveryInfo> resultList = new ArrayList<>();

            // ignore cancellation, invoke this synchronously
            DiscoveryTask workerTask = new DiscoveryTask(sendList, false, resultList, null);
            // Directed mode ends the wait as soon as the destination answers, otherwise after 5000
            // ms.
            workerTask.run();

            if (resultList.isEmpty()) {
                return null;
            }
            else {
                // always take the first element of the array
                // as result object
                return resultList.get(0);
            }
        }
        finally {
            closeSendList(sendList);
        }
    }

    /**
     * Starts run discovery asynchronously.
     */
    public void setupRunDiscoveryAsync() {
        launchWorkerThread(new SetupDetectControlUnits());
    }

    /**
     * Runs verification of the candidate list with applied configuration
     * in a worker thread.
     * @param taskControl
     */
    public void setupRunSystemConfigAsync(TaskControl taskControl) {
        launchWorkerThread(new TaskControlRunnable(taskControl) {
                @Override
                public void doRun() {
                    // Works on the live candidate list, whose records are updated only when
                    // verification finishes without cancellation.
                    SetupServicesVapi.verifyControlUnits(candidateCUList, true, getTaskControl());
                }
            });
    }


    /**
     * Performs verify on the specified candidate list in a worker thread.
     * @param taskControl
     */
    public void setupRunSystemVerifyAsync(TaskControl taskControl) {
        launchWorkerThread(new TaskControlRunnable(taskControl) {
                @Override
                public void doRun() {
                    SetupServicesVapi.validateSystemConfiguration(installedCUList, candidateCUList, getTaskControl());
                }
            });
    }

    /**
     * Specifies the range of UDP ports that shall be used to bind the
     * receive channel for discovery. Only one port from the range is allocated,
     * when no user port has been specified.
     * 
     * @param start Port to start from
     * @param stop  Ending point (must be > start)
     */
    public static void setupDiscoveryPortRange(int start, int stop) {
        if (NetworkUtils.isValidPortNumber(start) && NetworkUtils.isValidPortNumber(stop) && stop>start) {
            // The range is inclusive, so 65500 and 65509 give 10 ports. The field is static and
            // applies to every later discovery in the process; equal start and stop values throw.
            int rangeSize = (stop-start)+1;
            int[] range = new int[rangeSize];

            for (int i=0; i<rangeSize; i++) {
                range[i] = i+start;
            }

            discoveryPortRange = range;
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Specify UDP port to receive discovery messages.
     * If set, the discoveryPortRange list is not used.
     * @param port
     */
    public static void setupDiscoveryUserPort(int port) {
        if (NetworkUtils.isValidPortNumber(port)) {
            // Once set, the port range is no longer used for any later discovery in the process.
            discoveryUserPort = port;
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Function to verify control units from a specified list.
     * Choose the discoveryInfo mode automatically
     *
     * @param cuList      Specifies CU candidate list of control units to verify online availibility states.
     * @param applyConfig Determines, if the configuration shall be applied
     *                    to the broadcast control units.
     * @param taskControl Task control object or null.
     *                    Completion and cancellation is controlled by this object.
     * @return            True, if all specified control units can be verified
     *                    otherwise false.
     */
    public static boolean verifyControlUnits(final List<DiscoveryInfo> cuList, boolean applyConfig, TaskControl taskControl) {
        if (cuList == null) {
            throw new NullPointerException();
        }
        if (cuList.isEmpty()) {
            throw new IllegalArgumentException();
        }

        final boolean doConfig = applyConfig;

        List<DiscoveryInfo> broadcastCUList = new ArrayList<>();
        final List<DiscoveryInfo> directedCUList = new ArrayList<>();

        // split control unit records into the broadcast list and directed list.
        for (DiscoveryInfo di : cuList) {
            // flagIsBroadcastResponse alone decides which verification path a record takes.
            if (di.flagIsBroadcastResponse) {
                broadcastCUList.add(di);
            }
            else {
                directedCUList.add(di);
            }
        }

        // This list contains cloned discovery info records processed by the worker
        final List<DiscoveryInfo> broadcastCUListWorkerCopy = new ArrayList<>();

        // check broadcast list for every element is valid
        for (DiscoveryInfo di : broadcastCUList) {

            // Broadcast records are matched back by MAC, so each needs a MAC that is not all zero
            // and unique within the list.
            if (isNullMAC(di.mac)) {
                throw new IllegalArgumentException();
            }

            DiscoveryInfo obj = findDiscoveryInfoByMAC(broadcastCUList, di.mac);

            // make sure there is no duplicated MAC
            if (obj != null && obj != di) {
                throw new IllegalArgumentException();
            }

            // Workers operate on clones. The original records change only after both workers have
            // finished and no cancellation was reported.
            DiscoveryInfo workerCopy = (DiscoveryInfo) di.clone();
            broadcastCUListWorkerCopy.add(workerCopy);
        }

        // This list contains cloned discovery info records processed by the worker
        final List<DiscoveryInfo> directedCUListWorkerCopy = new ArrayList<>();

        // check directedCUList for every element is valid
        for (DiscoveryInfo di : directedCUList) {
            // Directed records are matched back by IP address, so each IP must be unique within
            // the list.
            if (!(NetworkUtils.checkIPAddress(di.getIp(), 2))) {
                // parameter error --> CU has invalid address
                throw new IllegalArgumentException();
            }

            DiscoveryInfo obj = findDiscoveryInfoByIpAddress(directedCUList, di.getIp());

            // make sure there is no duplicated ip address
            if (obj != null && obj != di) {
                throw new IllegalArgumentException();
            }

            DiscoveryInfo workerCopy = (DiscoveryInfo) di.clone();
            directedCUListWorkerCopy.add(workerCopy);
        }

        // broadcast and directed verification run in separate worker threads
        Thread worker1 = null;
        TaskControlRunnable runnable1 = null;

        // A half without records counts as success.
        boolean result1 = true;

        if (broadcastCUListWorkerCopy.size()>0) {
            runnable1 = new TaskControlRunnable(taskControl) {
                @Override
                public void doRun() {
                    try {
                        setResult(verifyCUByBroadcast(broadcastCUListWorkerCopy, doConfig));
                    } catch (InterruptedException ex) {
                        // cancel the task when interrupted
                        TaskControl.cancel(getTaskControl());
                    } catch (IOException ex) {
                        Logger.getLogger(SetupServicesVapi.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            };

            worker1 = new Thread(runnable1);
        }

        Thread worker2 = null;
        TaskControlRunnable runnable2 = null;

        boolean result2 = true;

        if (directedCUListWorkerCopy.size()>0) {
            runnable2 = new TaskControlRunnable(taskControl) {
                @Override
                public void doRun() {
                    try {
                        setResult(verifyCUByDirected(directedCUListWorkerCopy));
                    } catch (InterruptedException ex) {
                        // cancel the task when interrupted
                        TaskControl.cancel(getTaskControl());
                    } catch (IOException ex) {
                        Logger.getLogger(SetupServicesVapi.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            };

            worker2 = new Thread(runnable2);
        }

        try {
            // fireStart runs before the workers start, so the counter stays above zero until the
            // fireCompleted after the joins. onCompleted therefore fires once, at the very end.
            TaskControl.fireStart(taskControl);

            if (worker1!=null) {
                worker1.start();
            }
            if (worker2!=null) {
                worker2.start();
            }
            if (worker1!=null) {
                worker1.join();
            }
            if (worker2!=null) {
                worker2.join();
            }

            if (runnable1!=null) {
                // Results are read after both joins. A worker that failed with an IOException
                // reports false.
                result1 = runnable1.getResult();
            }

            if (runnable2!=null) {
                result2 = runnable2.getResult();
            }

            if (taskControl!=null) {
                // fire completion to informe controller
                taskControl.fireCompleted();

                // A cancelled run returns false before copying, so the original records keep their
                // previous state.
                if (taskControl.isCancelled()) {
                    return false;
                }
            }

            // copy the results of the broadcast worker copies
            // to the original instance objects
            for(DiscoveryInfo workerCopy : broadcastCUListWorkerCopy) {
                // Each clone is found again by the key that was checked for uniqueness above.
                DiscoveryInfo di = findDiscoveryInfoByMAC(cuList, workerCopy.mac);
                // setup result object into the original object
                workerCopy.assignTo(di);
            }

            // copy the results of the directed worker copies
            // to the original instance objects
            for(DiscoveryInfo workerCopy : directedCUListWorkerCopy) {
                DiscoveryInfo di = findDiscoveryInfoByIpAddress(cuList, workerCopy.getIp());
                // setup result object into the original object
                workerCopy.assignTo(di);
            }
        }
        catch(InterruptedException ex) {
            // An interrupt while joining counts as cancellation and leaves the originals
            // unchanged.
            TaskControl.cancel(taskControl);
            return false;
        }

        return result1 && result2;
    }

    /**
     * Validate the availability of registered control units
     * by counting the control units that are not available.
     *
     * @return The number of unavailable control units from the candidate list.
     */
    public static int validateAvailibility(List<DiscoveryInfo> candidateCUList) {
        int unAvailCount = 0;

        for (DiscoveryInfo di : candidateCUList) {
            // note: we do not care about conflict for availability query
            if (di.flagNetState != DiscoveryInfo.NetState.Available) {
                unAvailCount++;
            }
        }

        return unAvailCount;
    }

    /**
     * Convenience method to validate the availability of the candidate list.
     *
     * @return The number of unavailable control units from the candidate list.
     */
    public int validateAvailability() {
        return validateAvailibility(candidateCUList);
    }

    /**
     * Validates node addresses of all controllers in a setup process
     *
     * @return Bit mask which states, which invalid or conflict
     *         state exist afterwards. The candidate list holds a detailed view about the
     *         node address states of every entry.
     */
    public static int validateNodeAddressUse(List<DiscoveryInfo> installedCUList, List<DiscoveryInfo> candidateCUList) {
        // The bits combine. For example, an invalid address plus a conflict gives 1 | 2 = 3.
        int result = NODE_ADDRESS_USE_OK;

        for (DiscoveryInfo di : candidateCUList) {
            // reset all flags of the candidate list
            di.flagNodeAddressConflict = false;
            di.flagNodeAddressInvalid = false;
        }

        // verify node addresses against the allowed range
        for (DiscoveryInfo di1 : candidateCUList) {
            boolean isValid = isNodeAddressValid(di1.node);

            // setup flags
            di1.flagNodeAddressInvalid = !isValid;
            if (!isValid) {
                result |= NODE_ADDRESS_USE_HAS_INVALID;
            }
        }

        // process node addresses for duplicates within the candidate list
        for (DiscoveryInfo di1 : candidateCUList) {
            // A node address of -1 is flagged invalid by the range check above but is left out of
            // conflict checks, so two units without an address do not conflict.
            if (di1.node == -1) {
                continue;
            }

            for (DiscoveryInfo di2 : candidateCUList) {
                if (di1 == di2 || di2.node == -1) {
                    continue;
                }

                if (di1.node == di2.node) {
                    // Both records of a pair are flagged. Each pair is visited twice, which sets
                    // the same flags again.
                    di1.flagNodeAddressConflict = true;
                    di2.flagNodeAddressConflict = true;
                    result |= NODE_ADDRESS_USE_HAS_CONFLICTS;
                }
            }
        }

        // check if a address is already in use by installed control units
        if (installedCUList != null && installedCUList.size() > 0) {
            for (DiscoveryInfo di1 : candidateCUList) {
                if (di1.node == -1) {
                    continue;
                }
                for (DiscoveryInfo di2 : installedCUList) {
                    if (di1.node == di2.node) {
                        // Only the candidate is flagged; installed records are not modified.
                        di1.flagNodeAddressConflict = true;
                        result |= NODE_ADDRESS_USE_HAS_CONFLICTS;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Verify the system configuration when changing the CU setup combination.
     * <br/>
     * The following tasks will be executed:
     * <br/> (1) verify the availability of the candidate control units
     * <br/> (2) validate node address use: detect conflicts and detect invalid addresses
     *
     * @param installedCUList Specifies list of installed control units or null
     * @param candidateCUList Specifies list of control units to verify
     * @param taskControl     Specifies task control object or null. Note,
     *                        that cancellation of this process will lead to undefined state of the candidate objects
     * @return True, if all control units are available and no node address errors exist,
     * otherwise false.
     */

    public static boolean validateSystemConfiguration(List<DiscoveryInfo> installedCUList, List<DiscoveryInfo> candidateCUList, TaskControl taskControl) {
        boolean result = true;

        if (candidateCUList == null) {
            throw new NullPointerException();
        }
        if (candidateCUList.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // clear node address flags and net state
        for (DiscoveryInfo di : candidateCUList) {
            di.flagNodeAddressConflict = false;
            di.flagNodeAddressInvalid = false;
            // Net state is set to Unavailable first, so a failed or cancelled verification leaves
            // no earlier Available state behind.
            di.flagNetState = DiscoveryInfo.NetState.Unavailable;
        }

        // If verification fails, this returns before the node address check, so the conflict and
        // invalid flags stay false as reset above.
        if (!verifyControlUnits(candidateCUList, false, taskControl)) {
            return false;
        }

        // check node address errors
        if (validateNodeAddressUse(installedCUList, candidateCUList) != NODE_ADDRESS_USE_OK) {
            result = false;
        }

        return result;
    }
}
