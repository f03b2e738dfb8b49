package pico.services.hardware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import pico.comm.dap.ControllerAddress;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.SubAddress;
import pico.comm.dap.messages.ControllerListMessage;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.dap.messages.DeviceNodeListMessage;
import pico.comm.dap.messages.DiagnosticsMessage;
import pico.comm.dap.messages.RequestControllerListMessage;
import pico.comm.dap.messages.RequestDeviceNodeInfoMessage;
import pico.comm.dap.messages.RequestDeviceNodeListMessage;
import pico.comm.dap.messages.RequestDiagnosticsMessage;
import pico.comm.discovery.DiscoveryInfo;
import pico.comm.discovery.SetupServices;
import pico.db.ClusterController;
import pico.db.ClusterControllerInfo;
import pico.db.DBException;
import pico.db.DBObject;
import pico.db.DbModule;
import pico.db.Door;
import pico.db.DoorInfo;
import pico.db.SubTerminal;
import pico.services.DataServices;
import pico.services.ServiceProvider;
import pico.services.Session;
import pico.services.SessionContextedService;
import pico.services.hardware.DeviceNode.InstallState;
import pico.types.Capabilities;
import pico.utils.BitHelper;
import javax.swing.event.EventListenerList;
import pico.utils.FlagsHelper;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.utils.StringHelper;

public class HardwareManagerPico extends SessionContextedService implements HardwareManager {

    private static final Logger LOG = Logger.getLogger(HardwareManagerPico.class.getName());

    /**
     * ==========================================================================
     * INITIALIZED IN CONSTRUCTOR
     * ==========================================================================
     */
    // Configuration manager instance.
    private final HardwareConfiguration hwConf;

    // Listeners established on the hardware manager external to DeviceListener instances.
    private final EventListenerList eventListeners = new EventListenerList();

    /**
     * ================================================================
     * CAN CHANGE/CLEANUP AT RUNTIME
     * ================================================================
     */
    private Timer discoveryTimer;
    private Timer dnTrackerTimer;
    /**
     * Guards discoveryInProgress only.
     */
    private final Object lock = new Object();
    private boolean discoveryInProgress;
    private transient boolean autoDiscoveryEnabled = true;

    /**
     * Registered device listeners.
     */
    private final List<DeviceListener> deviceListeners = Collections.synchronizedList(new ArrayList<>(1));

    private DeviceNodeTracker dnTracker;

    // DB installation entry lock.
    private final ReentrantLock installLock = new ReentrantLock();

    // ExtendedPersons module fast-lookup cache..
    private Boolean extendedPersons;

    /**
     * Bit 1 means the discovery timer is running and bit 2 the tracker timer. Changed only in the
     * synchronized enable() and disable().
     */
    private volatile int enabledServices = 0;

    // Timer intervals in milliseconds.
    private static final int INTERVAL_DISCOVERY = 60000;
    /**
     * With these values at most about one timer run in six is a full run.
     */
    private static final int INTERVAL_DEVICETRACKER = 10000;
    private static final int INTERVAL_FULLRUN = 60000;

    /**
     * Internal implementation of an on-line state checker.
     *
     * @param domain
     * @param onlineset
     * @param ns
     */
    @Override
    public void checkOnlineStateChange(int domain, BitSet onlineset, Collection<DeviceNode> ns) {
        Map<NodeAddress, Boolean> changedstates = HardwareHelper.getChangedStates(domain, onlineset, ns);

        // Online-state listeners are notified only when at least one state changed, on a separate
        // thread.
        if (!changedstates.isEmpty()) {
            fireOnlineStateChanged(changedstates, null);
        }
    }

    @Override
    public void updateOnlineState() {
    }

    @Override
    public DeviceNodeInfoMessage getDeviceNodeInfoMessage(NodeAddress a) throws PicoException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Holds two device maps. privateDeviceMap is changed by scans and installs; publicDeviceMap is
     * replaced by a clone of it for readers. The lock order is privateDeviceMap before
     * publicDeviceMap, as in initData() and run(). Readers lock only publicDeviceMap, so they wait
     * at most for the copy step, not for a whole scan.
     */
    private class DeviceNodeTracker {

        /**
         * Domain null constant.
         */
        private static final int DOMAIN_NULL = 0;

        /**
         * Helper service provider.
         */
        private final ServiceProvider serviceProvider;

        // Private device map
        private final DeviceNodeContainer privateDeviceMap = new DeviceNodeContainerPico();

        // Public device map
        private final DeviceNodeContainer publicDeviceMap = new DeviceNodeContainerPico();

        /**
         * Set by initData(); while false, run() calls initData() before scanning.
         */
        private boolean hasInitialized;

        /**
         * Tracker execution utility state
         */
        private final Lock runLock;
        private final Condition runCondition;
        /**
         * Guarded by runLock. acquireAndRunTracker() waits on runCondition while this is set.
         */
        private boolean isRunning;
        /**
         * Mode of the previous finished run; RUNMODE_UNDEFINED after a failed root request.
         * acquireAndRunTracker() uses it to skip redundant runs.
         */
        private int lastRunMode;
        private int runMode;
        /**
         * False only while acquireAndRunTracker() drives run(), so the requested mode is kept.
         * True lets run() choose the mode by INTERVAL_FULLRUN.
         */
        private boolean internalContext = true;
        private Date lastFullModeDT = null;

        /**
         * The current state of the root nodes (DCU/CCU) which is kept and made
         * available separately from the combined submitted updates to device
         * node listeners.
         */
        private final Object currentRootOnlineMapLock = new Object();
        /**
         * Replaced as a whole under currentRootOnlineMapLock, and only after a successful root
         * request.
         */
        private Map<Integer, Boolean> currentRootOnlineMap;

        /**
         * Tracker run modes
         */
        private static final int RUNMODE_UNDEFINED = 0;
        /**
         * A full run checks root online state first and then inventories the device nodes, so it
         * also covers RUNMODE_CHECKROOTONLINESTATE.
         */
        private static final int RUNMODE_FULL = 1;
        private static final int RUNMODE_CHECKROOTONLINESTATE = 2;

        /**
         * Constructor.
         */
        public DeviceNodeTracker() {
            // The tracker has its own ServiceProvider on the session connection, separate from the
            // per-call providers in getDeviceNode() and getNodeDiagnostics(). It is closed when the
            // manager is closed, or in finalize().
            serviceProvider = new ServiceProvider(getSession().getConnection());
            runLock = new ReentrantLock();
            runCondition = runLock.newCondition();
        }

        /**
         * Finalizer.
         *
         * @throws Throwable
         */
        @Override
        protected void finalize() throws Throwable {
            serviceProvider.close();

            super.finalize();
        }

        /**
         * Collect the list of device nodes connected to each root node in the
         * system.
         *
         * @param onlineset The online/offline state of the root nodes.
         * @return Map of controller id to the mask of its connected device nodes.
         * @throws pico.utils.PicoException
         */
        private Map<Integer, Integer> getRootNodeDeviceNodeList(BitSet onlineset) throws PicoException {
            final Map<Integer, Integer> result = new HashMap<>();

            // Request the device node list from every online root node, then
            // collect the responses into the map keyed by controller id.
            for (int n = 0; n < SetupServices.getSystemMaxNodes(getSystem()); n++) {
                if (onlineset.get(n)) {
                    RequestDeviceNodeListMessage m = new RequestDeviceNodeListMessage();
                    // Root node index n is split into the controller address (n / 50, n % 50); for
                    // example n = 73 gives (1, 23).
                    m.getHeader().setDestControllerAddress(new ControllerAddress(n / 50, n % 50));
                    serviceProvider.postMessage(m);
                }
            }

            // Copy the onlineset as the resolve time is progressive..
            BitSet onlinesetcopy = (BitSet) onlineset.clone();

            Class[] expectedmsgs = new Class[]{DeviceNodeListMessage.class};

            // onlinesetcopy holds the root nodes still to answer. The loop ends when every online
            // root has answered or when a 9000 ms wait yields nothing. After such a timeout, later
            // replies are not waited for, and silent roots are simply missing from the result.
            while (onlinesetcopy.cardinality() != 0) {
                DeviceNodeListMessage m = (DeviceNodeListMessage) serviceProvider.waitForMessage(expectedmsgs, 9000);
                if (m == null) {
                    break;
                }

                int cid = m.getHeader().getLocalSourceControllerId();
                // Replies whose source controller id is outside 0..getNodeAddrMax are ignored. An
                // in-range reply from a root that was not asked is still stored, and a second
                // reply from the same root replaces the first.
                if (cid < 0 || cid > SetupServices.getNodeAddrMax(getSystem())) {
                    continue;
                }

                onlinesetcopy.clear(cid);
                result.put(cid, m.deviceNodeMap);
            }

            return result;
        }

