/*
 * Runs a background receiver that takes device-detected, controller-list and node-online-map
 * messages from its own ServiceProvider. It records the devices these describe in a shared
 * DeviceNodeContainer and reports attachments and online changes to HardwareManager.
 * enableSubscription starts the receiver thread, and disableSubscription interrupts and joins it;
 * the volatile enabled flag is shared with that thread. Handlers lock the device container before
 * reading or changing it. Separate methods post requests that switch hardware events on or off or
 * ask for the controller list.
 */
package pico.services.hardware;

import java.net.Inet4Address;
import java.util.Arrays;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.ControllerListMessage;
import pico.comm.dap.messages.DeviceDetectedMessage;
import pico.comm.dap.messages.DisableHardwareEvents;
import pico.comm.dap.messages.EnableHardwareEvents;
import pico.comm.dap.messages.NodeOnlineMapMessage;
import pico.comm.dap.messages.RequestControllerListMessage;
import pico.comm.dap.messages.ResultMessage;
import pico.db.ClusterController;
import pico.db.DBException;
import pico.db.DBMetrics;
import pico.services.ServiceProvider;
import pico.services.Session;
import pico.types.Capabilities;
import pico.utils.BitHelper;
import pico.utils.PicoException;
import pico.utils.StringHelper;

final class DeviceEventSubscriber {

    private static final Logger LOG = Logger.getLogger(DeviceEventSubscriber.class.getName());
    /**
     * Read by the receiver thread to decide whether a PicoException that ends its loop gets
     * logged.
     */
    private volatile boolean enabled;
    private final ServiceProvider remoteService;
    private final DeviceNodeContainer deviceMap;
    private Thread receiverThread;
    private final HardwareManager hwMgr;
    private static final int TIMEOUT_WAIT_MESSAGE = 1000;  // 1000 ms
    private final Session mSession;

    private class ReceiverRunnable implements Runnable {

        /**
         * Only these message classes are requested from the service provider. ResultMessage is
         * among them but has no handler and falls through to the unhandled-message log.
         */
        @SuppressWarnings("rawtypes")
		private final Class[] EXPECTED_MESSAGES
                = {DeviceDetectedMessage.class,
                    ControllerListMessage.class,
                    NodeOnlineMapMessage.class,
                    ResultMessage.class};

        @Override
        public void run() {
            Message m;

            try {
                // Loops until the thread is interrupted or waitForMessage throws PicoException. A
                // null result after the one-second wait just rechecks the interrupt flag.
                while (!Thread.currentThread().isInterrupted()) {
                    m = (remoteService.waitForMessage(EXPECTED_MESSAGES, TIMEOUT_WAIT_MESSAGE));

                    if (m == null) {
                        continue; // Timeout
                    }

                    if (m instanceof ControllerListMessage) {
                        handleControllerListMessage((ControllerListMessage) m);
                    } else if (m instanceof DeviceDetectedMessage) {
                        handleDeviceDetectedMessage((DeviceDetectedMessage) m);
                    } else if (m instanceof NodeOnlineMapMessage) {
                        handleNodeOnlineMapMessage((NodeOnlineMapMessage) m);
                    } else {
                         if (LOG.isLoggable(Level.INFO)) {
                             LOG.log(Level.INFO, String.format("Received a message (%s) that could not be handled.", m.getClass().getName()));
                         }
                    }
                }
            } catch (PicoException ex) {
                // Logged only while the subscription is still enabled, so an exception raised
                // after disableSubscription has cleared the flag ends the thread quietly.
                if (enabled) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public DeviceEventSubscriber(Session s, DeviceNodeContainer dm, HardwareManager h) {
        this.mSession = s;
        // Each subscriber opens its own ServiceProvider on the session's connection, labelled with
        // this class's name, and finalize closes it.
        remoteService = new ServiceProvider(s.getConnection(), this.getClass().getName());
        deviceMap = dm;
        hwMgr = h;
    }

    @Override
    protected void finalize() throws Throwable {
        if (remoteService != null) {
            remoteService.close();
        }

        super.finalize();
    }

    /**
     * Determines if device is a TCU from device detected message fields
     */
    private static boolean is_tcu(DeviceDetectedMessage m) {
        // Requires a type name of exactly four characters starting with c2 in any case, plus the
        // info-terminal capability. A three- or five-character name fails even with that
        // capability.
        return m.typeName.length() == 4 &&
               m.typeName.toLowerCase().startsWith("c2") &&
               m.capabilities != null &&
               Capabilities.checkCapability(m.capabilities,
               Capabilities.INFOTERMINALCAPABILITY);
    }

    private void handleDeviceDetectedMessage(DeviceDetectedMessage m) {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, String.format("Detect device: %s nodeaddr %s", StringHelper.byteArrayToHexString(m.serial), m.nodeAddr));
        }

        ControllerAddress src = m.getHeader().getSourceControllerAddress();
        NodeAddress a = m.nodeAddr;

        // Nodes with domain address 127 are reported straight to the hardware manager and are
        // never stored in the container. A TCU among them gets an empty NodeAddress and takes its
        // TCU address from the local DCU part.
        if (a.getDomainAddr() == 127) {
            DeviceNode n = new DeviceNode(m, 127);

            if (is_tcu(m)) {
                n.nodeAddress = new NodeAddress();
                n.tcuAddr = a.getLocalDcuAddr();
            }

            hwMgr.fireDeviceAttached(n, src);
            return;
        }

        // Synchronize!
        synchronized (deviceMap) {
            if (deviceMap == null) {
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, String.format("Could not find a domain container for detected device %s", a.toString()));
                }
                return;
            }

