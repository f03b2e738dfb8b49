/*
 * Finds, verifies and configures networked control units through UDP discovery datagrams and TCP
 * diagnostics connections, and tracks which units are installed, which are candidates and which
 * were only detected. Broadcast discovery binds one non-blocking channel per qualifying IPv4
 * interface and sends a request from each. It then polls those channels and up to two wildcard
 * receive channels for replies for up to TIMEOUT_WAIT. Verification splits units by how they were
 * found, runs a broadcast pass (optionally sending configuration first) and a directed diagnostics
 * pass on two threads, and works on clones that are copied back only when not cancelled. The
 * detectedCus monitor guards both the detected and candidate lists in the methods that lock it,
 * and the most recently constructed instance is kept in a static field.
 */
package pico.comm.discovery;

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
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;

import pico.comm.Connection;
import pico.comm.ConnectionEventListener;
import pico.comm.MessageQueue;
import pico.comm.MessageQueueException;
import pico.comm.NetworkUtils;
import pico.comm.SystemUtils;
import pico.comm.dap.Message;
import pico.comm.dap.messages.DiagnosticsMessage;
import pico.comm.dap.messages.RequestDiagnosticsMessage;

/**
 * Combines per-instance setup state (installed, candidate and detected unit lists, listeners,
 * filter, system kind) with static helpers for discovery and validation that need no instance.
 */
public class SetupServices implements DiscoveryService {
// max domains

    private final static int PICO_MAX_DOMAINS = 1;

    /**
     * getDomainMax subtracts one from this, so domain ids run 0..29 whatever the system.
     */
    private final static int F100_MAX_DOMAINS = 30;

    /**
     * Nodes per domain; getDcuNodeMin multiplies a domain id by this, so PICO domain 0 starts at
     * node 0.
     */
    private static final int PICO_DOMAIN_MAX_DOORS = 10;

    /**
     * With 50 doors per domain, F100 domain 2 starts at node 100; checkIpAddrInUse also divides by
     * this value for every system.
     */
    private static final int F100_DOMAIN_MAX_DOORS = 50;

    /**
     * Inclusive upper bound shared by isCcuAddrValid and isTcuAddrValid, so both accept 0..99.
     */
    public static final int MAX_CCUS = 99;

// system max nodes is pico_domain_max_doors * pico_max_domains

    private final static int PICO_SYSTEM_MAX_NODES = 10;

    /**
     * isMaxCusInstalled compares candidates plus installed units against this exact count for
     * F100.
     */
    private final static int F100_SYSTEM_MAX_NODES = 1500;

// node addresses range 0 to max

    private final static int PICO_NODE_ADDRESS_MAX = 9;                 // 0..9       ==> max system nodes = 10

    private final static int F100_NODE_ADDRESS_MAX = 1499;        // 0..1499   ==> max system nodes = 1500



    /**
     * System codes passed as the short system argument; every helper tests only for SYSTEM_F100,
     * so any other value gets the PICO limits.
     */
    public static final short SYSTEM_PICO = 2;

    public static final short SYSTEM_F100 = 3;

    /**
     * Fixed at construction and passed to the static helpers by getSystem.
     */
    private final short mSystem;

    public final short getSystem() {
        return mSystem;
    }

    /**
     * Result of determineInstallPhase: needsVerify while node addresses are invalid or conflicting
     * or a candidate's net state blocks installation, config otherwise.
     */
    public enum InstallPhase {

        needsVerify,
        config
    }

    /**
     * Sorts by ascending node address by subtraction, so a unit whose node is -1 comes before
     * every addressed unit.
     */
    private static class DiscoveryInfoNodeAddrComparator implements Comparator<DiscoveryInfo> {

        @Override
        public int compare(DiscoveryInfo x, DiscoveryInfo y) {
            return (x.node - y.node);
        }
    }

    /**
     * Lets the owner drop broadcast-detected units before they reach detectedCus;
     * SetupDetectControlUnits accepts everything when the filter is null.
     */
    public interface DiscoveryFilter extends EventListener {

        public boolean acceptDiscovery(DiscoveryInfo d);
    }

    /**
     * Sends one discovery request per send list, then polls every channel without blocking until
     * the timeout and collects valid replies into the caller's result list. In directed mode each
     * reply removes its sender from the pending lists, so the wait ends early once every target
     * has answered.
     */
    private static class DiscoveryTask implements Runnable {

        private final boolean broadcastMode;

        private final List<DiscoveryInfo> resultList;

        private final List<UDPChannelSendList> sendLists;

        private final SetupServices.TaskControl taskControl;

        /**
         * Broadcast mode is rejected unless every channel has SO_BROADCAST set and no explicit
         * receivers, because broadcast sends never use receivers; a SocketException while reading
         * the option becomes IllegalArgumentException. The lists are kept by reference and copied
         * only in run.
         */
        public DiscoveryTask(List<UDPChannelSendList> sendlists, boolean broadcastmode, List<DiscoveryInfo> resultlist, TaskControl t) {
            this.sendLists = sendlists;
            try {
                for (UDPChannelSendList s : sendlists) {
                    if (broadcastmode && (!s.channel.socket().getBroadcast() || s.receivers.size() > 0)) {
                        throw new IllegalArgumentException();
                    }
                }
            } catch (SocketException ex) {
                throw new IllegalArgumentException(ex);
            }
            this.resultList = resultlist;
            this.broadcastMode = broadcastmode;
            this.taskControl = t;
        }

        /**
         * Only flags the TaskControl; run checks the flag once per polling pass, so a task built
         * with a null TaskControl cannot be cancelled this way.
         */
        void cancel() {
            if (taskControl != null) {
                taskControl.cancel();
            }
        }

        // remove receivers after addr a was discovered from the send list
        private void optimizeSendList(List<UDPChannelSendList> sendlists, Inet4Address a) {
            // Walks backward so that removing an entry does not shift the indexes still to visit;
            // once every list is empty, run's loop condition ends the wait.
            for (int i = sendlists.size() - 1; i >= 0; i--) {
                UDPChannelSendList s = sendlists.get(i);
                s.removeInet4Addr(a);
                if (s.receivers.isEmpty()) {
                    sendlists.remove(i);
                }
            }
        }