        /**
         * Inventories the specified device nodes on the system.
         *
         * @param controllerdevicenodes Map of controller id to the mask of its
         * device nodes to collect.
         *
         * @return A map of DeviceNode instances containing gathered attributes.
         * The map key is the controller id.
         *
         * @throws PicoException
         */
        private Map<Integer, DeviceNode> collectDeviceNodeInfo(Map<Integer, Integer> controllerdevicenodes)
                throws PicoException {

            Map<Integer, DeviceNode> result = new HashMap<>();

            // sendmap holds, per controller id, the flags of the sub addresses still awaiting a
            // DeviceNodeInfoMessage. For a controller asked for sub addresses a and b it starts as
            // addressToFlag(a) | addressToFlag(b).
            Map<Integer, Integer> sendmap = new HashMap<>();
            List<RequestDeviceNodeInfoMessage> rs = new ArrayList<>();

            controllerdevicenodes.entrySet().forEach((e) -> {
                int controllerid1 = e.getKey();
                int submask = e.getValue();
                SubAddress.addressesInMask(submask).forEach((a) -> {
                    rs.add(new RequestDeviceNodeInfoMessage(new NodeAddress(0, controllerid1, a)));
                    if (!sendmap.containsKey(controllerid1)) {
                        sendmap.put(controllerid1, SubAddress.addressToFlag(a));
                    } else {
                        sendmap.put(controllerid1, sendmap.get(controllerid1) | SubAddress.addressToFlag(a));
                    }
                });
            });

            // All requests are posted before the first wait, so controllers can answer in
            // parallel. The 15000 ms timeout below applies to each wait for the next reply, not to
            // each request.
            for (RequestDeviceNodeInfoMessage r : rs) {
                serviceProvider.postMessage(r);
            }

            Class[] expectedmsgs = new Class[]{DeviceNodeInfoMessage.class};

            // Specified to wait sufficiently for all devices to get a fair chance at responding.
            // Furthermore, it may be that no devices are actually connected and thus no modules.
            // It has to be possible to identify such cases.
            while (!sendmap.isEmpty()) {
                DeviceNodeInfoMessage resp = (DeviceNodeInfoMessage) serviceProvider.waitForMessage(expectedmsgs, 15000);
                if (resp == null) {
                    break;
                }

                DeviceNode n = new DeviceNode(resp);

                int controllerid = resp.getHeader().getLocalSourceControllerId();

                // The result is keyed by controller id, one root per controller. A sub node reply
                // is kept only if its root's reply arrived earlier. Sub replies arriving before
                // the root's are dropped, but their flag is still cleared from sendmap below.
                if (resp.isDcu()) {
                    // If device node is a root node, store it, and continue. Update message map.
                    result.put(controllerid, n);
                } else {
                    // If a  sub device address according to the message then
                    // add it to the root element map parent. If the root element
                    // was not detected, the sub device node sending is simply skipped.
                    DeviceNode cdn = result.get(controllerid);
                    if (cdn != null) {
                        cdn.putSubNode(n);
                    }
                }

                // Clear the responded sub address from the send map.
                Integer subnode = sendmap.get(controllerid);
                // A controller leaves sendmap once its mask reaches 0, and the loop ends when none
                // is left. Replies from controllers not in sendmap leave it unchanged.
                if (subnode != null) {
                    sendmap.put(controllerid, FlagsHelper.resetFlag(subnode, SubAddress.addressToFlag(resp.subAddress)));
                    if (sendmap.get(controllerid) == 0) {
                        sendmap.remove(controllerid);
                    }
                }
            }

            return result;
        }

        /**
         * Retrieves the DCU device nodes of the private device map.
         *
         * @return Collection of DeviceNode instances.
         */
        private Collection<DeviceNode> getPicoPrivateDCUDeviceNodes() {
            return privateDeviceMap.getDcuDeviceNodes();
        }

        /**
         * Retrieves the DCU device nodes of the public device map.
         *
         * @return Collection of DeviceNode instances.
         */
        private Collection<DeviceNode> getPicoPublicDCUDeviceNodes() {
            return publicDeviceMap.getDcuDeviceNodes();
        }

        /**
         * Initializing state data.
         *
         * @throws PicoException Internal services error
         */
        private void initData() throws PicoException {
            // Builds the private map from the database, then replaces the public map with a clone
            // of it. The private lock is held across both steps, in the same private-then-public
            // order as run().
            synchronized (privateDeviceMap) {
                initAndPopulatePrivateDeviceMap();

                DeviceNodeContainer cloneprivate = HardwareHelper.cloneDeviceMap(privateDeviceMap);
                synchronized (publicDeviceMap) {
                    publicDeviceMap.clear();
                    publicDeviceMap.putAll(cloneprivate);
                }

                hasInitialized = true;
            }
        }

        /**
         * Compares with the session cLevel, which is also the value given to nodes loaded from the
         * database.
         */
        private boolean hasClevelevelMismatch(DeviceNode n) {
            return n.cLevel != getSession().getClevel();
        }

        /**
         * Initializes and populates the private device map from database
         * content.
         */
        private void initAndPopulatePrivateDeviceMap() throws PicoException {
            HardwareHelper.clearDeviceMap(privateDeviceMap);
            DataServices ds = getSession().getDataServices();
            populateDeviceMapWithDCUAndSubDevices(ds, privateDeviceMap);
        }

        /**
         * Requests the online state of the root nodes.
         *
         * @return a Bitset of the online root nodes of the system, or null if
         * the request failed or timed out.
         */
        public BitSet getRootNodeOnlineState() {
            BitSet onlineset = null;
            try {
                ControllerListMessage m = (ControllerListMessage) serviceProvider.requestResponse(new RequestControllerListMessage(), 15000, new Class[]{ControllerListMessage.class});

                // A null reply (no answer within 15000 ms) and a PicoException both make this
                // method return null, which run() treats as a failed root request.
                if (m == null) {
                    return null;
                }

                onlineset = BitHelper.getBitSetFromArray(m.onlineMap);

                // Set the connection point in system.
                onlineset.set(serviceProvider.getConnection().getConnectionEndPointAddress().getLocalControllerId());
                // onlineset already includes the local connection point controller here. Changes
                // found against the private DCU nodes go to online-state listeners on a separate
                // thread.
                checkOnlineStateChange(DOMAIN_NULL, onlineset, getPicoPrivateDCUDeviceNodes());
            } catch (PicoException ex) {
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, ex.getMessage());
                }
            }