            // Special case: register detected TCUs
            if (is_tcu(m)) {
                // A detected TCU is stored under its TCU address and reported, skipping the map
                // lookup below.
                DeviceNode n = new DeviceNode(m, -1);
                n.nodeAddress = new NodeAddress();
                n.tcuAddr = a.getLocalDcuAddr();
                // A detected TCU is registered as online
                n.setOnline(true);
                deviceMap.putTcuDeviceNode(n.tcuAddr, n);
                hwMgr.fireDeviceAttached(n, src);
                return;
            }

            // ignore DeviceDetectedMessages from previously installed controllers.
            if (a.isDcuAddr() || (a.isDoorTerminalAddr())) {
                // A DCU or door terminal already installed with this serial ends processing here.
                DeviceNode n = deviceMap.getDcuDeviceNode(m.serial);

                if (n != null && n.installState == DeviceNode.InstallState.Installed) {
                    return;
                }
            }

            // Lookup device node in device map
            Inet4Address ip = m.getEthLanIp();
            // Matches an existing node by address, Ethernet IP and serial.
            DeviceNode n = HardwareHelper.lookupDevice(deviceMap, a, ip, m.serial);

            if (LOG.isLoggable(Level.INFO)) {
                if (n != null) {
                    LOG.log(Level.INFO, String.format("Found device '%s' in map (%s), caps: %s", n.typeName, n.installState, StringHelper.byteArrayToHexString(n.attachedSerial)));
                } else if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "Did not find device '" + m.typeName + "' in map, caps: " + StringHelper.byteArrayToHexString(m.serial));
                }
            }

            // Device already known in the map
            if (n != null) {
                if (n.installState == DeviceNode.InstallState.Attached) {
                    // Known but not installed: report it as attached again
                    hwMgr.fireDeviceAttached(n, src);
                } else if (n.installState == DeviceNode.InstallState.Installed) {
                    // Installed device: nothing is done, whether the serial matches or not
                    if (!Arrays.equals(n.attachedSerial, m.serial)) {
                    } else {
                        // same device reinserted. Fine, do nothing.
                    }
                }

                return;
            }

            // Unknown devices are added by kind: a CCU under its CCU address, a DCU under its DCU
            // address, IP and serial, and a module or terminal as a sub-node of an online DCU with
            // the matching DCU address. Any other address kind is dropped.
            if (a.isCcuAddr()) {
                n = new DeviceNode(m, -1);
                deviceMap.putCcuDeviceNode(a.getCcuAddr(), n);
                hwMgr.fireDeviceAttached(n, src);
            } else if (a.isDcuAddr()) {
                // A DCU reporting IP 0 is logged and dropped without being stored or reported.
                if (m.ethLanIp == 0) {
                    LOG.log(Level.INFO, String.format("Illegal ip for serial: %s", StringHelper.byteArrayToHexString(m.serial)));
                    return;
                }

                n = new DeviceNode(m, a.getDomainAddr());

                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, String.format("Detect serial: %s", StringHelper.byteArrayToHexString(n.attachedSerial)));
                }

                deviceMap.putDcuDeviceNode(a.getDcuAddr(), m.getEthLanIp(), m.serial, n);
                hwMgr.fireDeviceAttached(n, src);
            } else if (a.isModuleAddr() || a.isTerminalAddr()) {
                // Without an online DCU at that address, the module or terminal is dropped
                // silently.
                DeviceNode dcu = deviceMap.getFirstOnlineDcuDeviceNode(a.getDcuAddr());

                if (dcu != null) {
                    n = new DeviceNode(m, -1);
                    DeviceNode dinmap = dcu.getSubNode(a);  // See if we have an installed device with this nodeaddress

                    if (dinmap != null) {
                        // Transfer image and state from previous device so handlers that want
                        // to access previous values when dealing with the replacing event
                        // can do so.
                        n.replacee = dinmap;
                        n.installState = DeviceNode.InstallState.Replacing;
                    }

                    // The sub-node is stored after being marked Replacing, so listeners fired next
                    // already see its replacee.
                    dcu.putSubNode(n);
                    hwMgr.fireDeviceAttached(n, src);
                }
            }
        }
    }

    private void handleControllerListMessage(ControllerListMessage m) {
        ControllerAddress src = m.getHeader().getSourceControllerAddress();
        int domain = -1;

        // Source must be a domain master or a CCU; for a CCU the domain
        // is taken from its cluster controller record.
        if (src.isDomainMaster()) {
            domain = src.getDomainAddress();
        } else if (src.isCcuAddress()) {
            try {
                ClusterController c = mSession.getDataServices().clusterControllerGet(src.getLocalControllerId());
                domain = c.getDomainId();
            } catch (DBException ex) {
                Logger.getLogger(DeviceEventSubscriber.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
        } else {
            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.INFO, String.format("Not a CCU %s", src.toString()));
            }
            return;
        }

        // Synchronized!
        synchronized (deviceMap) {
            DBMetrics metrics = mSession.getDataServices().getMetrics();
            BitSet onlineset = BitHelper.getBitSetFromArray(m.onlineMap);
            // Sized for every door in the system, since the per-domain bits are shifted into
            // system-wide positions below.
            BitSet newset = new BitSet(metrics.MAX_DOORS_PER_DOMAIN * metrics.MAX_DOMAINS_PER_SYSTEM);

            // Each set bit i moves to i + domain × MAX_DOORS_PER_DOMAIN. For example, bit 3 in
            // domain 2 becomes 3 + 2 × MAX_DOORS_PER_DOMAIN, and the result is compared against
            // the DCU nodes.
            for (int i = onlineset.nextSetBit(0); i >= 0; i = onlineset.nextSetBit(i + 1)) {
                newset.set(i + (domain * metrics.MAX_DOORS_PER_DOMAIN));
            }

            hwMgr.checkOnlineStateChange(domain, newset, deviceMap.getDcuDeviceNodes());
        }
    }

    private void handleNodeOnlineMapMessage(NodeOnlineMapMessage m) {
        // Determine domain
        int domain = -1;
        // The domain is resolved from the source only for DCU-type maps. For any other node type
        // it stays -1.
        NodeOnlineMapMessage.NodeType t = m.getNodeType();

        if (t == NodeOnlineMapMessage.NodeType.dcu) {
            ControllerAddress s = m.getHeader().getSourceControllerAddress();

            if (s.isDomainMaster()) {
                domain = s.getDomainAddress();
            } else if (s.isCcuAddress()) {
                try {
                    ClusterController c = mSession.getDataServices().clusterControllerGet(s.getLocalControllerId());
                    domain = c.getDomainId();
                } catch (DBException ex) {
                    Logger.getLogger(DeviceEventSubscriber.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            } else {
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, String.format("Not a CCU %s", s.toString()));
                }
                return;
            }
        }

        // Synchronized!
        synchronized (deviceMap) {
            BitSet onlineset = BitHelper.getBitSetFromArray(m.onlineMap);
            // Unlike the controller list, the bits are passed as received and compared against the
            // CCU nodes.
            hwMgr.checkOnlineStateChange(domain, onlineset, deviceMap.getCcuDeviceNodes());
        }
    }

    /**
     * Clears enabled before interrupting, so the receiver's closing exception is not logged, then
     * waits for the thread to finish. If the caller is interrupted during the join, receiverThread
     * is kept and the caller's interrupt flag is restored.
     */
    public void disableSubscription() {
        if (enabled) {
            enabled = false;

            // Stop the receiver thread.
            if ((receiverThread != null) && (receiverThread.isAlive())) {
                receiverThread.interrupt();

                try {
                    receiverThread.join();
                    receiverThread = null;
                } catch (InterruptedException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Each enable starts a fresh thread, and enabled is set only after start. A second call is
     * ignored only once an earlier one has set the flag.
     */
    public void enableSubscription() {
        if (!enabled) {
            // Start the receiver thread.
            receiverThread = new Thread(new ReceiverRunnable());
            receiverThread.setName("Thread DeviceEventSubscriber - receiver");
            receiverThread.start();

            enabled = true;
        }
    }

    /**
     * Post failures are logged, and the caller is not told.
     */
    public void enableHardwareEvents() {
        try {
            remoteService.postMessage(new EnableHardwareEvents(
                    remoteService.getConnection().getSystemContext(),
                    remoteService.getConnection().getConnectionEndPointAddress()));
        } catch (PicoException e) {
            LOG.log(Level.SEVERE, "Could not enable hardware events", e);
        }
    }

    /**
     * Same pattern as enableHardwareEvents with the disable message. Failures are logged and not
     * thrown.
     */
    public void disableHardwareEvents() {
        try {
            remoteService.postMessage(new DisableHardwareEvents(
                    remoteService.getConnection().getSystemContext(),
                    remoteService.getConnection().getConnectionEndPointAddress()));
        } catch (PicoException e) {
            LOG.log(Level.SEVERE, "Could not disable hardware events", e);
        }

    }

    /**
     * Post failures are passed on to the caller.
     */
    public void enableControllerList() throws PicoException {
        try {
            // The request carries no system context or endpoint address, unlike the hardware event
            // messages.
            remoteService.postMessage(new RequestControllerListMessage());
        } catch (PicoException e) {
            throw e;
        }
    }
}