        @Override
        public void run() {
            // Two wildcard receive channels: one on DISCOVERY_PORT and one on the user port or the
            // first free port of the range; replies are accepted on either and on the send
            // channels.
            DatagramChannel wildcardrcvchannel = null;
            DatagramChannel wildcardrcvchannel2 = null;
            try {
                // we remove matched send lists while receiving,
                // so we work on copies of the lists
                List<UDPChannelSendList> internalsendlists = new ArrayList<>(sendLists);
                // internalsendlists tracks whose replies are still awaited, while
                // internalChannelLists is what gets polled: the send channels plus the wildcard
                // channels added below.
                List<UDPChannelSendList> internalChannelLists = new ArrayList<>(sendLists);
                try {
                    // preferred discovery rcv port
                    wildcardrcvchannel = allocate_udpchannel(
                            NetworkUtils.getWildcardAddress(), true,
                            DISCOVERY_PORT);
                    internalChannelLists.add(new UDPChannelSendList(
                            wildcardrcvchannel));
                } catch (IOException ex) {
                    // A busy or refused discovery port is only a warning, since the second
                    // wildcard channel can still receive replies.
                    Logger.getLogger(DiscoveryTask.class.getName()).log(
                            Level.WARNING, null, ex);
                    wildcardrcvchannel = null;
                }

                // A port of 0 or less means no user port was set, so the range is tried in order
                // and the loop breaks on the first bind that succeeds; with 65500 taken, 65501 is
                // used.
                if (discoveryUserPort <= 0) {
                    // alternate wildcard rcv port
                    for (int port : discoveryPortRange) {
                        try {
                            wildcardrcvchannel2 = allocate_udpchannel(
                                    NetworkUtils.getWildcardAddress(), true,
                                    port);
                            internalChannelLists
                                    .add(new UDPChannelSendList(
                                                    wildcardrcvchannel2));
                            break;
                        } catch (IOException ex) {
                            Logger.getLogger(DiscoveryTask.class.getName()).log(
                                    Level.WARNING, null, ex);
                            wildcardrcvchannel2 = null;
                        }
                    }
                } else {
                    try {
                        wildcardrcvchannel2 = allocate_udpchannel(
                                NetworkUtils.getWildcardAddress(), true,
                                discoveryUserPort);
                        internalChannelLists
                                .add(new UDPChannelSendList(
                                                wildcardrcvchannel2));
                    } catch (IOException ex) {
                        // An explicit user port that cannot be bound is logged as severe and is
                        // not replaced by a port from the range.
                        Logger.getLogger(DiscoveryTask.class.getName()).log(
                                Level.SEVERE, null, ex);
                        wildcardrcvchannel2 = null;
                    }
                }

                // With neither wildcard channel bound the task gives up before sending any
                // request, and the finally block has nothing to close.
                if (wildcardrcvchannel == null && wildcardrcvchannel2 == null) {
                    Logger.getLogger(DiscoveryTask.class.getName()).log(
                            Level.SEVERE, "Could not bind to any port");
                    return;
                }

                // The request is built with the same value 3 that sizes the receive buffer below.
                DiscoveryInfo d = new DiscoveryInfo(3);
                d.type = 1/*IsRequestMessage*/;

                // The request carries the port replies should go to; when both wildcard channels
                // are bound, the second one's port is announced.
                if (wildcardrcvchannel2 != null) {
                    d.responsePort = wildcardrcvchannel2.socket().getLocalPort();
                } else {
                    d.responsePort = wildcardrcvchannel.socket().getLocalPort();
                }
                // Broadcast mode sends once per channel to the global broadcast address, directed
                // mode once per receiver of that channel; a failed send is logged and the
                // remaining lists still get their requests.
                for (UDPChannelSendList s : internalsendlists) {
                    try {
                        if (this.broadcastMode) {
                            send_discoveryinfo(s.channel,
                                    NetworkUtils.getGlobalBroadcastAddress(), d);
                        } else {
                            for (Inet4Address a : s.receivers) {
                                send_discoveryinfo(s.channel, a, d);
                            }
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(DiscoveryTask.class.getName()).log(
                                Level.SEVERE, null, ex);
                    }
                }


                // One buffer sized for version 3 is reused for every channel, and a longer
                // datagram is truncated by DatagramChannel.receive.
                ByteBuffer rcvbuf = ByteBuffer.allocate(DiscoveryInfo
                        .getStructSize(3));

                Date starttime = new Date();
                // Runs for TIMEOUT_WAIT ms or until no send list is pending; in broadcast mode
                // lists are never emptied, so with at least one channel it always waits the full
                // timeout.
                while (
                        new Date().getTime() - starttime.getTime() < SetupServices.TIMEOUT_WAIT
                        && internalsendlists.size() > 0) {
                    if (taskControl != null && taskControl.isCancelled()) {
                        return;
                    }
                    boolean hasread = false;
                    for (UDPChannelSendList internalchannellist : internalChannelLists) {
                        DatagramChannel c = internalchannellist.channel;
                        rcvbuf.position(0);
                        // A non-blocking receive returns null when nothing is queued, so each pass
                        // visits every channel once without stalling.
                        SocketAddress remoteaddr = c.receive(rcvbuf);
                        if (remoteaddr == null || rcvbuf.position() <= 0) {
                            continue;
                        }
                        rcvbuf.position(0);
                        DiscoveryInfo d2 = new DiscoveryInfo();
                        try {
                            d2.readObject(rcvbuf);
                            // A reply counts only with a valid cookie, an assigned node address
                            // and a non-zero MAC; rejected datagrams still set hasread, so the
                            // loop does not sleep after them.
                            if (d2.validateCookie()
                                    && d2.node != -1
                                    && !is_nullmac(d2.mac)) {
                                d2.flagIsBroadcastResponse = this.broadcastMode;
                                d2.flagNetState = DiscoveryInfo.NetState.Available;
                                this.resultList.add(d2);
                                // Only directed mode prunes by sender, using the datagram's source
                                // IPv4 address.
                                if (!this.broadcastMode) {
                                    optimizeSendList(internalsendlists,
                                            (Inet4Address) ((InetSocketAddress) remoteaddr)
                                                    .getAddress());
                                }
                            }
                            hasread = true;
                        } catch (IOException ex) {
                            Logger.getLogger(DiscoveryTask.class.getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                        rcvbuf.position(0);
                    }
                    // Sleeps 10 ms only when a whole pass found nothing, so a burst of replies is
                    // drained without delay.
                    if (!hasread) {
                        Thread.sleep(10/*ms*/);
                    }
                }
            } catch (InterruptedException ex) {
                // Interruption counts as cancellation: the TaskControl is flagged and the thread's
                // interrupt status restored for the caller.
                if (taskControl != null) {
                    taskControl.cancel();
                }
                Thread.currentThread().interrupt();
            } catch (IOException ex) {
                Logger.getLogger(DiscoveryTask.class.getName()).log(Level.SEVERE,
                        null, ex);
            } finally {
                // Only the wildcard channels opened here are closed; the send channels belong to
                // the caller, who closes them with close_sendlist.
                try {
                    if (wildcardrcvchannel != null) {
                        wildcardrcvchannel.close();
                    }
                    if (wildcardrcvchannel2 != null) {
                        wildcardrcvchannel2.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(DiscoveryTask.class.getName()).log(
                            Level.SEVERE, null, ex);
                }
            }
        }

    }

    /**
     * Opens a TCP connection on port 80 to each address, asks each unit for diagnostics and turns
     * each diagnostics reply into a DiscoveryInfo. run blocks until every opened connection has
     * reported a disconnect, then replaces the caller's result list with what was collected.
     */
    private static class DirectedVerifyTask implements Runnable {

        private final List<Inet4Address> sendList;

        private final List<DiscoveryInfo> mResults;

        /**
         * Filled from connection callbacks under its own monitor and copied into mResults only
         * after every connection has ended.
         */
        private final List<DiscoveryInfo> internalResults = new ArrayList<>();

        /**
         * Count of opened connections not yet disconnected, changed only under lock; reaching zero
         * signals allConnectionsDoneCondition.
         */
        private int connectionWaitCount;

        private final ReentrantLock lock = new ReentrantLock();

        private final Condition allConnectionsDoneCondition = lock.newCondition();

        private class InternalConnectionEventListener implements ConnectionEventListener {

            @Override
            public void onConnect(Connection src) {
                try {
                    MessageQueue q = null;
                    try {
                        q = src.createMessageQueue(getClass().getName()
                                + ".onConnect");
                        //Connection and Message Queue closed and removed in finally
                        RequestDiagnosticsMessage message = new RequestDiagnosticsMessage(
                                src.getConnectionEndPointAddress());
                        //Message queue closed in finally
                        Message resp = q.postAndWaitForMessage(message,
                                TIMEOUT_WAIT);
                        // Any reply that is not a DiagnosticsMessage adds nothing, so that unit
                        // finds no match in handleVerifyResult.
                        if (resp instanceof DiagnosticsMessage) {
                            DiagnosticsMessage m = (DiagnosticsMessage) resp;
                            DiscoveryInfo d = new DiscoveryInfo();
                            d.setIp(m.getEthLanIp());
                            d.setGateway(m.getGateway());
                            d.setNetmask(m.getEthLanNetmask());
                            d.setMAC(m.getEthLanMAC());
                            d.node = m.getNodeAddress();
                            d.firmwareVersion = m.getFirmwareVersion();
                            d.hardwareVersion = m.getHardwareVersion();
                            synchronized (internalResults) {
                                internalResults.add(d);
                            }
                        }
                    } finally {
                        q.close();
                        src.removeMessageQueue(q);
                        src.close();
                    }
                } catch (InterruptedException | MessageQueueException e) {
                }
            }

            @Override
            public void onDisconnect(Connection src, int reason, Object data) {
                decConnectionWaitCount();
            }

        }

        public DirectedVerifyTask(List<Inet4Address> sendlist, List<DiscoveryInfo> resultlist) {
            this.mResults = resultlist;
            this.sendList = sendlist;
        }

        private void decConnectionWaitCount() {
            // signal suffices because only run waits on this condition.
            lock.lock();
            try {
                connectionWaitCount--;
                if (connectionWaitCount == 0) {
                    allConnectionsDoneCondition.signal();
                }
            } finally {
                lock.unlock();
            }
        }

        private void incConnectionWaitCount() {
            lock.lock();
            try {
                connectionWaitCount++;
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void run() {
            internalResults.clear();
            List<Connection> cs = new ArrayList<>();
            for (Inet4Address destaddr : sendList) {
                // Each unit is contacted on port 80 with a single connection attempt.
                Connection con = new Connection(destaddr.getHostAddress(), 80);
                con.addConnectionEventListener(new InternalConnectionEventListener());
                con.setConnectionAttempts(1);
                cs.add(con);
            }
            connectionWaitCount = 0;
            try {
                lock.lock();
                for (Connection c : cs) {
                    c.open();
                    incConnectionWaitCount();
                }
                allConnectionsDoneCondition.await();
                // mResults is cleared and refilled only after all connections finished; an
                // interrupt leaves it untouched.
                mResults.clear();
                mResults.addAll(internalResults);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Runs one broadcast discovery on a worker thread, brackets it with run and completed events
     * and rebuilds detectedCus. Units already among the candidates only get their node address
     * refreshed, and the rest are added when the filter accepts them.
     */
    private class SetupDetectControlUnits implements Runnable {

        private final DiscoveryFilter filter;

        public SetupDetectControlUnits(DiscoveryFilter f) {
            this.filter = f;
        }

        private boolean isDiscoveryAccepted(DiscoveryInfo d) {
            if (this.filter != null) {
                return this.filter.acceptDiscovery(d);
            }
            return true;
        }

        @Override
        public void run() {
            // The volatile flag lets isDiscoveryRunning report progress to other threads.
            discoveryRunning = true;
            fireDiscoveryRun();
            // Passing true drops units that report themselves as installed.
            List<DiscoveryInfo> ds = detectControlUnits(true);
            discoveryRunning = false;
            // Holding the detectedCus monitor here keeps addCuCandidate and removeCuCandidate from
            // moving units between the lists mid-rebuild.
            synchronized (detectedCus) {
                detectedCus.clear();
                for (DiscoveryInfo d : ds) {
                    d.controllerName = "";

                    // Matching by MAC keeps candidate and detected lists disjoint: a unit already
                    // picked is updated in place, not listed again.
                    DiscoveryInfo obj = findDiscoveryInfoByMAC(candidateCus,
                            d.mac);
                    if (obj != null) {
                        obj.node = d.node;
                        continue;
                    }
                    if (this.isDiscoveryAccepted(d)) {
                        detectedCus.add(d);
                    }
                }
            }
            fireDiscoveryCompleted();
        }

    }

    /**
     * Tracks cancellation and the number of active runs of one operation: fireStart increments the
     * counter and calls onStart on the first, fireCompleted decrements it and calls onCompleted
     * when it returns to zero. setupRunSystemConfigAsync starts it in its runnable, in
     * verifyControlUnits and in each worker, so onStart fires once and onCompleted after the
     * outermost completes.
     */
    public abstract static class TaskControl {

        private boolean cancelled;

        private int counter;

        /**
         * The static helpers let callers pass a null TaskControl without checks.
         */
        public static void cancel(TaskControl t) {
            if (t != null) {
                t.cancel();
            }
        }

        public synchronized void cancel() {
            cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }

        public static void fireCompleted(TaskControl t) {
            if (t != null) {
                t.fireCompleted();
            }
        }

        /**
         * A completion while the counter is already zero is ignored, so the count never goes
         * negative.
         */
        public synchronized void fireCompleted() {
            if (counter > 0) {
                counter--;
                if (counter == 0) {
                    onCompleted();
                }
            }
        }

        public static void fireStart(TaskControl t) {
            if (t != null) {
                t.fireStart();
            }
        }

        public synchronized void fireStart() {
            counter++;
            if (counter == 1) {
                onStart();
            }
        }

        public abstract void onStart();

        public abstract void onCompleted();
    }

    /**
     * Wraps doRun in a fireStart and fireCompleted pair, so completion is reported even when doRun
     * throws. The result stays false unless doRun calls setResult, as when it catches an exception
     * first.
     */
    public abstract static class TaskControlRunnable implements Runnable {

        private final TaskControl taskControl;

        private volatile boolean result;

        public TaskControlRunnable(TaskControl t) {
            this.taskControl = t;
        }

        public boolean getResult() {
            return result;
        }

        public TaskControl getTaskControl() {
            return taskControl;
        }

        public abstract void doRun();

        @Override
        public void run() {
            TaskControl.fireStart(taskControl);
            try {
                doRun();
            } finally {
                TaskControl.fireCompleted(taskControl);
            }
        }

        protected void setResult(boolean value) {
            result = value;
        }
    }

    /**
     * Pairs one channel with the units it still has to verify (discoveryInfos, used by broadcast
     * verification) and the addresses it still has to reach (receivers, used by directed
     * discovery).
     */
    private static class UDPChannelSendList {

        private final DatagramChannel channel;

        private final List<DiscoveryInfo> discoveryInfos;

        private final List<Inet4Address> receivers;

        public UDPChannelSendList(DatagramChannel c) {
            this.channel = c;
            this.discoveryInfos = new ArrayList<>();
            this.receivers = new ArrayList<>();
        }

        /**
         * Removes only the last equal address and reports whether one was found.
         */
        public boolean removeInet4Addr(Inet4Address a) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                if (receivers.get(i).equals(a)) {
                    receivers.remove(i);
                    return true;
                }
            }
            return false;
        }

    }

    private static class VerifyCuHelper {

        /**
         * Matches each expected unit to a reply, by MAC in broadcast mode or by IP otherwise, and
         * refills oklist with the matched ones. In config mode a unit passes only when the reply
         * shows the unit's own name, IP, gateway and netmask, and then takes all reply data;
         * otherwise any reply passes and supplies node, product type and MAC. True only when every
         * unit matched, such as 3 of 3.
         */
        public static boolean handleVerifyResult(List<DiscoveryInfo> resultlist,
                List<DiscoveryInfo> oklist, List<DiscoveryInfo> cus, boolean configmode,
                boolean broadcastmode) {
            oklist.clear();
            for (DiscoveryInfo d : cus) {
                DiscoveryInfo cu = broadcastmode ? findDiscoveryInfoByMAC(
                        resultlist, d.mac)
                        : find_discoveryinfo_by_ipaddr(resultlist, d.getIp());
                if (cu != null) {
                    if (configmode
                            && cu.controllerName.equals(d.controllerName)
                            && cu.getIp().equals(d.getIp())
                            && cu.getGateway().equals(d.getGateway())
                            && cu.getNetmask().equals(d.getNetmask())) {
                        oklist.add(d);
                        cu.assignTo(d);
                        d.flagNetState = DiscoveryInfo.NetState.Available;
                        continue;
                    }
                    if (!configmode) {
                        oklist.add(d);
                        d.node = cu.node;
                        d.productType = cu.productType;
                        d.flagNetState = DiscoveryInfo.NetState.Available;
                        d.setMAC(cu.mac);
                    }
                }
            }
            return oklist.size() == cus.size();
        }

        /**
         * Runs a DiscoveryTask on the calling thread with no TaskControl, so it cannot be
         * cancelled and in broadcast mode lasts the full wait; replies from one MAC collapse to
         * the first.
         */
        public static List<DiscoveryInfo> runDiscovery(
                List<UDPChannelSendList> channelsendlists, boolean broadcastmode) {
            List<DiscoveryInfo> results = new ArrayList<>();
            DiscoveryTask t = new DiscoveryTask(channelsendlists, broadcastmode,
                    results, null);
            t.run();
            results = remove_duplicates_by_mac(results);
            return results;
        }
    }

    /**
     * First node of a domain: F100 domain 2 gives 2 * 50 = 100.
     */
    public static final int getDcuNodeMin(int domainid, short system) {
        return (domainid * getDomainMaxDoors(system));
    }

    /**
     * One past the domain's last node: F100 domain 2 gives 100 + 50 = 150, while its last node is
     * 149.
     */
    public static final int getDcuNodeMax(int domainid, short system) {
        return (getDcuNodeMin(domainid, system) + getDomainMaxDoors(system));
    }

    public static final int getDomainMax() {
        return (F100_MAX_DOMAINS - 1);
    }

    /**
     * Any system other than SYSTEM_F100 gets the PICO door count.
     */
    public static final int getDomainMaxDoors(short system) {
        return (system == SYSTEM_F100) ? F100_DOMAIN_MAX_DOORS : PICO_DOMAIN_MAX_DOORS;
    }

    public static final int getSystemMaxNodes(short system) {
        return (system == SYSTEM_F100) ? F100_SYSTEM_MAX_NODES : PICO_SYSTEM_MAX_NODES;
    }

    public static final int getNodeAddrMax(short system) {
        return (system == SYSTEM_F100) ? F100_NODE_ADDRESS_MAX : PICO_NODE_ADDRESS_MAX;
    }

    private final static int DISCOVERY_PORT = 3087;

    /**
     * Static, so a port set through one instance applies to all; 0 means none was set.
     */
    private static int discoveryUserPort = 0;

    /**
     * Ports tried in order when no user port is set; setDiscoveryServerPortRange replaces the
     * whole array.
     */
    private static int[] discoveryPortRange = new int[]{65500, 65501, 65502, 65503,
        65504, 65505, 65506, 65507, 65508, 65509};

    /**
     * Last constructed instance, read by staticRequestDiscoveryInfo.
     */
    private static SetupServices staticThisPointer;

    // during discovery we listen this time to collect responses
    private static final int TIMEOUT_WAIT = 5000; // ms

    /**
     * Units picked for installation; addCuCandidate, removeCuCandidate and getCuCandidates lock
     * the detectedCus monitor around it.
     */
    private final List<DiscoveryInfo> candidateCus = new ArrayList<>();

    /**
     * Broadcast-found units not yet picked as candidates; its monitor also guards candidateCus
     * where locked.
     */
    private final List<DiscoveryInfo> detectedCus = new ArrayList<>();

    private final List<DiscoveryInfo> installedCus;

    private volatile boolean discoveryRunning = false;

    private final EventListenerList eventListeners = new EventListenerList();

    private final DiscoveryFilter discoveryFilter;

    public SetupServices(List<DiscoveryInfo> installedcus, DiscoveryFilter f, short system) {
        // The list itself is copied, so later changes to the caller's list are not seen, though
        // the DiscoveryInfo objects are shared.
        this.installedCus = new ArrayList<>(installedcus);
        this.discoveryFilter = f;
        this.mSystem = system;
        staticThisPointer = this;
    }

    public SetupServices(DiscoveryFilter f, short system) {
        this.discoveryFilter = f;
        this.mSystem = system;
        this.installedCus = new ArrayList<>();
        staticThisPointer = this;
    }

    /**
     * Opens a non-blocking channel bound to the given local address; port -1 binds port 0 so the
     * OS chooses. When configuring or binding fails the channel is closed before the exception is
     * rethrown.
     */
    private static DatagramChannel allocate_udpchannel(Inet4Address boundaddr,
            boolean setbroadcast, int port) throws IOException {
        DatagramChannel c = DatagramChannel.open();
        try {
            c.configureBlocking(false);
            c.socket().setBroadcast(setbroadcast);
            if (port == -1) {
                c.socket().bind(new InetSocketAddress(boundaddr, 0)); // select port
            } else {
                c.socket().bind(new InetSocketAddress(boundaddr, port)); // directed port
            }
        } catch (IOException ex) {
            c.close();
            throw ex;
        }
        return c;
    }

    /**
     * Each close failure is logged and the remaining channels are still closed.
     */
    private static void close_sendlist(List<UDPChannelSendList> sendlists) {
        for (UDPChannelSendList s : sendlists) {
            try {
                s.channel.close();
            } catch (IOException ex) {
                Logger.getLogger(SetupServices.class.getName()).log(Level.SEVERE,
                        null, ex);
            }
        }
    }

    /**
     * Binds one broadcast channel per interface address and gives every channel all the units to
     * verify, so each unit is probed from every interface. Throws IOException when no interface
     * qualifies or, as with an empty ds, no channel ends up holding units.
     */
    private static List<UDPChannelSendList> create_broadcastchannel_sendlists(
            List<DiscoveryInfo> ds) throws IOException {
        List<UDPChannelSendList> results = new ArrayList<>();
        List<Inet4Address> intfbroadcast = lookup_broadcast_intfaddr();
        if (intfbroadcast.isEmpty()) {
            throw new IOException();
        }
        for (Inet4Address a : intfbroadcast) {
            results.add(new UDPChannelSendList(allocate_udpchannel(a, true,
                    -1/*select port*/)));
        }
        for (DiscoveryInfo d : ds) {
            boolean socketmatch = false;
            if (!socketmatch) {
                for (UDPChannelSendList binding : results) {
                    binding.discoveryInfos.add(d);
                }
            }
        }
        // Lists without units are dropped backward so removals do not skip entries.
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i).discoveryInfos.isEmpty()) {
                results.remove(i);
            }
        }
        if (results.isEmpty()) {
            throw new IOException();
        }
        return results;
    }

    /**
     * Returns the first unit whose IP equals a, or null.
     */
    private static DiscoveryInfo find_discoveryinfo_by_ipaddr(List<DiscoveryInfo> ds,
            Inet4Address a) {
        for (DiscoveryInfo d : ds) {
            if (d.getIp().equals(a)) {
                return d;
            }
        }
        return null;
    }

    /**
     * A MAC that is not six bytes is rejected up front; the first entry with equal bytes wins, and
     * isequal_mac throws if a listed entry's MAC has another length.
     */
    public static DiscoveryInfo findDiscoveryInfoByMAC(List<DiscoveryInfo> ds, byte[] mac) {
        if (mac.length != 6) {
            throw new IllegalArgumentException();
        }
        for (DiscoveryInfo d : ds) {
            if (isequal_mac(d.mac, mac)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Both the MAC and the node address must match; a node invalid for the system throws rather
     * than returning null.
     */
    public static DiscoveryInfo findDiscoveryInfoByIdentity(List<DiscoveryInfo> ds, byte[] mac, int nodeaddr, short system) {
        if (mac.length != 6) {
            throw new IllegalArgumentException();
        }
        if (!SetupServices.isNodeAddrValid(nodeaddr, system)) {
            throw new IllegalArgumentException();
        }
        for (DiscoveryInfo d : ds) {
            if (isequal_mac(d.mac, mac) && d.node == nodeaddr) {
                return d;
            }
        }
        return null;
    }

    /**
     * Names compare case-insensitively, and the first match is returned.
     */
    private static DiscoveryInfo find_discoveryinfo_by_name(List<DiscoveryInfo> ds,
            String name) {
        for (DiscoveryInfo d : ds) {
            if (d.controllerName.equalsIgnoreCase(name)) {
                return d;
            }
        }
        return null;
    }

    public static DiscoveryInfo findDiscoveryInfoByNodeAddr(List<DiscoveryInfo> ds,
            int nodeaddr) {
        for (DiscoveryInfo d : ds) {
            // Node -1 marks an unassigned address and never matches, even when nodeaddr is -1.
            if (d.node == -1 || d.node != nodeaddr) {
                continue;
            }
            return d;
        }
        return null;
    }

    private void fireDiscoveryCompleted() {
        // Listeners run on the calling thread, which for SetupDetectControlUnits is its worker
        // thread.
        Object[] ls = this.eventListeners.getListeners(DiscoveryListener.class);
        for (Object l : ls) {
            ((DiscoveryListener) l).onDiscoveryCompleted();
        }
    }

    private void fireDiscoveryRun() {
        Object[] ls = this.eventListeners.getListeners(DiscoveryListener.class);
        for (Object l : ls) {
            ((DiscoveryListener) l).onDiscoveryRun();
        }
    }

    /**
     * Compares two six-byte MACs byte by byte; any other length throws IllegalArgumentException
     * instead of returning false.
     */
    private static boolean isequal_mac(byte[] mac1, byte[] mac2) {
        if (mac1.length == 6 && mac2.length == 6) {
            return mac1[0] == mac2[0] &&
                    mac1[1] == mac2[1] &&
                    mac1[2] == mac2[2] &&
                    mac1[3] == mac2[3] &&
                    mac1[4] == mac2[4] &&
                    mac1[5] == mac2[5];
        }
        throw new IllegalArgumentException();
    }

    private static boolean is_nullmac(byte[] mac) {
        // True only when all six bytes are zero.
        return isequal_mac(mac, new byte[]{0, 0, 0, 0, 0, 0});
    }

    private static void launch_workerthread(Runnable r, String threadName) {
        // The thread is started at once and is not joined by anything shown here.
        Thread t = new Thread(r, "Thread-" + threadName);
        t.start();
    }

    // returns true, if the address belongs to a sub-interface of intf
    private static boolean is_virtualaddr(NetworkInterface intf, InetAddress a) {
        Enumeration<NetworkInterface> subintfenum = intf.getSubInterfaces();
        while (subintfenum.hasMoreElements()) {
            Enumeration<InetAddress> addrenum = subintfenum.nextElement()
                    .getInetAddresses();
            while (addrenum.hasMoreElements()) {
                if (a.equals(addrenum.nextElement())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks at most one IPv4 address per up, top-level, non-virtual interface, skipping addresses
     * that belong to a sub-interface; loopback is skipped only on macOS.
     */
    private static List<Inet4Address> lookup_broadcast_intfaddr() throws SocketException {
        List<Inet4Address> results = new ArrayList<>();
        Enumeration<NetworkInterface> interfaceenum = NetworkInterface
                .getNetworkInterfaces();
        while (interfaceenum.hasMoreElements()) {
            NetworkInterface intf = interfaceenum.nextElement();
            if (!intf.isUp()) {
                continue;
            }
            if (SystemUtils.isMacOSX() && intf.isLoopback()) {
                continue;
            }
            if (intf.isVirtual()) {
                continue;
            }
            if (intf.getParent() != null) {
                continue;
            }
            Enumeration<InetAddress> addrenum = intf.getInetAddresses();
            while (addrenum.hasMoreElements()) {
                InetAddress addr = addrenum.nextElement();
                if (addr instanceof Inet4Address) {
                    if (!is_virtualaddr(intf, addr)) {
                        results.add((Inet4Address) addr);
                        // The first qualifying address wins, so an interface with several IPv4
                        // addresses yields one entry.
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Returns only the first up interface address whose subnet, as NetworkUtils.sameSubnet judges
     * it under the mask built from its prefix length, contains destaddr. When none matches, the
     * list holds just the addresses whose prefix length exceeds 32.
     */
    private static List<Inet4Address> lookup_intf_for_dest(Inet4Address destaddr) throws SocketException {
        List<Inet4Address> results = new ArrayList<>();
        Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces();
        while (interfaceEnum.hasMoreElements()) {
            NetworkInterface intf = interfaceEnum.nextElement();
            if (!intf.isUp()) {
                continue;
            }
            List<InterfaceAddress> iaddrs = intf.getInterfaceAddresses();
            for (InterfaceAddress a : iaddrs) {
                if (!(a.getAddress() instanceof Inet4Address)) {
                    continue;
                }
                if (a.getNetworkPrefixLength() <= 32) {
                    Inet4Address mask = NetworkUtils.networkPrefixLengthToNetmask(a.getNetworkPrefixLength());
                    if (NetworkUtils.sameSubnet(destaddr, (Inet4Address) a.getAddress(), mask)) {
                        // Addresses gathered earlier are discarded so a subnet match yields
                        // exactly one source address.
                        results.clear();
                        results.add((Inet4Address) a.getAddress());
                        return results;
                    }
                } else {
                    results.add((Inet4Address) a.getAddress());
                }
            }
        }
        return results;
    }

    /**
     * Keeps the first unit seen for each MAC and preserves order; each unit is compared with all
     * kept ones.
     */
    private static List<DiscoveryInfo> remove_duplicates_by_mac(
            List<DiscoveryInfo> ds) {
        List<DiscoveryInfo> results = new ArrayList<>();
        for (DiscoveryInfo d : ds) {
            boolean found = false;
            for (DiscoveryInfo d2 : results) {
                if (isequal_mac(d.mac, d2.mac)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                results.add(d);
            }
        }
        return results;
    }

    /**
     * Serializes d into a buffer sized by its struct version and sends it to DISCOVERY_PORT at
     * dest. Rewinding to position 0 while the limit stays at capacity sends the whole struct.
     */
    private static void send_discoveryinfo(DatagramChannel c, Inet4Address dest,
            DiscoveryInfo d) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(DiscoveryInfo.getStructSize(d.structVersion));
        d.writeObject(b);
        b.position(0);
        c.send(b, new InetSocketAddress(dest, DISCOVERY_PORT));
    }

    /**
     * Marks every unit Unavailable, then verifies the chosen ones by broadcast in up to two
     * rounds, each dropping units already verified. In config mode each round first broadcasts an
     * apply-configuration copy of every pending unit, 50 ms apart, then waits 8 seconds before
     * listening. The result is the last round's handleVerifyResult over all chosen units.
     */
    private static boolean verify_cu_by_broadcast(List<DiscoveryInfo> cus,
            boolean applyconfig) throws InterruptedException, IOException {
        boolean result = false;
        List<DiscoveryInfo> tempcus = new ArrayList<>();
        for (DiscoveryInfo d : cus) {
            // use cu in case we do not apply config data (discovery only)
            // or use cu if apply is true and the cu is workable

            if (!applyconfig || (applyconfig && d.flagNetState != DiscoveryInfo.NetState.Unavailable)) {
                tempcus.add(d);
            }
            // mark as unavailable until verified

            d.flagNetState = DiscoveryInfo.NetState.Unavailable;
        }
        // Nothing to probe counts as success.
        if (tempcus.isEmpty()) {
            return true;
        }
        List<UDPChannelSendList> channelsendlists = null;
        try {
            // create broadcast channel for each broadcast interface
            channelsendlists = create_broadcastchannel_sendlists(tempcus);
            // At most two rounds; the loop also stops once every unit is verified and all send
            // lists are gone.
            for (int attempts = 2; attempts > 0 && channelsendlists.size() > 0; attempts--) {
                if (applyconfig) {
                    for (UDPChannelSendList binding : channelsendlists) {
                        for (DiscoveryInfo d : binding.discoveryInfos) {
                            // short delay between consecutive sends
                            DiscoveryInfo workerCopy = (DiscoveryInfo) d.clone();
                            // Only the clone carries type 2, so the unit itself keeps its own
                            // type.
                            workerCopy.type = 2; //IsApplyConfigurationMessage;
                            Thread.sleep(50);
                            send_discoveryinfo(binding.channel, NetworkUtils.getGlobalBroadcastAddress(),
                                    workerCopy);
                        }
                    }
                    // Waits 8 seconds after the configuration sends before rediscovering.
                    Thread.sleep(8000);
                }
                List<DiscoveryInfo> results = VerifyCuHelper.runDiscovery(
                        channelsendlists, true/*broadcast*/);
                List<DiscoveryInfo> oklist = new ArrayList<>();
                result = VerifyCuHelper.handleVerifyResult(results, oklist, tempcus,
                        applyconfig, true/*broadcast*/);
                for (DiscoveryInfo d : oklist) {
                    // remove verified cus from the send lists
                    for (UDPChannelSendList binding : channelsendlists) {
                        // oklist holds the same objects as the send lists, so equals-based removal
                        // finds them.
                        binding.discoveryInfos.remove(d);
                    }
                }
                // remove empty sendlists
                for (int i = channelsendlists.size() - 1; i >= 0; i--) {
                    if (channelsendlists.get(i).discoveryInfos.isEmpty()) {
                        channelsendlists.remove(i);
                    }
                }
            }

        } finally {
            if (channelsendlists != null) {
                close_sendlist(channelsendlists);
            }
        }
        return result;
    }

    /**
     * Marks all units Unavailable, opens a diagnostics connection to each unit's IP and matches
     * replies back by IP in non-config mode, so a unit that replies becomes Available with its
     * reported node, product type and MAC. Blocks the calling thread until every connection has
     * ended.
     */
    private static boolean verify_cu_by_directed(List<DiscoveryInfo> cus) throws InterruptedException, IOException {
        for (DiscoveryInfo d : cus) {
            d.flagNetState = DiscoveryInfo.NetState.Unavailable;
        }
        List<Inet4Address> sendlist = new ArrayList<>();
        for (DiscoveryInfo d : cus) {
            sendlist.add(d.getIp());
        }
        List<DiscoveryInfo> results = new ArrayList<>();
        DirectedVerifyTask t = new DirectedVerifyTask(sendlist, results);
        t.run();
        List<DiscoveryInfo> oklistdummy = new ArrayList<>();
        return VerifyCuHelper.handleVerifyResult(results, oklistdummy, cus,
                false/*config*/, false/*directed*/);
    }

    /**
     * Picking a unit moves it from detected to candidate by removing the detected entry with the
     * same MAC; a candidate already present by equals is ignored.
     */
    public void addCuCandidate(DiscoveryInfo candidate) {
        synchronized (this.detectedCus) {
            if (this.candidateCus.indexOf(candidate) == -1) {
                this.candidateCus.add(candidate);
                DiscoveryInfo obj = findDiscoveryInfoByMAC(this.detectedCus,
                        candidate.mac);
                if (obj != null) {
                    this.detectedCus.remove(obj);
                }
            }
        }
    }

    @Override
    public void addDiscoveryListener(DiscoveryListener l) {
        this.eventListeners.add(DiscoveryListener.class, l);
    }

    /**
     * Check if name is in use
     *
     * @param name - name to match
     * @param excluded - matching DiscoveryInfo will be ignored
     *
     * @return true if name is already in use
     */
    public boolean checkNameInUse(String name, DiscoveryInfo excluded) {
        DiscoveryInfo candidate = find_discoveryinfo_by_name(this.installedCus,
                name);
        DiscoveryInfo installed = find_discoveryinfo_by_name(this.candidateCus,
                name);
        // Each list must be free of the name or hold it only in excluded; each lookup stops at its
        // first match.
        if ((candidate == null || candidate == excluded) && (installed == null || installed == excluded)) {
            return false;
        }
        return true;
    }

    /**
     * check if address is in use
     *
     * @param nodeaddr - address to match
     * @param excluded - matching DiscoveryInfo will be ignored
     *
     * @return true if address is already in use
     */
    public boolean checkNodeAddressInUse(int nodeaddr, DiscoveryInfo excluded) {
        // Entries with node -1 are skipped, so asking about -1 always returns false.
        DiscoveryInfo installed = findDiscoveryInfoByNodeAddr(this.installedCus,
                nodeaddr);
        DiscoveryInfo candidate = findDiscoveryInfoByNodeAddr(this.candidateCus,
                nodeaddr);
        if (
                candidate == null && installed == null) {
            return false;
        }
        if (
                (candidate == null || candidate == excluded)
                && (installed == null || installed == excluded)) {
            return false;
        }
        return true;
    }

    /**
     * Check if ip address is in use
     *
     * @param a - address to match
     * @param excluded - matching DiscoveryInfo will be ignored
     *
     * @return true if address is already in use
     */
    public boolean checkIpAddrInUse(Inet4Address a, DiscoveryInfo excluded) {
        DiscoveryInfo candidate = find_discoveryinfo_by_ipaddr(this.installedCus,
                a);
        DiscoveryInfo installed = find_discoveryinfo_by_ipaddr(this.candidateCus,
                a);
        if ((candidate == null || candidate == excluded) && (installed == null || installed == excluded)) {
            return false;
        }
        // addresses in different domains do not conflict
        else if (candidate != null && excluded != null && candidate.node / F100_DOMAIN_MAX_DOORS
                != excluded.node / F100_DOMAIN_MAX_DOORS) {
            return false;
        }
        return true;
    }

    @Override
    public List<DiscoveryInfo> detectControlUnits(boolean ignoreinstalled) {
        List<DiscoveryInfo> results = new ArrayList<>();
        try {
            List<Inet4Address> broadcastintf = lookup_broadcast_intfaddr();
            if (broadcastintf.size() > 0) {
                List<UDPChannelSendList> sendlists = new ArrayList<>();
                try {
                    for (Inet4Address a : broadcastintf) {
                        sendlists.add(new UDPChannelSendList(allocate_udpchannel(a,
                                true, -1/*select port*/)));
                    }
                    // The TaskControl has empty callbacks and serves only to carry the cancel
                    // flag.
                    this.discoveryTask = new DiscoveryTask(sendlists, true/*broadcast*/, results, new TaskControl() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
                    this.discoveryTask.run();
                    if (ignoreinstalled) {
                        for (int i = results.size() - 1; i >= 0; i--) {
                            // Units reporting themselves installed are removed backward so indexes
                            // stay valid.
                            if (results.get(i).getInstalled()) {
                                results.remove(i);
                            }
                        }
                    }
                    results = remove_duplicates_by_mac(results);
                } finally {
                    close_sendlist(sendlists);
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(SetupServices.class.getName()).log(Level.SEVERE,
                    null, ex);
        }
        return results;
    }

    /**
     * Check if we can configure all available candidates
     *
     * @param allowunavail if true, install phase is allowed even if not all CUs
     * are available
     *
     * @return InstallPhase.config if the node addresses of the candidates are
     * valid and free of conflicts and allowunavail is true or all CU-candidates
     * are available. Else InstallPhase.needsVerify is returned.
     */
    public InstallPhase determineInstallPhase(boolean allowunavail) {
        // validateNodeAddrUse also sets each candidate's conflict and invalid flags, which
        // isCuConfigurable reads afterwards.
        if (validateNodeAddrUse(this.installedCus, candidateCus, getSystem()) != NODE_ADDRESS_USE_OK) {
            return InstallPhase.needsVerify;
        }
        for (DiscoveryInfo d : this.candidateCus) {
            // && binds tighter than ||: Unknown always needs verification, Unavailable only when
            // allowunavail is false.
            if (d.flagNetState == DiscoveryInfo.NetState.Unavailable && !allowunavail
                    || d.flagNetState == DiscoveryInfo.NetState.Unknown) {
                return InstallPhase.needsVerify;
            }
        }
        return InstallPhase.config;
    }

    public List<DiscoveryInfo> getCuCandidates() {
        // A sorted copy, so the live list that a verify or config task walks is not changed.
        List<DiscoveryInfo> results;
        synchronized (this.detectedCus) {
            results = new ArrayList<>(this.candidateCus);
        }
        // Sorting happens after the monitor is released, so the lock covers only the copy.
        results.sort(new DiscoveryInfoNodeAddrComparator());
        return results;
    }

    /**
     *
     * @return none-installed CUs excluding candidates
     */
    public List<DiscoveryInfo> getDetectedCus() {
        // Skips entries whose MAC and valid node together match an installed unit, and returns
        // clones, so callers can edit them without touching detectedCus.
        List<DiscoveryInfo> results = new ArrayList<>();
        synchronized (this.detectedCus) {
            for (DiscoveryInfo info : this.detectedCus) {
                boolean add = true;
                if (SetupServices.isNodeAddrValid(info.node, this.getSystem())
                        && SetupServices.findDiscoveryInfoByIdentity(this.installedCus, info.mac, info.node, this.getSystem()) != null) {
                    add = false;
                }
                if (add) {
                    results.add((DiscoveryInfo) info.clone());
                }
            }
        }
        results.sort(new DiscoveryInfoNodeAddrComparator());
        return results;
    }

    /**
     * True when candidates plus installed units equal the system's node count, 10 for PICO.
     */
    public boolean isMaxCusInstalled() {
        return (this.candidateCus.size() + this.installedCus.size())
                == getSystemMaxNodes(getSystem());
    }

    public static boolean isNodeAddrValid(int nodeaddr, short system) {
        // F100 accepts 0..1499, every other system 0..9.
        return nodeaddr >= 0 && nodeaddr <= getNodeAddrMax(system);
    }

    public static boolean isCcuAddrValid(int nodeaddr) {
        return nodeaddr >= 0 && nodeaddr <= MAX_CCUS;
    }

    public static boolean isTcuAddrValid(int nodeaddr) {
        return nodeaddr >= 0 && nodeaddr <= MAX_CCUS;
    }

    public boolean isDiscoveryRunning() {
        return discoveryRunning;
    }

    /**
     * Set by detectControlUnits and kept afterwards; each run gets a new TaskControl, so a later
     * cancel touches only the last task.
     */
    private volatile DiscoveryTask discoveryTask;

    public void cancelDiscovery() {
        DiscoveryTask task = discoveryTask;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Configurable means verified Available with neither node address flag set by
     * validateNodeAddrUse.
     */
    public static boolean isCuConfigurable(DiscoveryInfo d) {
        return d.flagNetState == DiscoveryInfo.NetState.Available
                && !d.flagNodeAddressConflict
                && !d.flagNodeAddressInvalid;
    }

    public void removeCuCandidate(DiscoveryInfo candidate) {
        synchronized (this.detectedCus) {
            if (this.candidateCus.remove(candidate)) {
                // Only broadcast-found units go back to detectedCus; directed ones are just
                // dropped.
                if (candidate.flagIsBroadcastResponse) {
                    this.detectedCus.add(candidate);
                }
            }
        }
    }

    @Override
    public void removeDiscoveryListener(DiscoveryListener l) {
        this.eventListeners.remove(DiscoveryListener.class, l);
    }

    public static DiscoveryInfo staticRequestDiscoveryInfo(Inet4Address dest) throws IOException {
        // Delegates to the most recently constructed instance.
        return staticThisPointer.requestDiscoveryInfo(dest);
    }

    @Override
    public DiscoveryInfo requestDiscoveryInfo(Inet4Address dest) throws IOException {
        List<Inet4Address> intflist = lookup_intf_for_dest(dest);
        if (intflist.isEmpty()) {
            throw new IOException();
        }
        List<UDPChannelSendList> sendlists = new ArrayList<>();
        try {
            for (Inet4Address intfaddr : intflist) {
                UDPChannelSendList sl = new UDPChannelSendList(allocate_udpchannel(
                        intfaddr,
                        false/*no-broadcast*/,
                        -1/*select port*/));
                sl.receivers.add(dest);
                sendlists.add(sl);
            }
            List<DiscoveryInfo> results = new ArrayList<>();
            final DiscoveryTask workertask = new DiscoveryTask(sendlists, false/*directed*/, results, null);
            workertask.run();
            if (results.isEmpty()) {
                return null;
            } else {
                return results.get(0);
            }
        } finally {
            close_sendlist(sendlists);
        }
    }

    public void setupRunDiscoveryAsync() {
        // Discovery runs on its own thread; listeners learn of start and end through the fired
        // events.
        launch_workerthread(new SetupDetectControlUnits(this.discoveryFilter), "DiscoveryAsync");
    }

    public void setupRunSystemConfigAsync(TaskControl t) {
        launch_workerthread(new TaskControlRunnable(t) {
            @Override
            public void doRun() {
                // Verifies the live candidate list in config mode; the worker clones are copied
                // back into it only when not cancelled.
                verifyControlUnits(candidateCus, true, getTaskControl());
            }

        }, "SystemConfigAsync");
    }

    public void setupRunSystemVerifyAsync(TaskControl t) {
        launch_workerthread(new TaskControlRunnable(t) {
            @Override
            public void doRun() {
                // Verifies candidates without configuration, then checks node addresses against
                // installed units.
                validateSystemConfiguration(installedCus, candidateCus, getTaskControl(), SetupServices.this.getSystem());
            }
        }, "SystemVerifyAsync");
    }

    @Override
    public void setDiscoveryServerPortRange(int start,
            int stop) {
        // stop must exceed start and both ends are inclusive, so 4000..4003 gives four ports; the
        // range is static and shared by all instances.
        if (NetworkUtils.isValidPortNumber(start)
                && NetworkUtils
                .isValidPortNumber(stop) && stop > start) {
            int rangeSize = stop - start + 1;
            int[] range = new int[rangeSize];
            for (int i = 0; i < rangeSize; i++) {
                range[i] = i + start;
            }
            discoveryPortRange = range;
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void setDiscoveryServerPort(int port) {
        // Once set, the port replaces the range for the second wildcard channel in every later
        // discovery.
        if (NetworkUtils.isValidPortNumber(port)) {
            discoveryUserPort = port;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Splits units by how they were found, checks them, clones the DCUs and verifies the broadcast
     * and directed groups on two threads in parallel. Clones are written back into cus by MAC or
     * IP only after both threads finish and the TaskControl is not cancelled, so a cancel leaves
     * cus unchanged. Returns true only when both groups verified; an empty group counts as
     * success.
     */
    public static boolean verifyControlUnits(List<DiscoveryInfo> cus, boolean applyconfig,
            final TaskControl t) {
        if (cus == null) {
            throw new NullPointerException();
        }
        if (cus.isEmpty()) {
            throw new IllegalArgumentException();
        }
        final boolean doconfig = applyconfig;

        List<DiscoveryInfo> broadcastcus = new ArrayList<>();
        List<DiscoveryInfo> directedcus = new ArrayList<>();
        // parameter could be broadcast resp and directed resp
        for (DiscoveryInfo d : cus) {
            if (d.flagIsBroadcastResponse) {
                broadcastcus.add(d);
            } else {
                directedcus.add(d);
            }
        }
        // check broadcastcu for dupes and add worker copies
        final List<DiscoveryInfo> broadcastcusworkercopy = new ArrayList<>();
        for (DiscoveryInfo d : broadcastcus) {
            if (is_nullmac(d.mac)) {
                throw new IllegalArgumentException();
            }
            // The MAC lookup returns the first match, so any later unit with the same MAC fails
            // this identity test and aborts the call.
            if (findDiscoveryInfoByMAC(broadcastcus, d.mac) != d) {
                throw new IllegalArgumentException();
            }

            // Only DCUs are cloned and verified; other units are checked for duplicates and
            // otherwise left alone.
            if (d.isDcu()) {
                DiscoveryInfo workercopy = (DiscoveryInfo) d.clone();
                broadcastcusworkercopy.add(workercopy);
            }
        }
        // check directedcus for dupes and add worker copies
        final List<DiscoveryInfo> directedcusworkercopy = new ArrayList<>();
        for (DiscoveryInfo d : directedcus) {
            // TCUs skip the address check.
            if (!d.isTcu && !NetworkUtils.checkIpAddress(d.getIp(), 2)) {
                throw new IllegalArgumentException();
            }
            // As with MACs, a repeated IP fails the identity test and throws.
            if (find_discoveryinfo_by_ipaddr(directedcus, d.getIp()) != d) {
                throw new IllegalArgumentException();
            }
            if (d.isDcu()) {
                DiscoveryInfo workercopy = (DiscoveryInfo) d.clone();
                directedcusworkercopy.add(workercopy);
            }
        }
        Thread worker = null;
        TaskControlRunnable r = null;
        boolean result = true;
        if (broadcastcusworkercopy.size() > 0) {
            r = new TaskControlRunnable(t) {
                public void doRun() {
                    try {
                        setResult(verify_cu_by_broadcast(broadcastcusworkercopy,
                                doconfig/*configflag*/));
                    } catch (InterruptedException ex) {
                        TaskControl.cancel(getTaskControl());
                    } catch (IOException ex) {
                        Logger.getLogger(SetupServices.class.getName()).log(
                                Level.SEVERE, null, ex);
                    }
                }
            };
            worker = new Thread(r, "Thread-SetupServices 1");
        }
        Thread worker2 = null;
        TaskControlRunnable r2 = null;
        boolean result2 = true;
        if (directedcusworkercopy.size() > 0) {
            r2 = new TaskControlRunnable(t) {

                public void doRun() {
                    try {
                        setResult(verify_cu_by_directed(directedcusworkercopy));
                    } catch (InterruptedException ex) {
                        TaskControl.cancel(getTaskControl());
                    } catch (IOException ex) {
                        Logger.getLogger(SetupServices.class.getName()).log(
                                Level.SEVERE, null, ex);
                    }
                }

            };
            worker2 = new Thread(r2, "Thread-SetupServices 2");
        }
        try {
            // fireStart precedes the worker starts, so onStart fires before either worker reports.
            TaskControl.fireStart(t);
            if (worker != null) {
                worker.start();
            }
            if (worker2 != null) {
                worker2.start();
            }
            if (worker != null) {
                worker.join();
            }
            if (worker2 != null) {
                worker2.join();
            }
            // getResult stays false when a worker caught an IO or interrupt error, so that group
            // counts as failed.
            if (r != null) {
                result = r.getResult();
            }
            if (r2 != null) {
                result2 = r2.getResult();
            }
            // if cancelled, cus keeps its unchanged data
            if (t != null) {
                // Completion is reported before checking cancellation, so onCompleted can still
                // fire for a cancelled run.
                t.fireCompleted();
                if (t.isCancelled()) {
                    return false;
                }
            }
            // copy data from workercopies to cus
            for (DiscoveryInfo workercopy : broadcastcusworkercopy) {
                // Clones carry the same MAC or IP as their source units, so each lookup finds the
                // unit it was cloned from.
                DiscoveryInfo d = SetupServices.findDiscoveryInfoByMAC(cus, workercopy.mac);
                workercopy.assignTo(d);
            }
            for (DiscoveryInfo workercopy : directedcusworkercopy) {
                DiscoveryInfo d = find_discoveryinfo_by_ipaddr(cus, workercopy.getIp());
                workercopy.assignTo(d);
            }
        } catch (InterruptedException ex) {
            TaskControl.cancel(t);
            return false;
        }
        return result && result2;
    }

// call verifyControlUnits() before
    public static int validateAvailibility(List<DiscoveryInfo> candidatecus) {
        // Counts units not Available, including Unknown ones; 0 means all are available.
        int unavailcount = 0;
        for (DiscoveryInfo d : candidatecus) {
            if (d.flagNetState != DiscoveryInfo.NetState.Available) {
                unavailcount++;
            }
        }
        return unavailcount;
    }

    public int validateAvailability() {
        return validateAvailibility(this.candidateCus);
    }

    /**
     * Bit flags combined with OR: 3 means both invalid and conflicting addresses were found.
     */
    public static int NODE_ADDRESS_USE_OK = 0;
    public static int NODE_ADDRESS_USE_HAS_INVALID = 1;
    public static int NODE_ADDRESS_USE_HAS_CONFLICTS = 2;

// call verifyControlUnits() before
    public static int validateNodeAddrUse(List<DiscoveryInfo> candidatecus, short system) {
        // Checks candidates among themselves only, with no installed list.
        return validateNodeAddrUse(null, candidatecus, system);
    }

    /**
     * Clears and recomputes both flags on every candidate: node -1 is flagged invalid but never
     * conflicts, each pair of candidates with equal nodes flags both, and a candidate sharing a
     * node with any installed unit is flagged. On PICO, candidates at 3, 3 and 12 flag both 3s as
     * conflicting and 12 as invalid, returning 3.
     */
    private static int validateNodeAddrUse(List<DiscoveryInfo> installedcus, List<DiscoveryInfo> candidatecus, short system) {
        int result = NODE_ADDRESS_USE_OK;
        for (DiscoveryInfo d : candidatecus) {
            d.flagNodeAddressConflict = false;
            d.flagNodeAddressInvalid = false;
        }
        for (DiscoveryInfo d : candidatecus) {
            boolean isValid = SetupServices.isNodeAddrValid(d.node, system);
            d.flagNodeAddressInvalid = !isValid;
            if (!isValid) {
                result = result | NODE_ADDRESS_USE_HAS_INVALID;
            }
        }
        for (DiscoveryInfo d : candidatecus) {
            if (d.node == -1) {
                continue;
            }
            for (DiscoveryInfo d2 : candidatecus) {
                if (d == d2 || (d2.node == -1)) {
                    continue;
                }
                if (d.node == d2.node) {
                    d.flagNodeAddressConflict = true;
                    d2.flagNodeAddressConflict = true;
                    result = result | NODE_ADDRESS_USE_HAS_CONFLICTS;
                }
            }
        }
        if (installedcus != null && !installedcus.isEmpty()) {
            for (DiscoveryInfo di : candidatecus) {
                if (di.node == -1) {
                    continue;
                }
                for (DiscoveryInfo di2 : installedcus) {
                    if (di.node == di2.node) {
                        di.flagNodeAddressConflict = true;
                        result = result | NODE_ADDRESS_USE_HAS_CONFLICTS;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Resets every candidate to Unavailable with cleared flags, verifies all without applying
     * configuration, then checks node addresses against installed units. Returns false as soon as
     * verification fails, before any address flags are set.
     */
    public static boolean validateSystemConfiguration(List<DiscoveryInfo> installedcus, List<DiscoveryInfo> candidatecus, TaskControl t, short system) {
        if (candidatecus == null) {
            throw new NullPointerException();
        }
        if (candidatecus.isEmpty()) {
            throw new IllegalArgumentException();
        }
        for (DiscoveryInfo di : candidatecus) {
            di.flagNodeAddressConflict = false;
            di.flagNodeAddressInvalid = false;
            di.flagNetState = DiscoveryInfo.NetState.Unavailable;
        }
        if (
                !verifyControlUnits(candidatecus, false/*config*/, t)) {
            return false;
        }
        return validateNodeAddrUse(installedcus, candidatecus, system) == NODE_ADDRESS_USE_OK;
    }

}