            return onlineset;
        }

        /**
         * Populates the specified device node container with DCU entries and
         * added sub elements therein added if found.
         *
         * @param ds
         * @param dm
         * @throws pico.db.DBException
         */
        private void populateDeviceMapWithDCUAndSubDevices(DataServices ds, DeviceNodeContainer dm) throws DBException {
            // Loop through installed DCUs.
            for (Door d : ds.doorRecordList()) {
                // Construct a device node from the database information.
                int domainaddr = d.getNodeAddress().getDomainAddr();
                DeviceNode n = new DeviceNode(
                        d.getNodeAddress().cloneThis(),
                        InstallState.Installed,
                        d.getCapabilities(),
                        d.getSerialNumber(),
                        getSession().getClevel(),
                        0L,
                        0L,
                        "",
                        d.getName()
                );

                // Fetch the installed modules of the DCU.
                DbModule[] ms = HardwareConfiguration.getModulesForDoor(ds, d);

                // Iterate module addresses and add modules present into parent DCU DE.
                int[] maddrs = SubAddress.moduleAddresses();
                // ms[i] belongs to the slot whose sub address is maddrs[i], so both arrays must
                // keep the same slot order. Empty slots are null and skipped. A module with
                // capability 23 is placed at maddrs[i] - 4.
                for (int i = 0; i < ms.length; i++) {
                    DbModule m = ms[i];
                    if (m == null) {
                        continue;
                    }

                    int sa = maddrs[i];
                    if (Capabilities.hasCapability(m, 23)) {
                        sa -= 4;
                    }

                    NodeAddress maddr = new NodeAddress(domainaddr, d.getNodeAddress().getLocalDcuAddr(), sa);
                    DeviceNode mdn = new DeviceNode(
                            maddr,
                            InstallState.Installed,
                            m.getCapabilities(),
                            m.getSerialNumber(),
                            getSession().getClevel(),
                            0L,
                            0L,
                            "",
                            ""
                    );
                    n.putSubNode(mdn);
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Device (module) %s added as sub device to dcu %s", maddr.toString(), n.nodeAddress.toString()));
                    }
                }

                // Iterate adresses of sub terminals in the system and add as sub device if found.
                int[] subterminaladdress = SubAddress.terminalAddresses();
                for (int i = 0; i < subterminaladdress.length; i++) {
                    if (d.isSubTerminalInstalled(subterminaladdress[i])) {
                        SubTerminal t = d.getSubTerminal(subterminaladdress[i]);
                        NodeAddress terminalNodeAddress = new NodeAddress(domainaddr, d.getNodeAddress().getLocalDcuAddr(), subterminaladdress[i]);
                        DeviceNode tdn = new DeviceNode(
                                terminalNodeAddress,
                                InstallState.Installed,
                                t.getCapabilities(),
                                t.getSerialNumber(),
                                getSession().getClevel(),
                                0L,
                                0L,
                                "",
                                ""
                        );
                        n.putSubNode(tdn);
                        if (LOG.isLoggable(Level.INFO)) {
                            LOG.log(Level.INFO, String.format("Device (terminal) %s added as sub device to dcu %s", terminalNodeAddress.toString(), n.nodeAddress.toString()));
                        }
                    }
                }

                // Add the populated parent DCU device node to the container.
                if (dm != null) {
                    dm.putDcuDeviceNode(d.getNodeAddress().getDcuAddr(), null, null, n);
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Device (DCU) %s added to device map.", n.nodeAddress.toString()));
                    }
                } else {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.WARNING, String.format("Device node container in domain %d for DCU node %d not found. DCU does probably reference a domain that not exist.", d.getNodeAddress().getDomainAddr(), d.getNodeAddress().getLocalDcuAddr()));
                    }
                }
            }
        }

        /**
         * Checks if the specified device node is the door controller connection
         * point in the system.
         *
         * @param n
         * @return
         */
        private boolean isConnectionPointController(DeviceNode n) {
            return getSession().getConnection().getConnectionEndPointAddress().equals(n.nodeAddress.asControllerAddress());
        }

        /**
         * Checks the online state against the detected sub nodes for the
         * sub-device node state. Please note that the method executes with
         * private-device map synchronization as mandatory synchronization
         * requisite.
         *
         * @param collected The collected data.
         */
        private void updateDeviceNodeInfoMap(Map<Integer, DeviceNode> collected) {
            // Update the current state of the device nodes.
            for (DeviceNode detectedroot : collected.values()) {

                // Resolve the root node from the local device map.
                DeviceNode storedroot = HardwareHelper.lookupDcuDevice(privateDeviceMap, detectedroot.nodeAddress);
                // A detected root that the database did not provide is skipped together with its
                // sub nodes. Attached sub devices are therefore only ever added below a known DCU.
                if (storedroot == null) {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Root node %d:%d not found in device map!", detectedroot.nodeAddress.getDcuAddr(), detectedroot.nodeAddress.getAdjustedSubAddr()));
                    }
                    continue;
                }

                // Check for a cLevel mismatch. The connection point controller
                // always takes the cLevel of the session.
                if (hasClevelevelMismatch(detectedroot) || (storedroot.installState == InstallState.ClevelMismatch)) {
                    // The connection point controller is forced to the session cLevel. It can
                    // therefore only return from ClevelMismatch to Installed and is never marked
                    // mismatched here.
                    if (isConnectionPointController(detectedroot)) {
                        detectedroot.cLevel = getSession().getClevel();
                    }

                    // When the detected cLevel differs from the stored one, either restore
                    // the installed state (cLevel matches the session) or mark the mismatch.
                    if (detectedroot.cLevel != storedroot.cLevel) {

                        // Events fire only when the detected cLevel differs from the stored value.
                        // State 1 reports a restored match, state 0 a mismatch.
                        if (detectedroot.cLevel == getSession().getClevel()) {
                            storedroot.installState = InstallState.Installed;
                            fireClevelMismatchState(detectedroot, 1);
                        } else {
                            storedroot.installState = InstallState.ClevelMismatch;
                            fireClevelMismatchState(detectedroot, 0);
                        }
                    }
                } else {
                    // A different device at a known root address is reported once: Installed
                    // becomes Replaced and an attach event fires. A root already Replaced or
                    // Attached fires nothing more.
                    if (!HardwareHelper.isSameDevice(storedroot, detectedroot)) {
                        if (storedroot.installState == InstallState.Installed) {
                            storedroot.installState = InstallState.Replaced;
                            fireDeviceAttached(detectedroot, null);
                        }
                    }
                }

                // Update stored attributes from detected stored ones.
                storedroot.assignAttributes(detectedroot);

                // Check for any sub-node entries. It is typically for DCUs and deeper
                // into the tree hierarchy.
                if (detectedroot.hasSubNodes()) {

                    Iterator<DeviceNode> subitr = detectedroot.getSubNodeIterator();
                    while (subitr.hasNext()) {
                        // Get the detected subnode instance.
                        DeviceNode sub = subitr.next();

                        // Resolve the node in the existing map using it's address.
                        NodeAddress subnodeaddr = sub.nodeAddress;
                        DeviceNode storedsub = HardwareHelper.lookupDcuDevice(privateDeviceMap, subnodeaddr);

                        if (storedsub == null) {
                            // A newly detected sub node is online.
                            sub.setOnline(true);

                            // Set the installation state which will be attached.
                            sub.installState = InstallState.Attached;

                            // Fetch the appropriate root node from the map.
                            storedroot = HardwareHelper.lookupDcuDevice(privateDeviceMap, new NodeAddress(subnodeaddr.getDomainAddr(), subnodeaddr.getLocalDcuAddr()));

                            // Add the sub-node which was detected to the map.
                            storedroot.putSubNode(sub);
                            fireDeviceAttached(sub, null);
                        } else {
                            // The device was detected and it does exist in the map.
                            if (HardwareHelper.isSameDevice(storedsub, sub)) {
                                // Same device - update the stored attributes.
                                storedsub.assignAttributes(sub);
                                // An installed sub node that reappears while offline is set online
                                // with one event. An Attached or Replaced node that is seen again
                                // fires nothing.
                                if (storedsub.installState == InstallState.Installed) {
                                    if (!storedsub.isOnline()) {
                                        // An installed device came back online.
                                        storedsub.setOnline(true);
                                        fireOnlineStateChanged(true, storedsub.nodeAddress, null);
                                    }
                                }
                            } else {
                                // Otherwise it is a different device than previously at the address.
                                // Use the state of the previous device at the address to determine
                                // the events to fire; an installed device is marked as replaced.
                                switch (storedsub.installState) {
                                    // The events depend on the state of the device previously at
                                    // this address. An online attached device is reported detached
                                    // before the new one is reported attached and stays Attached.
                                    // An Installed or Replaced entry becomes Replaced.
                                    case Attached:
                                        if (storedsub.isOnline()) {
                                            fireDeviceDetached(storedsub);
                                        }

                                        fireDeviceAttached(sub, null);
                                        break;

                                    case Replaced:
                                    case Installed:
                                        fireDeviceAttached(sub, null);
                                        storedsub.installState = InstallState.Replaced;
                                        break;

                                    case Undefined:
                                        break;
                                }

                                // Update the in-map version.
                                storedsub.setOnline(true);
                                storedsub.assignAttributes(sub);
                                if (storedsub.installState == InstallState.Undefined) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Update the online state local map instance..
            for (DeviceNode root : getPicoPrivateDCUDeviceNodes()) {
                // Assign the online state of the sub device.
                if (root != null && root.hasSubNodes()) {
                    Iterator<DeviceNode> subitr = root.getSubNodeIterator();

                    // Undetected Attached sub nodes are gathered here and removed only after the
                    // iteration ends. This way the sub node collection is not changed while its
                    // iterator is in use.
                    List<DeviceNode> removedDevices = new ArrayList<>(0);

                    while (subitr.hasNext()) {
                        // Get the sub node instance
                        DeviceNode sub = subitr.next();

                        // Try to resolve the sub from the detected view.
                        DeviceNode detected = HardwareHelper.lookupDcuDevice(collected, sub.nodeAddress);
                        // Only sub nodes missing from collected are handled; detected ones were
                        // updated by the first loop. ClevelMismatch and Undefined entries are left
                        // unchanged.
                        if (detected == null) {
                            switch (sub.installState) {
                                case Attached:
                                    removedDevices.add(sub);
                                    break;

                                case Installed:
                                    // An installed device that was not collected is set
                                    // offline if its root node is online.
                                    if (root.isOnline() && sub.isOnline()) {
                                        // An installed sub node goes offline only while its root
                                        // is online. A root that is offline therefore does not
                                        // also turn each of its sub nodes offline here.
                                        sub.setOnline(false);
                                        fireOnlineStateChanged(false, sub.nodeAddress, null);
                                    }
                                    break;

                                // A Replaced entry whose replacement is no longer seen goes back
                                // to Installed and offline, with a detach event.
                                case Replaced:
                                    // A replacing device that is no longer collected reverts
                                    // to the installed device, which is offline.
                                    sub.installState = InstallState.Installed;
                                    sub.setOnline(false);
                                    fireDeviceDetached(sub);
                                    break;
                            }
                        }
                    }

                    // Remove any device nodes that currently are in the map
                    // which have been removed.
                    removedDevices.forEach((d) -> {
                        root.removeSubNode(d);
                        fireDeviceDetached(d);
                    });
                }
            }
        }

        /**
         * Runs the tracker: checks the online state of the root nodes and, in
         * full mode, inventories the device nodes and updates the device map.
         * Finally the public device map is refreshed from the private one.
         */
        public void run() {
            try {
                // runLock is reentrant. When acquireAndRunTracker() calls run() it already holds
                // the lock and keeps it for the whole scan. A timer run then blocks here until
                // that scan and its finally block are done.
                runLock.lock();
                try {
                    if (isRunning) {
                        return;
                    }

                    isRunning = true;

                    if (!hasInitialized) {
                        initData();

                        if (runMode == RUNMODE_UNDEFINED) {
                            runMode = RUNMODE_CHECKROOTONLINESTATE;
                        }
                    } else {
                        // Timer context: run a full scan once per full-run interval,
                        // otherwise only check the root online states.
                        if (internalContext) {
                            // A timer run is full once at least INTERVAL_FULLRUN has passed since
                            // the last full run. Example: last full run at 0 s, runs at 10 s to 50
                            // s check roots only, and the run at 60 s is full. While
                            // lastFullModeDT is still null the timer-chosen mode is full.
                            if (lastFullModeDT != null && new Date().getTime() - lastFullModeDT.getTime() < INTERVAL_FULLRUN) {
                                runMode = RUNMODE_CHECKROOTONLINESTATE;
                            } else {
                                runMode = RUNMODE_FULL;
                            }
                        }
                    }
                } finally {
                    runLock.unlock();
                }

                // Lock the map for exclusive use while being scanned/used.
                synchronized (privateDeviceMap) {
                    // Execute the on-line state checking for all root nodes.
                    BitSet rootonlineset = getRootNodeOnlineState();
                    // A failed root request downgrades the run to check-only, because the full
                    // scan needs the online set. The previous currentRootOnlineMap is kept.
                    // lastRunMode ends up undefined, so the next acquireAndRunTracker() request is
                    // not skipped.
                    if (rootonlineset == null) {
                        lastRunMode = RUNMODE_UNDEFINED;
                        runMode = RUNMODE_UNDEFINED;
                    } else {
                        synchronized (currentRootOnlineMapLock) {
                            currentRootOnlineMap = HardwareHelper.onlinesetToMap(getPicoPrivateDCUDeviceNodes(), rootonlineset);
                        }
                    }

                    if (runMode == RUNMODE_FULL) {
                        // Runs the tracker with the provided modes.
                        Map<Integer, Integer> rootnodes = this.getRootNodeDeviceNodeList(rootonlineset);
                        Map<Integer, DeviceNode> collected = collectDeviceNodeInfo(rootnodes);
                        updateDeviceNodeInfoMap(collected);
                    }

                    // Copy the private map to hardware manager public copy.
                    DeviceNodeContainer tmpdevmap = HardwareHelper.cloneDeviceMap(privateDeviceMap);
                    // The clone is taken under the private lock only. publicDeviceMap is emptied
                    // and refilled under its own lock, so readers see either the old or the
                    // complete new content.
                    synchronized (publicDeviceMap) {
                        HardwareHelper.clearDeviceMap(publicDeviceMap);
                        HardwareHelper.addDeviceMap(publicDeviceMap, tmpdevmap);
                    }

                }
            } catch (PicoException ex) {
                // PicoException code 7 is not logged; any other code is logged as severe. In every
                // case the finally block clears isRunning.
                if (ex.getErrorCode() != 7) {
                    Logger.getLogger(DeviceNodeTracker.class.getName()).log(Level.SEVERE, null, ex);
                }
            } finally {
                runLock.lock();
                try {
                    isRunning = false;

                    lastRunMode = runMode;
                    // lastFullModeDT advances only for full runs. runMode is reset so the next run
                    // starts from undefined unless a caller sets it.
                    if (lastRunMode == RUNMODE_FULL) {
                        lastFullModeDT = new Date();
                    }

                    runMode = RUNMODE_UNDEFINED;

                    // Wakes one thread waiting in acquireAndRunTracker().
                    runCondition.signal();
                } finally {
                    runLock.unlock();
                }
            }
        }

        /**
         * Adds the specified installed device node to the device map. A
         * replaced DCU takes over the sub nodes of the stored one; a module or
         * terminal is added to or transitioned within its DCU node.
         *
         * @param n DeviceNode to be added.
         * @throws pico.utils.PicoException
         */
        public void addDeviceToDeviceMap(DeviceNode n) throws PicoException {
            // Only privateDeviceMap changes here. getDeviceMap() and getDeviceNodeList(), and
            // therefore the lookups in installDoorController() and unInstallDevice(), see the
            // change only after the next run() or initData() has copied the map.
            synchronized (privateDeviceMap) {
                // The map receives the cloneThis() result, so the states set below land on n2, not
                // on the caller's node. n's install state is read through n2 and must still be
                // Replaced here for a DCU to take over the stored sub nodes.
                DeviceNode n2 = n.cloneThis();

                // Resolve the appropriate domain container from the device map.
                DeviceNodeContainer c = privateDeviceMap;
                if (c == null) {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Unable to add device %s to device map. A domain container could not be resolved.", n.nodeAddress.toString()));
                    }
                    throw new PicoException(861);
                }

                // If the device to install is a dcu controller then try to 
                // resolve the original device node and move existing sub-nodes
                // to the new location from the old.
                if (n2.isCcu()) {
                    // Resolve the CCU device node currently from the map..
                    if (n2.installState == InstallState.Replaced) {
                        DeviceNode storedDeviceNode = c.getCcuDeviceNode(n2.nodeAddress.getCcuAddr());
                        if (storedDeviceNode == null) {
                            if (LOG.isLoggable(Level.INFO)) {
                                LOG.log(Level.INFO, String.format("Could not replace device %s in device map. Device node not found.", n2.nodeAddress.toString()));
                            }
                        }
                    }

                    // Add or replace the device node.
                    c.putCcuDeviceNode(n2.nodeAddress.getCcuAddr(), n2);

                    // Only the connection point controller starts online here.
                    n2.setOnline(isConnectionPointController(n2));
                    n2.installState = InstallState.Installed;

                    // Apply the map attributes.
                    n2.installedCaps = n2.attachedCaps;
                    n2.installedSerial = n2.attachedSerial;
                    fireDeviceInstallStateChange(n2, true);
                } else if (n2.isDcu()) {
                    // Resolve the DCU device node currently from the map..
                    if (n2.installState == InstallState.Replaced) {
                        DeviceNode stored = c.getDcuDeviceNode(n2.nodeAddress.getDcuAddr());
                        if (stored == null) {
                            if (LOG.isLoggable(Level.INFO)) {
                                LOG.log(Level.INFO, String.format("Could not replace device %s in device map. Device node not found.", n2.nodeAddress.toString()));
                            }
                        } else if (stored.hasSubNodes()) {
                            // If the device exists in the map, then move it's subnodes
                            // as evidently a new device has replaced the old and
                            // the sub nodes still reflect the reality on site.
                            n2.putAllSubNodes(stored);
                            // Sub nodes move to n2 before putDcuDeviceNode() below replaces the
                            // stored entry. The stored node is emptied afterwards so the moved sub
                            // nodes are not held by both.
                            stored.clearSubNodes();
                        }
                    }

                    // Add or replace the device node.
                    c.putDcuDeviceNode(n2.nodeAddress.getDcuAddr(), null, null, n2);

                    // Set the online state.
                    n2.setOnline(isConnectionPointController(n2));
                    n2.installState = InstallState.Installed;

                    if (hasClevelevelMismatch(n2)) {
                        n2.cLevel = -1;
                    }

                    // Apply the map attributes.
                    n2.installedCaps = n2.attachedCaps;
                    n2.installedSerial = n2.attachedSerial;
                    fireDeviceInstallStateChange(n2, true);
                } else if (n2.isModule() || n2.isDoorTerminal()) {
                    // Resolve the DCU device node from the device map.
                    DeviceNode dn = c.getDcuDeviceNode(n2.nodeAddress.getDcuAddr());
                    // A module or terminal whose DCU is not in the map is not added, and no event
                    // fires. The caller still completes, so its database changes stay.
                    if (dn == null) {
                        if (LOG.isLoggable(Level.INFO)) {
                            LOG.log(Level.INFO, String.format("Could not add device %s to map, no root device found.", n2.nodeAddress.toString()));
                        }
                        return;
                    }

                    // If parent device node exists then if sub node already exists
                    // and is in attached state at time of install then transition
                    // the node state of the sub node.
                    if (dn.hasSubNodes() && (dn.getSubNode(n2.nodeAddress) != null)) {
                        DeviceNode ninmap = dn.getSubNode(n2.nodeAddress);
                        // An existing sub node is updated in place from n2's attached data.
                        // Attached becomes Installed with one install event. Replaced first
                        // reports the old node uninstalled through a cloneThis() snapshot, then
                        // reports it installed. An existing Installed node is left as it is and
                        // fires nothing.
                        if (ninmap.installState == InstallState.Attached) {
                            ninmap.installState = InstallState.Installed;

                            // Apply the map attributes.
                            ninmap.installedCaps = n2.attachedCaps;
                            ninmap.installedSerial = n2.attachedSerial;

                            fireDeviceInstallStateChange(ninmap, true);
                        } else if (ninmap.installState == InstallState.Replaced) {
                            // Notify the uninstall of the replaced node.
                            fireDeviceInstallStateChange(ninmap.cloneThis(), false);
                            
                            // Transition the new node.
                            ninmap.installState = InstallState.Installed;

                            // Apply the map attributes.
                            ninmap.installedCaps = n2.attachedCaps;
                            ninmap.installedSerial = n2.attachedSerial;

                            fireDeviceInstallStateChange(ninmap, true);
                        }
                    } else {
                        // Add or replace the device node.
                        dn.putSubNode(n2);

                        // Set the online state.
                        n2.setOnline(false);
                        // A newly added sub node starts offline. A later full scan that detects it
                        // as the same device sets it online and fires an online-state event.
                        n2.installState = InstallState.Installed;

                        // Apply the map attributes.
                        n2.installedCaps = n2.attachedCaps;
                        n2.installedSerial = n2.attachedSerial;

                        fireDeviceInstallStateChange(n2, true);
                    }
                }
            }
        }

        /**
         * Removes the specified node address if found from the system device
         * map.
         *
         * @param a
         */
        public void removeDeviceFromDeviceMap(NodeAddress a) {
            DeviceNode n = null;
            synchronized (privateDeviceMap) {
                // Resolve the appropriate domain container from the device map.
                DeviceNodeContainer c = privateDeviceMap;
                if (c != null) {
                    if (a.isCcuAddr()) {
                        n = c.removeCcuDeviceNode(a.getCcuAddr());
                    } else if (a.isDcuAddr()) {
                        n = c.removeDcuDeviceNode(a.getDcuAddr());
                    } else if (a.isModuleAddr() || a.isTerminalAddr()) {
                        // Resolve the DCU device node from the device map.
                        DeviceNode dn = c.getDcuDeviceNode(a.getDcuAddr());
                        if (dn != null && dn.hasSubNodes()) {
                            n = dn.removeSubNode(a);
                        }
                    }

                    // The uninstall event fires only when a node was actually removed; an unknown
                    // address is just logged.
                    if (n != null) {
                        fireDeviceInstallStateChange(n, false);
                    } else if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Could not remove requested device %s from map, as it was not found.", a.toString()));
                    }
                }
            }
        }

        /**
         * An external face method used to communicate the callers of the
         * manager the stored device node state..
         *
         * @return The list of stored device node instances.
         */
        public List<DeviceNode> getDeviceNodeList() {
            synchronized (publicDeviceMap) {
                // Callers receive cloneThis() results, not the public map's own nodes.
                return getPicoPublicDCUDeviceNodes().stream().map(DeviceNode::cloneThis).collect(Collectors.toList());
            }
        }

        /**
         * An external face method used to communicate the caller of the manager
         * the stored device map.
         *
         * @return The locked copy of the stored device map with states.
         */
        public DeviceNodeContainer getDeviceMap() {
            synchronized (publicDeviceMap) {
                return HardwareHelper.cloneDeviceMap(publicDeviceMap);
            }
        }

        /**
         * Retrieves the current online state of the controller nodes.
         *
         * @return Map of the controller node addresses to their online state.
         */
        public Map<NodeAddress, Boolean> getCurrentRootOnlineStateMap() {
            Map<NodeAddress, Boolean> result = new HashMap<>();

            synchronized (currentRootOnlineMapLock) {
                if (currentRootOnlineMap != null) {
                    currentRootOnlineMap.keySet().forEach((a) -> {
                        // Keys are reduced modulo 10 into the session's domain; for example key 13
                        // becomes local address 3.
                        Boolean b = result.put(new NodeAddress(getSession().getDomainAddress(), a % 10), currentRootOnlineMap.get(a));
                    });
                }
            }

            return result;
        }

        /**
         * Runs the tracker in the requested mode on the calling thread; only RUNMODE_FULL and
         * RUNMODE_CHECKROOTONLINESTATE are accepted. Without force the run is skipped when the
         * last finished run already covers the request. A last FULL run covers both modes; a last
         * CHECKROOTONLINESTATE run covers only itself. lastRunMode is also set by timer runs.
         */
        public void acquireAndRunTracker(int reqmode, boolean force) {
            if (reqmode != RUNMODE_FULL && reqmode != RUNMODE_CHECKROOTONLINESTATE) {
                throw new IllegalArgumentException();
            }

            runLock.lock();
            try {
                // Waits until no run is going on, also when another run started after the signal.
                while (isRunning) {
                    runCondition.await();
                }
                
                // Skip the run if the last run already covers the requested mode, unless forced.
                if (force || !((lastRunMode == RUNMODE_FULL && (reqmode == RUNMODE_CHECKROOTONLINESTATE)) || (lastRunMode == reqmode))) {
                    // Runs the tracker with the provided modes.
                    runMode = reqmode;
                    // internalContext false makes run() keep this runMode instead of choosing one
                    // by interval. finally sets it back to true, also when the run is skipped.
                    internalContext = false;
                    run();
                }
            } catch (InterruptedException e) {
                // Interrupted while waiting for a running scan; skip this run.
                Thread.currentThread().interrupt();
            } finally {
                internalContext = true;
                runLock.unlock();
            }
        }
    }

    /**
     * TIMER TASK IMPLEMENTATIONS
     */
    private static class DeviceNodeTrackerTimerTask extends TimerTask {

        /**
         * Reference to device tracker instance.
         */
        private final DeviceNodeTracker tracker;

        /**
         * Constructor
         *
         * @param t
         */
        public DeviceNodeTrackerTimerTask(DeviceNodeTracker t) {
            tracker = t;
        }

        /**
         * Run.
         */
        @Override
        public void run() {
            tracker.run();
        }
    }

    /**
     * Device discovery task implementation.
     */
    private class DiscoveryTask extends TimerTask {

        /**
         * Last scan discovery data.
         */
        private List<DiscoveryInfo> discoveryData = null;

        /**
         * Constructor
         */
        public DiscoveryTask() {
            super();
        }

        /**
         * Fires found new CU event to registered listeners.
         *
         * @param ds
         */
        private void fireFoundNewCUListeners(List<DiscoveryInfo> ds) {
            List<DiscoveryInfo> ccs = new ArrayList<>();
            List<DiscoveryInfo> dcs = new ArrayList<>();

            ds.forEach((d) -> {
                // Units with capability 18 are reported as cluster control units (event 3) and all
                // others as new door control units (event 2). An empty group sends no event.
                if (Capabilities.hasCapability(d.capabilities, 18)) {
                    ccs.add(d);
                } else {
                    dcs.add(d);
                }
            });

            if (!dcs.isEmpty()) {
                notifyListenersFoundNewDCU(dcs);
            }
            if (!ccs.isEmpty()) {
                notifyListenersFoundClusterCU(ccs);
            }
        }

        @Override
        public void run() {
            // With auto discovery off a scheduled run returns at once, while the timer keeps
            // firing every INTERVAL_DISCOVERY.
            if (!autoDiscoveryEnabled) {
                return;
            }
            // Only one discovery task can be running at a time.
            synchronized (lock) {
                // discoveryInProgress, guarded by lock, keeps runs from overlapping. A run that
                // finds it set is dropped, not queued.
                if (discoveryInProgress) {
                    return;
                }
                discoveryInProgress = true;
            }

            try {
                DeviceNodeContainer dnmap = dnTracker.getDeviceMap();

                // Event 0 is sent at the start of every run, and event 1 when detection finds no
                // control units.
                notifyHardwareManagerListeners(0, null);

                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "Running discovery task");
                }
                SetupServices sus = new SetupServices(null, getSystem());

                discoveryData = sus.detectControlUnits(true);
                if (discoveryData.isEmpty()) {
                    notifyHardwareManagerListeners(1, null);
                }

                // Drop the control units already installed at the same node with the same serial.
                List<DiscoveryInfo> dinfos = new ArrayList<>(discoveryData);
                // Iterates a copy because entries are removed from discoveryData. A unit is
                // dropped when the map snapshot taken at the start has a DCU at its node whose
                // installedSerial equals its mac. Units at new nodes or with another serial remain
                // and are reported.
                dinfos.forEach((di) -> {
                    DeviceNode n = dnmap.getDcuDeviceNode(di.node);
                    if (n != null && Arrays.equals(n.installedSerial, di.mac) && n.nodeAddress.getDcuAddr() == di.node) {
                        discoveryData.remove(di);
                    }
                });
            } finally {
                synchronized (lock) {
                    discoveryInProgress = false;
                }
            }

            // Listeners are notified on the timer thread after discoveryInProgress has been
            // cleared.
            if (!discoveryData.isEmpty()) {
                fireFoundNewCUListeners(discoveryData);
            }
        }
    }

    /**
     * Constructor
     *
     * @param s
     */
    public HardwareManagerPico(Session s) {
        // Only the configuration is built here; the tracker and timers are created by enable().
        super(s);
        hwConf = new HardwareConfiguration(s);
    }

    /**
     * Finalizer.
     *
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // close() runs disable(-1), which stops both timers.
        close();
        super.finalize();
    }

    /**
     * Adjusts the serial number of modules: only bytes 2 to 5 of the serial
     * are kept, the first two bytes are zeroed.
     *
     * @param a
     * @param serial
     * @return
     */
    private static byte[] adjust_serial(NodeAddress a, byte[] serial) {
        if (a.isModuleAddr() && serial != null) {
            byte[] result = new byte[6];

            System.arraycopy(serial, 2, result, 2, 4);

            return result;
        } else {
            return serial;
        }
    }

    /**
     * Clones the list of discovery info entries.
     *
     * @param ds Discovery info list.
     * @return Cloned list of DiscoveryInfo instances.
     */
    private static List<DiscoveryInfo> clone_discovery_structtypelist(List<DiscoveryInfo> ds) {
        // Listeners receive the clone() results instead of the entries of the caller's list.
        return ds.stream().map((d) -> (DiscoveryInfo) d.clone()).collect(Collectors.toList());
    }

    /**
     * Event (control unit mismatch fired to waiting listeners).
     *
     * @param n The device node.
     * @param state The detected state of the node, 0 for a detected mismatch,
     * 1 for a restored match.
     */
    private void fireClevelMismatchState(DeviceNode n, int state) {
        if (LOG.isLoggable(Level.INFO)) {
            String statedesc;
            switch (state) {
                case 0:
                    statedesc = "detected";
                    break;

                case 1:
                    statedesc = "restored";
                    break;

                default:
                    statedesc = "unknown state";
                    break;
            }

            LOG.log(Level.INFO, String.format("Device node compatibility level mismatch (%s) %s, cLevel: %d", statedesc, n.nodeAddress.toString(), n.cLevel));
        }

        if (!n.isDummyDevice()) {
            List<DeviceListener> ls = getDeviceListenersByEventType(2);
            if (ls.isEmpty()) {
                return;
            }

            // The listener list is taken before the thread starts, and each listener gets its own
            // cloneThis() result of n.
            Thread t = new Thread(() -> ls.forEach((l) -> l.onClevelMismatchState(n.cloneThis(), state)));
            t.start();
        }
    }

    /**
     * Event - device attached fired to waiting listeners.
     *
     * @param n New device node.
     * @param src
     */
    @Override
    public void fireDeviceAttached(DeviceNode n, ControllerAddress src) {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, String.format("Device node attached/replaced %s, serial: %s, caps: %s", n.nodeAddress.toString(), StringHelper.byteArrayToHexString(n.attachedSerial), StringHelper.byteArrayToHexString(n.attachedCaps)));
        }

        if (!n.isDummyDevice()) {
            // Unlike the other fire methods, attach events run listeners on the calling thread.
            // From the tracker that thread holds the privateDeviceMap lock, so a slow listener
            // delays the scan.
            getDeviceListenersByEventType(2)
                    .forEach((l) -> l.onDeviceAttached(n, src));
        }
    }

    /**
     * Event - device detached fired to waiting listeners.
     *
     * @param d The detached device.
     */
    private void fireDeviceDetached(DeviceNode d) {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, String.format("Device node detached %s serial: %s", d.nodeAddress.toString(), StringHelper.byteArrayToHexString(d.attachedSerial)));
        }

        if (!d.isDummyDevice()) {
            List<DeviceListener> ls = getDeviceListenersByEventType(2);
            if (ls.isEmpty()) {
                return;
            }

            // Listeners get the node instance itself on a new thread, so they may see later
            // changes the tracker makes to it.
            Thread t = new Thread(() -> ls.stream().forEach((l) -> l.onDeviceDetached(d)));
            t.start();
        }
    }

    /**
     * Internal method used to fire device installed events.
     *
     * @param n The device node.
     * @param installed
     */
    private void fireDeviceInstallStateChange(DeviceNode n, boolean installed) {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, (installed)
                    ? String.format("Device installed %s serial: %s caps: %s", n.nodeAddress.toString(), StringHelper.byteArrayToHexString(n.attachedSerial), StringHelper.byteArrayToHexString(n.attachedCaps))
                    : String.format("Device uninstalled %s", n.nodeAddress.toString()));
        }

        // Install events go to listeners with filter bit 2. Unlike the other device events, they
        // fire for dummy devices too.
        List<DeviceListener> ls = getDeviceListenersByEventType(2);
        if (ls.isEmpty()) {
            return;
        }

        Thread t = new Thread(() -> ls.forEach((l) -> {
            if (installed) {
                l.onDeviceInstalled(n);
            } else {
                l.onDeviceUninstalled(n);
            }
        }));
        t.start();
    }

    /**
     * Event - online/offline state changed event fired to waiting listeners.
     *
     * @param isonline
     * @param a
     * @param l
     */
    private void fireOnlineStateChanged(boolean isonline, NodeAddress a, DeviceListener l) {
        Map<NodeAddress, Boolean> onlinestates = new HashMap<>();
        onlinestates.put(a, isonline);

        fireOnlineStateChanged(onlinestates, l);
    }

    /**
     * Event - online/offline state changed event fired to waiting listeners.
     * Alternative invoked by providing a map of multiple device node states.
     *
     * @param onlinestates The state of the changed devices.
     * @param l A single listener to notify, or null for all online state listeners.
     */
    private void fireOnlineStateChanged(Map<NodeAddress, Boolean> onlinestates, DeviceListener l) {
        if (LOG.isLoggable(Level.INFO)) {
            onlinestates.keySet().forEach((a) -> {
                LOG.log(Level.INFO, String.format("Device node %s is %s", a.toString(), ((onlinestates.get(a)) ? "online" : "offline")));
            });
        }

        List<DeviceListener> ls;
        // A given listener is notified alone regardless of its filter; null selects all listeners
        // with filter bit 1. All listeners share the one onlinestates map.
        if (l == null) {
            ls = getDeviceListenersByEventType(1);
        } else {
            ls = new ArrayList<>();
            ls.add(l);
        }

        if (ls.isEmpty()) {
            return;
        }

        Thread t = new Thread(() -> {
            ls.stream().forEach((li) -> li.onOnlineStateChanged(onlinestates));
        });
        t.start();
    }

    /**
     * Retrieve the listeners filtered by event type.
     *
     * @param type The filter to apply.
     * @return A list with filtered instances.
     */
    private List<DeviceListener> getDeviceListenersByEventType(int type) {
        // Stream iteration over a Collections.synchronizedList must hold the list's own monitor.
        // The returned list is a snapshot, so listeners can be called on other threads without the
        // lock.
        synchronized (deviceListeners) {
            return deviceListeners.stream().filter((l) -> FlagsHelper.isFlagSet(l.getFilter(), type)).collect(Collectors.toList());
        }
    }

    /**
     * Fires an appropriate notify event to registered interface
     * HardwareManagerListener instances.
     *
     * @param event The event to fire.
     * @param data The data attached to the event. Optional.
     */
    private void notifyHardwareManagerListeners(int event, Object data) {
        Arrays.stream(eventListeners.getListeners(HardwareManagerListener.class)).forEach((l) -> l.onEvent(event, data));
    }

    private void notifyListenersFoundNewDCU(List<DiscoveryInfo> ds) {
        notifyHardwareManagerListeners(2, clone_discovery_structtypelist(ds));
    }

    @Override
    public void notifyListenersFoundNewDCU() {
        List<DiscoveryInfo> ds = new ArrayList<>();
        // Sends a list holding one default DiscoveryInfo, passed without cloning.
        ds.add(new DiscoveryInfo());
        notifyHardwareManagerListeners(2, ds);
    }

    private void notifyListenersFoundClusterCU(List<DiscoveryInfo> ds) {
        notifyHardwareManagerListeners(3, clone_discovery_structtypelist(ds));
    }

    /**
     * Evaluates if a device node matches the inventory filter.
     *
     * @param filter 0 for all, 1 for installed, 2 for attached devices.
     * @param n The device node.
     * @return
     */
    private static boolean matchesInventoryFilter(int filter, DeviceNode n) {
        switch (filter) {
            case 0:
                return true;

            case 1:
                // Replaced matches both filter 1 and filter 2. ClevelMismatch counts as installed
                // only, dummy devices never count as attached, and Undefined matches only filter
                // 0.
                return (n.installState == InstallState.Installed) || (n.installState == InstallState.Replaced) || (n.installState == InstallState.ClevelMismatch);

            case 2:
                return (((n.installState == InstallState.Attached) || (n.installState == InstallState.Replaced)) && (!n.isDummyDevice()));

            default:
                return false;
        }
    }

    /**
     * Schedule device node discovery.
     *
     * @param runnow If true will cause the discovery task to start
     * instantaneously. Else it will wait for the first interval.
     */
    private synchronized void scheduleDiscovery(boolean runnow) {
        if (discoveryTimer != null) {
            // runnow starts the first run at once, otherwise after one interval; runs then repeat
            // every INTERVAL_DISCOVERY at fixed rate. Nothing is scheduled when discoveryTimer is
            // null.
            long firstdelay = ((runnow) ? 0L : INTERVAL_DISCOVERY);
            discoveryTimer.scheduleAtFixedRate(new DiscoveryTask(), firstdelay, INTERVAL_DISCOVERY);
        }
    }

    /**
     *
     * @param l
     */
    @Override
    public void addDeviceListener(DeviceListener l) {
        // filter & 3 must be non-zero: bit 1 selects online-state events, bit 2 device events.
        // Filter 4 is rejected; filter 3 receives both kinds.
        if ((l.getFilter() & 3) == 0) {
            throw new IllegalArgumentException();
        }

        deviceListeners.add(l);

        // A listener with bit 1 receives the current root online states at once, on a separate
        // thread. This uses dnTracker, which exists only between enable() and close().
        if ((l.getFilter() & 1) == 1) {
            fireOnlineStateChanged(dnTracker.getCurrentRootOnlineStateMap(), l);
        }
    }

    /**
     *
     * @param l
     */
    @Override
    public void removeDeviceListener(DeviceListener l) {
        deviceListeners.remove(l);
    }

    /**
     *
     * @param l
     */
    @Override
    public void removeListener(HardwareManagerListener l) {
        eventListeners.remove(HardwareManagerListener.class, l);
    }

    /**
     *
     * @param l
     */
    @Override
    public void addListener(HardwareManagerListener l) {
        eventListeners.add(HardwareManagerListener.class, l);
    }

    /**
     *
     * @param value
     */
    @Override
    public void setDeviceListenersOptionalFlag(boolean value) {
        deviceListeners.forEach((l) -> {
            l.optionalFlag = value;
        });
    }

    /**
     * Cleans up the provided timer.
     *
     * @param t
     */
    private static void cleanupTimer(Timer t) {
        if (t != null) {
            // Timer.cancel() stops future runs but lets a running task finish. A tracker scan or
            // discovery run may still complete after disable().
            t.cancel();
            t.purge();
        }
    }

    /**
     *
     */
    @Override
    public void close() {
        super.close();

        // Both timers are stopped before dnTracker is dropped; later calls that use dnTracker need
        // a new enable().
        disable(-1);

        if (dnTracker != null) {
            try {
                dnTracker.serviceProvider.close();
            } catch (Exception ex) {
                LOG.log(Level.INFO, ex.getMessage());
            }
        }
        dnTracker = null;
        deviceListeners.clear();

        if (LOG.isLoggable(Level.INFO)) {
            LOG.log(Level.INFO, "Hardware Manager closed");
        }
    }

    /**
     * Disables the services in the flags (1 discovery, 2 device tracker, -1 all).
     *
     * @param services
     */
    @Override
    public synchronized void disable(int services) {
        // Each service is stopped only when its bit is set in both services and enabledServices.
        // -1 therefore stops whatever runs, and a repeated call does nothing.
        if (FlagsHelper.isFlagSet(services, 2) && FlagsHelper.isFlagSet(enabledServices, 2)) {
            cleanupTimer(dnTrackerTimer);
            dnTrackerTimer = null;
            enabledServices = FlagsHelper.resetFlag(enabledServices, 2);
        }
        
        if (FlagsHelper.isFlagSet(services, 1) && FlagsHelper.isFlagSet(enabledServices, 1)) {
            cleanupTimer(discoveryTimer);
            discoveryTimer = null;
            enabledServices = FlagsHelper.resetFlag(enabledServices, 1);
        }

        if (LOG.isLoggable(Level.INFO)) {
            if (services == -1) {
                LOG.log(Level.INFO, "Hardware Manager disabled (services = ALL)");
            } else {
                LOG.log(Level.INFO, String.format("Hardware Manager disabled (services = %d)", services));
            }
        }
    }

    /**
     * Enables the services in the flags (1 discovery, 2 device tracker, -1 all).
     *
     * @param services
     */
    @Override
    public synchronized void enable(int services) {
        // The tracker is created once and kept across disable(). An initData() failure is only
        // logged, and the first tracker run retries it because hasInitialized stays false.
        if (dnTracker == null) {
            dnTracker = new DeviceNodeTracker();
            try {
                dnTracker.initData();
            } catch (PicoException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (FlagsHelper.isFlagSet(services, 2) && !FlagsHelper.isFlagSet(enabledServices, 2)) {
            dnTrackerTimer = new Timer();
            // The first tracker run comes after 500 ms, then every INTERVAL_DEVICETRACKER (10000
            // ms) with fixed delay.
            dnTrackerTimer.schedule(new DeviceNodeTrackerTimerTask(dnTracker), 500L, INTERVAL_DEVICETRACKER);
            enabledServices = FlagsHelper.setFlag(enabledServices, 2);
        }

        if (FlagsHelper.isFlagSet(services, 1) && !FlagsHelper.isFlagSet(enabledServices, 1)) {
            discoveryTimer = new Timer();
            // Discovery starts immediately. enable(-1) or enable(3) start both services.
            scheduleDiscovery(true);
            enabledServices = FlagsHelper.setFlag(enabledServices, 1);
        }

        if (LOG.isLoggable(Level.INFO)) {
            if (services == -1) {
                LOG.log(Level.INFO, "Hardware Manager enabled (services = ALL)");
            } else {
                LOG.log(Level.INFO, String.format("Hardware Manager enabled (services = %d)", services));
            }
        }
    }

    /**
     *
     * @param a
     * @return
     * @throws PicoException
     */
    @Override
    public DeviceNode getDeviceNode(NodeAddress a) throws PicoException {
        // A new ServiceProvider per call, closed in finally also when the request fails.
        ServiceProvider sp = new ServiceProvider(getSession().getConnection());
        try {
            return new DeviceNode((DeviceNodeInfoMessage) sp.requestResponse(new RequestDeviceNodeInfoMessage(a), new Class[]{DeviceNodeInfoMessage.class}));
        } finally {
            sp.close();
        }
    }

    /**
     * Discovers whether the system applies support for extended persons (UHF,
     * iCLASS, ...)
     *
     * @return True if the current installed system allows for a extended person
     * module (UHF, iCLASS, etc.) false if not (e.g. Magstripe).
     */
    @Override
    public boolean hasSupportForExtendedPersons() {
        // The answer is cached in extendedPersons after the first call. This includes a true given
        // because the device could not be reached.
        if (extendedPersons != null) {
            return extendedPersons;
        }

        boolean extendedpersons = false;

        // Check if extended persons module is present in one of the slots.
        // If no module is specified, then this would not allow for extended persons modules.
        NodeAddress a = HardwareConfiguration.getModuleSlotExtendedPersons(getSession().getDataServices());
        // With no configured slot the answer is false. With a slot it is true unless the device
        // answered and lacks capability 46; a PicoException while asking counts as true.
        if (a != null) {
            extendedpersons = true;

            // If installed in one of the slots, then check for an attached device.
            // There should be either a fitting device, or none.
            DeviceNode n = null;
            try {
                n = getDeviceNode(a);
            } catch (PicoException e) {
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, "No contact with door while checking for extended persons module, allowing..");
                }
            }

            if (n != null && !Capabilities.hasCapability(n.attachedCaps, 46)) {
                extendedpersons = false;
            }
        }

        extendedPersons = extendedpersons;
        return extendedpersons;
    }

    /**
     * Creates a new door instance in the database.
     *
     * @param a
     * @param name
     * @return
     * @throws DBException
     */
    private Door createDoorInDbByNodeAddressAndName(NodeAddress a, String name) throws DBException {
        return getSession().getDataServices().doorCreate(a.getDcuAddr(), name);
    }

    /**
     * Resolves a door node instance from the database using the specified node
     * address.
     *
     * @param a The node address to resolve the door reference by.
     *
     * @return A Door database instance.
     *
     * @throws DBException If one of the data services access points fails.
     */
    private Door getDoorFromDbByNodeAddress(NodeAddress a) throws DBException {
        return getSession().getDataServices().doorGet(a.getDcuAddr());
    }

    /**
     * Retrieve hardware configuration facade.
     *
     * @return The configuration instance.
     */
    @Override
    public HardwareConfiguration getConfiguration() {
        return hwConf;
    }

    /**
     * Retrieves the installed sub-terminal devices in the door.
     *
     * @param d Parent door instance holding terminal database references.
     * @return The map with sub-terminal address potentially mapped to a
     * SubTerminal instance..
     */
    public static Map<Integer, SubTerminal> getInstalledSubTerminals(Door d) {
        Map<Integer, SubTerminal> m = new HashMap<>();

        // Check all possible terminal sub address for installed SubTerminal electronics.
        int[] taddrs = SubAddress.terminalAddresses();
        for (int i = 0; i < taddrs.length; i++) {
            int subaddr = taddrs[i];

            // If a terminal reference found in database then amend the data structure to reflect
            // the found terminal reference in the database.
            if (d.isSubTerminalInstalled(subaddr)) {
                m.put(subaddr, d.getSubTerminal(subaddr));
            }
        }

        return m;
    }

    /**
     *
     * @param a
     * @return
     * @throws PicoException
     */
    @Override
    public DiagnosticsMessage getNodeDiagnostics(NodeAddress a) throws PicoException {
        if (!a.isDcuAddr()) {
            throw new PicoAppException(810);
        }

        ServiceProvider sp = new ServiceProvider(getSession().getConnection());
        try {
            return (DiagnosticsMessage) sp.requestResponseWithTimeout(new RequestDiagnosticsMessage(a.asControllerAddress()), 15000, new Class[]{DiagnosticsMessage.class});
        } finally {
            sp.close();
        }
    }

    /**
     * Applies checks on the specified node address as per the current active
     * rules: only DCU, module and terminal addresses of door controllers in the
     * range 0-9 are accepted.
     *
     * @param a The node address specified for the controller of the device
     * node.
     *
     * @return Returns true if conformant with current specification/settings,
     * false if not.
     */
    private boolean validateNodeAddress(NodeAddress a) {
        if (a.isDcuAddr() || a.isModuleAddr() || a.isTerminalAddr()) {
            int dcuaddr = a.getDcuAddr();
            // Only DCU addresses 0 to 9 are accepted, for DCUs as well as for their modules and
            // terminals; DCU address 10 fails. CCU addresses are always rejected.
            if (dcuaddr >= 0 && dcuaddr < 10) {
                return true;
            }
        } else if (a.isCcuAddr()) {
            return false;
        }

        return false;
    }

    /**
     * Stores the submitted cluster controller device node candidate to the
     * hardware.
     *
     * @param n
     * @return
     * @throws PicoException
     */
    private ClusterController installClusterController(DeviceNode n) throws PicoException {
        return null;
    }

    /**
     * Installs the specified door controller device node to the system. An
     * already stored device must have the install state Replaced.
     *
     * @param n The device node to install.
     * @return The configured Door database instance.
     * @throws PicoException
     */
    private Door installDoorController(DeviceNode n) throws PicoException {
        // Lookup the system store for the provided device node address.
        DeviceNode stored = HardwareHelper.lookupDevice(dnTracker.getDeviceMap(), n);

        Door d;
        // A device absent from the map gets a new door record. A device already in the map must be
        // marked Replaced when its door record exists; a missing record is simply recreated. The
        // exception is thrown before configureDoorController() and storeRecord() change anything.
        if (stored == null) {
            d = createDoorInDbByNodeAddressAndName(n.nodeAddress, n.name);
        } else {
            // Resolve the DCU instance from the database.
            d = getDoorFromDbByNodeAddress(n.nodeAddress);
            if (d == null) {
                // If the door cannot be found, then create it.
                d = createDoorInDbByNodeAddressAndName(n.nodeAddress, n.name);
            } else if (n.installState != InstallState.Replaced) {
                throw new IllegalArgumentException("Device node install state must be set to replaced. ");
            }
        }

        // Configure the door controller with provided data.
        d = hwConf.configureDoorController(n, d);

        // Store the prepared record.
        getSession().getDataServices().storeRecord(d);

        return d;
    }

    /**
     * Installs the specified module to the system. The method respects and
     * reacts to the provided installation state of the module.
     *
     * @param n The device node to install.
     * @return DB modules installed.
     * @throws PicoException
     */
    private DbModule installModule(DeviceNode n) throws PicoException {
        Door d = getDoorFromDbByNodeAddress(n.nodeAddress);
        // Without a door record for the DCU address, nothing is stored and null is returned.
        // Validation runs before cleanupUnusedModuleSettings(), so a module rejected with 860
        // leaves existing settings unchanged.
        if (d != null) {
            DataServices ds = getSession().getDataServices();

            // Validate the chosen module according to current door capabilities, and
            // validate the choice amongst other installed modules for given interface type..
            if (!HardwareConfiguration.validateModuleInstall(ds, n, d)) {
                throw new PicoAppException(860);
            }

            hwConf.cleanupUnusedModuleSettings(ds, n, d, null);

            DbModule m = hwConf.configureModule(ds, d, n);

            // Store the prepared record.
            ds.storeRecord(d);

            return m;
        }

        return null;
    }

    /**
     * Installs the specified terminal module to the system. The method respects
     * and reacts to the provided installation state of the module.
     *
     * @param n The device node to install.
     * @return DB terminals installed.
     * @throws PicoException
     */
    private SubTerminal installTerminal(DeviceNode n) throws PicoException {
        // Resolve the DCU instance for the submitted device node, and use it
        // to create a terminal entry for the subterminal in the system.
        Door d = getDoorFromDbByNodeAddress(n.nodeAddress);
        if (d != null) {
            // n.name is set from the terminal record before the caller adds n to the device map,
            // so the map entry carries that name.
            SubTerminal t = hwConf.configureDoorTerminal(n, d);

            // Update the device node name.
            n.name = t.getName();

            // Store the prepared record.
            getSession().getDataServices().storeRecord(d);

            return t;
        }

        return null;
    }

    /**
     * Installs a device node in the controller system and, for door
     * controllers, stores a hardware submission.
     *
     * @param n Device node describing the installed/removed/replaced device.
     * @return Database object refing the record instance stored/removed.
     */
    @Override
    public DBObject installDevice(DeviceNode n) throws PicoException {
        // The submission is stored only for DCUs and only after the install returned normally; an
        // exception skips it.
        DBObject res = installDeviceNoRegistration(n);

        // For door controllers a hardware submission is stored.
        if (n.isDcu()) {
            hwConf.storeSubmission(false);
        }

        return res;
    }

    /**
     * Installs a device node in the controller system. Depending on the
     * provided address the node is installed through DB manipulation and
     * added to the device map.
     *
     * @param n Device node describing the installed/removed/replaced device.
     */
    @Override
    public DBObject installDeviceNoRegistration(DeviceNode n) throws PicoException {
        // Check that the provided object is valid.
        if (n == null) {
            // Checks run in this order: null node, installer mode (271), address rules (810).
            // Nothing is locked or written before they pass.
            throw new NullPointerException();
        } else if (!getSession().inInstallerMode()) {
            throw new PicoException(271);
        } else if (!validateNodeAddress(n.nodeAddress)) {
            throw new PicoAppException(810);
        }

        NodeAddress a = n.nodeAddress;
        // Modules and terminals cannot carry sub nodes, and every sub node of a DCU must share its
        // DCU address.
        if ((a.isTerminalAddr() || a.isModuleAddr()) && n.hasSubNodes()) {
            throw new IllegalArgumentException();
        }

        // Ensure that the sub device nodes belong to the DCU of the device node.
        if (n.hasSubNodes()) {
            Iterator<DeviceNode> subitr = n.getSubNodeIterator();
            while (subitr.hasNext()) {
                DeviceNode sub = subitr.next();
                if (sub.nodeAddress.getDcuAddr() != n.nodeAddress.getDcuAddr()) {
                    throw new IllegalArgumentException();
                }
            }
        }

        // Installations update the configuration and are therefore serialized.
        DBObject result = null;
        // installLock serializes installs and uninstalls against each other. The caller's
        // n.installState is set to Installed only after addDeviceToDeviceMap(). That method must
        // still see Replaced on a replaced DCU so it can move the stored sub nodes, so keep this
        // order.
        installLock.lock();
        try {
            if (n.isCcu()) {
                result = installClusterController(n);
            } else if (n.isDcu()) {
                result = installDoorController(n);
            } else if (n.isModule()) {
                result = installModule(n);
            } else if (n.isDoorTerminal()) {
                result = installTerminal(n);
            } else {
                throw new RuntimeException(String.format("Internal error (reference: %d", 75834));
            }

            // Add the installed device to the tracker's device map.
            dnTracker.addDeviceToDeviceMap(n);

            // Set the installation state completed.
            n.installState = InstallState.Installed;
        } finally {
            installLock.unlock();
        }

        return result;
    }

    /**
     * Uninstalls a device node in the controller system. The caller
     * implementor is responsible for detecting the device and for determining
     * the action to take on it.
     *
     * @param d device node describing the installed/removed/replaced device.
     */
    @Override
    public void unInstallDevice(DeviceNode d) throws PicoException {
        // Only allowed in installer mode.
        if (!getSession().inInstallerMode()) {
            throw new PicoException(271);
        }

        // Check that the provided node address is valid.
        NodeAddress a = d.nodeAddress;
        if (!validateNodeAddress(a)) {
            throw new PicoAppException(810);
        }

        installLock.lock();
        try {
            // The device is looked up in the public map copy, so a device installed since the last
            // tracker run is not yet in it (861). The connection point controller cannot be
            // uninstalled (271).
            DeviceNode nremove = HardwareHelper.lookupDevice(dnTracker.getDeviceMap(), d);
            if (nremove == null) {
                throw new PicoException(861);
            } else if ((a.isCcuAddr() || a.isDcuAddr())
                    && getSession().getConnection().getConnectionEndPointAddress().equals(nremove.nodeAddress.asControllerAddress())) {
                throw new PicoException(271);
            }

            DataServices ds = getSession().getDataServices();

            // Execute the de-installation..
            if (a.isCcuAddr()) {
                // The database record is removed before the map entry. If the removal throws, the
                // device stays in the map and no event fires.
                hwConf.removeClusterController(ds, nremove);
            } else if (a.isDcuAddr()) {
                hwConf.removeDoorController(ds, nremove);
            } else if (a.isModuleAddr()) {
                hwConf.removeModule(ds, nremove, null);
            } else if (a.isTerminalAddr()) {
                hwConf.removeTerminal(ds, nremove, null);
            } else {
                throw new RuntimeException(String.format("Internal error (reference: %d", 9872));
            }

            // Finally, remove the device node from tracker controller.
            dnTracker.removeDeviceFromDeviceMap(a);
        } finally {
            installLock.unlock();
        }
    }

    /**
     * Set the auto discovery enabled state if possible.
     *
     * @param enabled
     */
    @Override
    public void setAutoDiscoveryEnabled(boolean enabled) {
        // Turning auto discovery off only makes later runs return early; a run in progress
        // finishes. Listeners get event 1.
        this.autoDiscoveryEnabled = enabled;
        if (!autoDiscoveryEnabled) {
            notifyHardwareManagerListeners(1, null);
        }
    }

    /**
     * Runs a full inventory of the tracker and returns the device nodes
     * matching the filters.
     *
     * @param filter 0 for all, 1 for installed, 2 for attached devices.
     * @param unittypes Bit mask of the unit types to inventory (1 DCU, 2 CCU,
     * 4 TCU). Parameter of zero (0) will not apply a filter to the criterion.
     * @param forceinventory Forces an inventory resolve of current map state.
     * @return A list of device node entries that matched the filter.
     */
    @Override
    public List<DeviceNode> inventorySystem(int filter, int unittypes, boolean forceinventory) {
        // filter must be 0, 1 or 2, as in matchesInventoryFilter().
        if (filter != 0
                && filter != 1
                && filter != 2) {
            throw new IllegalArgumentException();
        }

        // Update the tracker inventory in case the most recent state is wanted.
        dnTracker.acquireAndRunTracker(DeviceNodeTracker.RUNMODE_FULL, forceinventory);

        // With forceinventory false the full scan is skipped when the last tracker run was already
        // full, and the list then reflects that run.
        List<DeviceNode> ts = dnTracker.getDeviceNodeList();
        List<DeviceNode> ns;

        // Filter by the specified unit type(s) if needed.
        if (unittypes == 0) {
            ns = ts;
        } else {
            // unittypes is a mask: 5 keeps DCUs and TCUs. Nodes of none of the three types are
            // dropped whenever a mask is given.
            ns = new ArrayList<>();
            ts.forEach(n -> {
                if (n.isDcu()) {
                    if ((unittypes & 1) > 0) {
                        ns.add(n);
                    }
                } else if (n.isCcu()) {
                    if ((unittypes & 2) > 0) {
                        ns.add(n);
                    }
                } else if (n.isTcu()) {
                    if ((unittypes & 4) > 0) {
                        ns.add(n);
                    }
                }
            });
        }

        // Apply the install state filter to the sub nodes and root nodes.
        if (filter != 0) {
            // Find all controllers..
            List<DeviceNode> ncopy = new ArrayList<>(ns);
            // Iterates a copy because roots are removed from ns. A root stays when any of its sub
            // nodes passes the filter, even if the root itself does not.
            ncopy.forEach(root -> {
                // Filter out the set of modules being not applicable by 
                // the current filter.
                if (root.hasSubNodes()) {
                    Iterator<DeviceNode> subitr = root.getSubNodeIterator();
                    while (subitr.hasNext()) {
                        DeviceNode sub = subitr.next();

                        if (!matchesInventoryFilter(filter, sub)) {
                            subitr.remove();
                        }
                    }
                }

                // Filter out the current root if no sub device exists and the
                // state of the root itself does not match the filter criterion.
                if (!root.hasSubNodes() && !matchesInventoryFilter(filter, root)) {
                    ns.remove(root);
                }
            });
        }

        // Loop device list and assign names to the same from the database if found.
        DataServices ds = getSession().getDataServices();
        // Names come from the database only for Installed roots and, under a DCU, for its
        // Installed sub nodes. A DBException is logged and stops naming that root; other roots are
        // still named.
        ns.stream()
                .filter((n) -> n.installState == InstallState.Installed)
                .forEach((n) -> {
                    try {
                        if (n.isCcu()) {
                            ClusterControllerInfo c = ds.clusterControllerGetInfoByNodeAddr(n.nodeAddress.getCcuAddr());
                            n.name = c.getName();
                        } else if (n.isDcu()) {
                            DoorInfo dinfo = ds.doorGetInfo(n.nodeAddress.getDcuAddr());
                            n.name = dinfo.getName();

                            Iterator<DeviceNode> subitr = n.getSubNodeIterator();
                            while (subitr.hasNext()) {
                                DeviceNode sub = subitr.next();
                                if (sub.installState != InstallState.Installed) {
                                    continue;
                                }

                                Door d = ds.doorGet(dinfo.getRecordNumber());
                                sub.name = d.getNameBySubNodeAddress(sub.nodeAddress);
                            }
                        }
                    } catch (DBException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });

        return ns;
    }

	@Override
	public void getNewDevices() {
	}
}
