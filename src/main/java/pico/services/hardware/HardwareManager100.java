/*
 * Keeps a per-session inventory of cluster (CCU), door (DCU), information terminal (TCU), module
 * and sub-terminal devices, and tells registered listeners about attach, detach, install,
 * online-state and compatibility-level changes. enable() creates the inner DeviceNodeTracker,
 * which loads its private device map from the database, and may start a Timer that runs the
 * tracker every 10 s. Each timer run either re-marks root online bits or does a full network
 * inventory whose replies are merged into the map by updateDeviceNodeInfoMap, which fires the
 * events. Install and uninstall calls change the database through HardwareConfiguration under
 * installLock, then update the tracker map. The tracker map's monitor guards the map, runLock
 * guards run state, and listener lists are copied before the events go out, mostly on new threads.
 */
package pico.services.hardware;

import java.util.ArrayList;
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
import pico.comm.dap.messages.CheckVersionRequestMessage;
import pico.comm.dap.messages.CheckVersionResultMessage;
import pico.comm.dap.messages.DeviceNodeInfoMessage;
import pico.comm.dap.messages.DeviceNodeListMessage;
import pico.comm.dap.messages.DiagnosticsMessage;
import pico.comm.dap.messages.RequestDeviceNodeInfoMessage;
import pico.comm.dap.messages.RequestDeviceNodeListMessage;
import pico.comm.dap.messages.RequestDiagnosticsMessage;
import pico.comm.dap.messages.RequestNewDevicesMessage;
import pico.comm.discovery.SetupServices;
import pico.db.ClusterController;
import pico.db.DBException;
import pico.db.DBMetrics;
import pico.db.DBObject;
import pico.db.DbInformationTerminal;
import pico.db.DbInformationTerminalInfo;
import pico.db.DbModule;
import pico.db.Door;
import pico.db.DoorInfo;
import pico.db.ModuleInfo;
import pico.db.SubTerminal;
import pico.services.DataServices;
import pico.services.InfoTermServices;
import pico.services.ServiceProvider;
import pico.services.Session;
import pico.services.SessionContextedService;
import pico.types.Capabilities;
import javax.swing.event.EventListenerList;
import pico.utils.FlagsHelper;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.utils.StringHelper;

/**
 * Implementation of the HardwareManager interface.
 *
 */
public class HardwareManager100 extends SessionContextedService implements HardwareManager {
    
    private static final Logger LOG = Logger.getLogger(HardwareManager100.class.getName());
    
    /**
     * Built from the session in the constructor. The install, uninstall and submission-store paths
     * below do their database configuration through it.
     */
    private final HardwareConfiguration hwConf;
    /**
     * Registry for HardwareManagerListener objects, keyed by that listener class, filled and
     * emptied through addListener and removeListener.
     */
    private final EventListenerList eventListeners = new EventListenerList();
    
    /**
     * Non-null only while service flag 2 is enabled. enable(2) creates it and disable(2) cancels
     * it and sets it back to null.
     */
    private Timer                   dnTrackerTimer;
    /**
     * Synchronized list of DeviceListener objects. Event firing never walks it directly:
     * getDeviceListenersByEventType copies the matching entries under the list's monitor, so
     * listeners can be added or removed while an event thread is still running.
     */
    private final List<DeviceListener>      deviceListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Created lazily by the first enable() call. addDeviceListener, install, uninstall and
     * updateOnlineState use it with no null check, so enable must run before them. inventorySystem
     * is the one caller here that checks for null.
     */
    private DeviceNodeTracker       dnTracker;
    /**
     * Serializes installDeviceNoRegistration and unInstallDevice, so database changes and the
     * matching device map update happen as one step per device.
     */
    private final ReentrantLock     installLock = new ReentrantLock();
    /**
     * Bit flags of the running services: flag 1 is hardware events and flag 2 is online-state
     * tracking with the periodic timer. enable and disable are synchronized and change it;
     * volatile lets other threads read the current value.
     */
    private volatile int            enabledServices = 0;
            
    /**
     * Service tracker periodic interval (ms.)
     */
    private static final int    INTERVAL_DEVICETRACKER = 10000;
    /**
     * Period for perioding do a full DeviceNodeTracker run (ms.)
     */
    private static final int    INTERVAL_FULLRUN = 60000;
        
    /**
     * Timeout value when waiting for DiagnosticsMessage.
     */
    private static final int    DIAGNOSTICS_TIMEOUT = 15000;
    
    /**
     * Timeout value when waiting for DeviceNodeInfoMessage.
     */
    private static final int    DEVICE_NODE_INFO_MESSAGE_TIMEOUT = 10000;
    
    
    /**
     * Milliseconds getFirmwareVersion waits for a CheckVersionResultMessage before giving up.
     */
    private final int     FIRMWARE_VERSERION_MESSAGE_TIMEOUT = 10000;
        
    /**
     * HardwareHelper compares the given online bitset with the online flags of the given nodes for
     * one domain and returns only the addresses whose state differs. An event goes out only when
     * at least one changed, and then to every online-state listener.
     */
    @Override
    public void checkOnlineStateChange(int domain, BitSet onlineset, Collection<DeviceNode> ns) {
        Map<NodeAddress, Boolean> changedstates = HardwareHelper.getChangedStates(domain, onlineset, ns);
        if (!changedstates.isEmpty()){
            fireOnlineStateChanged(changedstates, null);
        }
    }

    @Override
    public void updateOnlineState() {
        // Forwards to the tracker, which asks its event subscriber to enable the controller list.
        // A PicoException is logged and not passed to the caller.
        try {
            this.dnTracker.updateOnlineState();
        } catch (PicoException ex) {
            Logger.getLogger(HardwareManager100.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Provider of services">
    
    @Override
    public void notifyListenersFoundNewDCU() {
        
    }
    
    @Override
    public DeviceNodeInfoMessage getDeviceNodeInfoMessage(NodeAddress a) throws PicoException {
        // The ServiceProvider is used for one request/response exchange. It is closed in the
        // finally block, so it is released on success, timeout or exception.
        ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName()+".getDeviceNodeInfo");
        try {
            // Waits at most DEVICE_NODE_INFO_MESSAGE_TIMEOUT (10 s) for a reply of type
            // DeviceNodeInfoMessage and casts it.
            return (DeviceNodeInfoMessage)sp.requestResponse(new RequestDeviceNodeInfoMessage(a), 
                    DEVICE_NODE_INFO_MESSAGE_TIMEOUT,
                    new Class[]{DeviceNodeInfoMessage.class});
        } finally {
            sp.close();
        }
    }
    
    // </editor-fold>
    
    /**
     * Tracks the device nodes of the current controller. Tracker runs are
     * mutually exclusive.
     */
    private class DeviceNodeTracker {
        
        /**
         * Event subscriber tied to this tracker's map. The constructor creates it without enabling
         * it, close() disables it and sets it to null, and the enable methods make a new one when
         * it is null.
         */
        private DeviceEventSubscriber devSubscr;
        
        /**
         * Map storing DeviceNode objects for current controller (session context).
         */
        private final DeviceNodeContainer privateDeviceMap = new DeviceNodeContainer100();
    
        /*
        Indicates whether the tracker has initialized all data needed for run mode 1.
        */
        private boolean hasInitialized;
        
        // <editor-fold defaultstate="collapsed" desc="run implementation">
        
        private final Lock runLock;
        /**
         * Made from runLock. run() signals it as it finishes, which wakes a thread waiting in
         * acquireAndRunTracker for the running pass to end.
         */
        private final Condition runCondition;
        
        /**
         * Indicates whether the tracker is running.
         */
        private boolean isRunning;
        
        /**
         * last run mode the tracker executed in.
         */
        private int lastRunMode;
        
        /**
         * Mode for the pass being run. acquireAndRunTracker sets it from outside, or run() picks
         * it on timer passes. It goes back to RUNMODE_UNDEFINED after every pass, so each external
         * request has to set it again.
         */
        private int runMode;
        
        /**
         * indicates that the tracker gets control through its own internal timer
         */
        private boolean internalContext = true;
        
        /**
         * Time the last RUNMODE_FULL pass ended. It is null until the first full pass, so the
         * first timer pass after initialization is a full one.
         */
        private Date lastFullModeDT;
        
        // </editor-fold>
        
        /**
         * To synchronize access current node state.
         */
        private final Object currentRootOnlineMapLock = new Object();
        
        /**
         * Means no mode is chosen. It is also the value runMode is reset to after each pass.
         */
        private static final int RUNMODE_UNDEFINED = 0;
        
        /**
         * Run mode where the tracker fully inventory the system All online states 
         * are recalculated.
         */
        private static final int RUNMODE_FULL = 1;
        
        /**
         * Run mode where the tracker only refreshes the online state of the
         * root nodes.
         */
        private static final int RUNMODE_CHECKROOTONLINESTATE = 2;
        
        /**
         * Milliseconds getRootNodeDeviceNodeList waits for each DeviceNodeListMessage. The wait
         * restarts with every reply received.
         */
        private final int DEVICENODE_LIST_MESSAGE_TIMEOUT = 10000;
        
        public DeviceNodeTracker(){
            // The lock and condition are created before the subscriber, because
            // acquireAndRunTracker and run rely on both from the first call onward.
            runLock = new ReentrantLock();
            runCondition = runLock.newCondition();
            createDeviceEventSubscriber();
        }
        
        protected void close(){
            // Disables and drops the subscriber. A later enableHardwareEvents or
            // enableOnlineStateEvents call makes a new one; updateOnlineState does not.
            if (this.devSubscr != null){
                this.devSubscr.disableSubscription();
                this.devSubscr = null;
            }
        }
            
        /*
        Method called to obtain the list of devices for all dcu devices that is online.
        */
        private Map<Integer, Integer> getRootNodeDeviceNodeList(BitSet onlineset) throws PicoException {
            // Sends one RequestDeviceNodeListMessage to each online DCU and collects the replies
            // into DCU address → sub-device mask (DeviceNodeListMessage.deviceNodeMap). A DCU that
            // does not answer in time is simply missing from the result.
            Map<Integer, Integer> result = new HashMap<>();
            int nofnodes = SetupServices.getSystemMaxNodes(getSystem());
            List<RequestDeviceNodeListMessage> rs = new ArrayList<>();
            // Bit n of onlineset stands for DCU number n, up to the system's node count. The
            // address splits n into n / 50 and n % 50; for example n = 57 gives
            // ControllerAddress(1, 7).
            for (int n = 0; n < nofnodes; n++){
                if (onlineset.get(n)) {
                    RequestDeviceNodeListMessage m = new RequestDeviceNodeListMessage();
                    m.getHeader().setDestControllerAddress(new ControllerAddress(n / 50, n % 50));
                    rs.add(m);
                }
            }
            Class[] expectedmsgs = {DeviceNodeListMessage.class};
            /*
            Copy of the bitset, each answering node is cleared from it.
            */
            BitSet onlinesetcopy = (BitSet)onlineset.clone(); 
            
            
            ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName());
            try {
                for (RequestDeviceNodeListMessage r: rs){
                    // All requests are posted before any reply is read, so the DCUs are queried at
                    // the same time rather than one after another.
                    sp.postMessage(r);
                }
                // Ends when every online node has answered, or on the first wait that returns
                // null. After a null, any DCU still unanswered is left out of the result.
                while (onlinesetcopy.cardinality() != 0){
                    DeviceNodeListMessage m = 
                        (DeviceNodeListMessage)sp.waitForMessage(expectedmsgs, DEVICENODE_LIST_MESSAGE_TIMEOUT);
                    if (m == null) {
                        break;
                    }
                    int cid = m.getHeader().getSourceControllerAddress().getDcuAddress();
                    // Replies from addresses outside 0..getNodeAddrMax are dropped without being
                    // recorded. This also keeps BitSet.clear from getting a negative index, which
                    // would throw IndexOutOfBoundsException.
                    if (cid >= 0 && cid <= SetupServices.getNodeAddrMax(getSystem())) {
                        onlinesetcopy.clear(cid);
                        result.put(cid, m.deviceNodeMap);
                    }
                }
            } finally {
                sp.close();
            }
            return result;
        }
        
        private Map<Integer, DeviceNode> collectCcuNodeInfo(List<DeviceNode> ns) throws PicoException {
            // Asks each given CCU for its DeviceNodeInfoMessage through the shared static helper,
            // using the same 10 s timeout.
            Map<DeviceNode, DeviceNodeInfoMessage> rs = 
                    HardwareManager.getDeviceNodeInfoForNodes(HardwareManager100.this.getSession(), ns, DEVICE_NODE_INFO_MESSAGE_TIMEOUT);
            // Re-keys the replies by CCU address and turns each into a DeviceNode.
            // Collectors.toMap throws IllegalStateException if two replies map to the same CCU
            // address.
            return rs.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().nodeAddress.getCcuAddr(), e -> new DeviceNode(e.getValue())));
        }
             
        // <editor-fold defaultstate="collapsed" desc="collectDeviceNodeInfo implementation">
        
        private Map<Integer, DeviceNode> collectDeviceNodeInfo(Map<Integer, Integer> ns) throws PicoException {
            // Requests DeviceNodeInfoMessage for every sub-address in each DCU's mask and builds
            // DCU address → DCU node, with module and terminal replies hung under their DCU.
            // sendmap tracks, per DCU, the sub-address flags still waiting for a reply.
            Map<Integer, DeviceNode> result = new HashMap<>();
            Map<Integer, Integer> sendmap = new HashMap<>();
            
            
            List<RequestDeviceNodeInfoMessage> rs = new ArrayList<>();
            ns.entrySet().forEach(e -> {
                int controllerid = e.getKey();
                int submask = e.getValue();
                SubAddress.addressesInMask(submask).forEach(a -> {
                    // The DCU address is split into domain and local parts the same way as in
                    // getRootNodeDeviceNodeList; for example 103 gives NodeAddress(2, 3, a).
                    rs.add(new RequestDeviceNodeInfoMessage(new NodeAddress(controllerid / 50, controllerid % 50, a)));
                    // ORs each sub-address flag into the DCU's pending set. For a mask holding
                    // addresses x and y, sendmap[c] ends up as flag(x) | flag(y).
                    sendmap.put(controllerid, sendmap.containsKey(controllerid) ? sendmap.get(controllerid) | SubAddress.addressToFlag(a) : SubAddress.addressToFlag(a));
                });
            });
            
            
            
            
            ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName());
            Class[] expectedmsgs = {DeviceNodeInfoMessage.class};
            try {
                for (RequestDeviceNodeInfoMessage r : rs) {
                    sp.postMessage(r);
                }
                
                // The loop ends when every pending flag is cleared or when a wait returns null on
                // timeout. Whatever is still pending is not in the result.
                while (!sendmap.isEmpty()){
                    DeviceNodeInfoMessage resp = (DeviceNodeInfoMessage)sp.waitForMessage(expectedmsgs, DEVICE_NODE_INFO_MESSAGE_TIMEOUT);
                    if (resp == null){
                        break;
                    }
                    DeviceNode n = new DeviceNode(resp);
                    int controllerid = resp.getHeader().getSourceControllerId();
                    // A DCU reply becomes the root entry. A module or terminal reply is attached
                    // only if its DCU's reply has already been stored; if the sub-device reply
                    // comes first, it is dropped.
                    if (resp.isDcu()){
                        result.put(controllerid, n);
                    } else {
                        DeviceNode n2 = result.get(controllerid);
                        if (n2 != null){
                            n2.putSubNode(n);
                        }
                    }
                    // Clears the answering sub-address's flag. Continuing the example, a reply
                    // from x leaves flag(y), and a later reply from y makes the value 0, which
                    // removes the DCU from sendmap.
                    Integer subnode = sendmap.get(controllerid);
                    if (subnode != null){
                        sendmap.put(controllerid, FlagsHelper.resetFlag(subnode, SubAddress.addressToFlag(resp.subAddress)));
                        if (sendmap.get(controllerid) == 0){
                            sendmap.remove(controllerid);
                        }
                    }
                }
            } finally {
                sp.close();
            }
            return result;
        }

        // </editor-fold>
        
        private Collection<DeviceNode> getPicoPrivateDcuDeviceNodes() {
            return privateDeviceMap.getDcuDeviceNodes();
        }
        
        /**
         * Creates the subscriber if close() dropped it. Turning on hardware events also enables
         * the subscription itself, which online-state tracking needs as well.
         */
        public void enableHardwareEvents(){
            if (devSubscr == null){
                createDeviceEventSubscriber();
            }
            devSubscr.enableSubscription();
            devSubscr.enableHardwareEvents();
        }
        
        public void enableOnlineStateEvents() {
            if (devSubscr == null) {
                createDeviceEventSubscriber();
            }
            devSubscr.enableSubscription();
        }
        
        /**
         * Disables the whole subscription, so hardware events stop arriving too, even though only
         * the online-state service is being turned off.
         */
        public void disableOnlineStateEvents() {
            if (devSubscr != null){
                devSubscr.disableSubscription();
            }
        }
    
        public void disableHardwareEvents(){
            if (devSubscr != null){
                devSubscr.disableHardwareEvents();;
            }
        }
        
        /**
         * Method called to initialize the private device map.
         * @throws PicoException 
         */
        private void initData() throws PicoException {
            // Holds the map's monitor so run(), install and query methods cannot see a half-loaded
            // map. hasInitialized becomes true only when loading completes; after a failure the
            // next run() pass calls initData again.
            synchronized (privateDeviceMap){
                try {
                    initAndPopulatePrivateDeviceMap();
                } catch (IllegalMonitorStateException e){
                   // An IllegalMonitorStateException raised while loading is passed on as a
                   // PicoException, so callers need only handle the checked type.
                   throw new PicoException(null);
                }
                hasInitialized = true;
            }
        }
        
        private boolean hasClevelMismatch(DeviceNode n){
            // True when the node's compatibility level differs from the session's. An install that
            // meets this marks the node with cLevel -1.
            return (n.cLevel != getSession().getClevel());
        }
        
        private void initAndPopulatePrivateDeviceMap() throws PicoException {
            // Empties the map before reloading, so a repeated initData reflects the database and
            // never leaves stale entries. TCUs are loaded only when the system context's
            // compatibility level is 35 or above.
            HardwareHelper.clearDeviceMap(privateDeviceMap);
            DataServices ds = getSession().getDataServices();
            populateDeviceMapWithCcuDevices(ds, privateDeviceMap);
            if (getSystemContext().getClevel() >= 35){
                populateDeviceMapWithTcuDevices(ds, privateDeviceMap);
            }
            populateDeviceMapWithDcuAndSubDevices(ds, privateDeviceMap);
        }
        
        /**
         * Method called to obtain the current online state of all dcu devices.
         * @return bitset for which each bit representing a dcu controller, 0 = offline, 1 = online.
         */
        public BitSet getRootNodeOnlineState() {
            // Bit index is the DCU address. A bit is set only for non-null DCU entries whose
            // online flag is true; CCUs and TCUs are not in the result.
            BitSet result = new BitSet();
            getPicoPrivateDcuDeviceNodes().
                    stream().
                    filter(n->n != null && n.isOnline()).
                    forEach(n -> result.set(n.nodeAddress.getDcuAddr()));
            return result;
        }
        
        private void populateDeviceMapWithCcuDevices(DataServices ds, DeviceNodeContainer dm) throws DBException {
            List<ClusterController> cs = ds.clusterControllerRecordList();
            // One batch query gets the type and level data for all CCUs in the database. A CCU
            // that does not answer keeps the DeviceNode defaults for typeName, bLevel and cLevel.
            Map<NodeAddress, DeviceNodeInfoMessage> devinfomap = HardwareManager.getDeviceNodeInfo(HardwareManager100.this.getSession(), cs.stream().map(c-> new NodeAddress(c.getRecordNumber())), DEVICE_NODE_INFO_MESSAGE_TIMEOUT);
            cs.forEach(c -> {
                DeviceNode d = new DeviceNode(c.getDomainId(), new NodeAddress(c.getRecordNumber()), DeviceNode.InstallState.Installed, c.getCapabilities(), c.getSerialNumber());
                DeviceNodeInfoMessage di = devinfomap.get(d.nodeAddress);
                if (di != null) {
                    d.typeName = di.typeName;
                    d.bLevel = di.bLevel;
                    d.cLevel = di.cLevel;
                }
                // At load time only the CCU this session is connected through is marked online.
                // Other CCUs start offline until a tracker pass or event updates them.
                if (isConnectionPointController(d)) {
                    d.setOnline(true);
                }
                dm.putCcuDeviceNode(c.getRecordNumber(), d);
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, String.format("Device (CCU) %s added to device map.", d.nodeAddress.toString()));
                }
            });
        }

        private void populateDeviceMapWithTcuDevices(DataServices ds, DeviceNodeContainer dm) throws DBException, PicoException {
            InfoTermServices tss = new InfoTermServices(ds);
            for (DbInformationTerminalInfo t : ds.informationTerminalList()) {
                int domain = tss.getDomainId(t.getLocationId());
                // Information terminals have no network address here: each gets an empty
                // NodeAddress, capabilities from createCapabilitiesArray(26, 48) and a zero-filled
                // 6-byte serial. They are keyed by their database record number, which is also
                // stored in tcuAddr.
                DeviceNode d = new DeviceNode(domain, new NodeAddress(), DeviceNode.InstallState.Installed, Capabilities.createCapabilitiesArray(26, 48), new byte[6]);
                d.tcuAddr = t.getRecordNumber();
                d.typeName = t.getDeviceTypeName();
                dm.putTcuDeviceNode(t.getRecordNumber(), d);
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, String.format("Device (TCU) %s added to device map.", d.nodeAddress.toString()));
                }
            }
        }

        private void populateDeviceMapWithDcuAndSubDevices(DataServices dss, DeviceNodeContainer dm) throws DBException {
            List<ModuleInfo> moduleinfos = dss.moduleList();
            ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName());
            sp.close();
            // One batch query gets the type names of every door controller in the database. A door
            // with no reply keeps the empty type name set below.
            Map<NodeAddress, DeviceNodeInfoMessage> devinfomap =  HardwareManager.getDeviceNodeInfo(HardwareManager100.this.getSession(), dss.doorRecordList().stream().map(d -> d.getNodeAddress()), DEVICE_NODE_INFO_MESSAGE_TIMEOUT);
            
            dss.doorRecordList().forEach(dr -> {
                int domainaddr = dr.getNodeAddress().getDomainAddr();
                String devicetypename = "";
                
                DeviceNodeInfoMessage d = devinfomap.get(dr.getNodeAddress());
                if (d != null) {
                    devicetypename = d.typeName;
                }
                
                // Builds the DCU node from the door record, with the session's compatibility level
                // and the door name. Its address is a clone, so later changes to the node's
                // address do not touch the door record.
                DeviceNode dn = new DeviceNode(dr.getNodeAddress().cloneThis(), DeviceNode.InstallState.Installed, dr.getCapabilities(), dr.getSerialNumber(), getSession().getClevel(), 0, 0, devicetypename, dr.getName());
                NodeAddress a = dn.nodeAddress;
                
                
                // The modules array lines up with SubAddress.moduleAddresses(): slot i holds the
                // module at address maddrs[i], and an empty slot is null.
                DbModule[] ms = HardwareConfiguration.getModulesForDoor(dss, moduleinfos, dr);
                int[] maddrs = SubAddress.moduleAddresses();
                for (int i = 0; i < ms.length; i++){
                    DbModule m = ms[i];
                    if (m == null) continue;
                    int sa = maddrs[i];
                    // A module with capability 23 sits 4 below its slot's usual sub-address; for
                    // example, slot address 12 becomes 8 for such a module.
                    if (Capabilities.hasCapability(m, 23)) sa -= 4;
                    NodeAddress maddr = new NodeAddress(domainaddr, dr.getNodeAddress().getLocalDcuAddr(), sa);
                    DeviceNode mdn = new DeviceNode(maddr, DeviceNode.InstallState.Installed, m.getCapabilities(), m.getSerialNumber(), getSession().getClevel(), 0, 0, "", "");
                    dn.putSubNode(mdn);
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Device (module) %s added as sub device to dcu %s serial/caps %s/%s", maddr.toString(), a.toString(), StringHelper.byteArrayToHexString(mdn.installedSerial), StringHelper.byteArrayToHexString(mdn.installedCaps)));
                    }
                }
                int[] subterminaladdr = SubAddress.terminalAddresses();
                for (int i = 0; i < subterminaladdr.length; i++){
                    // Only terminal positions the door record reports as installed become
                    // sub-nodes, each named after its SubTerminal record.
                    if (dr.isSubTerminalInstalled(subterminaladdr[i])){
                        SubTerminal t = dr.getSubTerminal(subterminaladdr[i]);
                        NodeAddress taddr = new NodeAddress(domainaddr, dr.getNodeAddress().getLocalDcuAddr(), subterminaladdr[i]);
                        DeviceNode tdn = new DeviceNode(taddr, DeviceNode.InstallState.Installed, t.getCapabilities(), t.getSerialNumber(), getSession().getClevel(), 0, 0, "", t.getName());
                        dn.putSubNode(tdn);
                        if (LOG.isLoggable(Level.INFO)) {
                            LOG.log(Level.INFO, String.format("Device (terminal) %s added as sub device to dcu %s", taddr.toString(), a.toString()));
                        }
                    }
                }
                // The map here is always the tracker's own container, so the warning branch runs
                // only if a null container is passed in.
                if (dm != null) {
                    dm.putDcuDeviceNode(dr.getNodeAddress().getDcuAddr(), dr.getIp(), dr.getSerialNumber(), dn);
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Device (DCU) %s added to device map.", a.toString()));
                    }
                } else {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.WARNING, String.format("Device node container in domain %d for DCU node %d not found. DCU does probably reference a domain that not exist.", dr.getNodeAddress().getDomainAddr(), dr.getNodeAddress().getLocalDcuAddr()));
                    }
                }
            });
        }
             
        private boolean isConnectionPointController(DeviceNode n) {
            // True when the node's controller address equals the endpoint the session's connection
            // goes through. That controller counts as online by definition, and it may not be
            // uninstalled.
            return getSession().getConnection().getConnectionEndPointAddress().equals(n.nodeAddress.asControllerAddress());
        }
        
        /**
         * Does the work to compare results from a tracker inventory with
         * the content of the private DeviceMap. This is where device 
         * attach and detach events are detected and fired up. 
         * 
         * @param collected map of detected nodes.
         */
        private void updateDeviceNodeInfoMap(Map<Integer, DeviceNode> collected){
            int sessionclevel = getSession().getClevel();
            // Called with the CCU replies and then with the DCU replies of a full pass, while
            // run() holds the map's monitor. Detected nodes are matched to stored ones and the
            // stored ones updated; attach and compatibility-level events fire for differences
            // found, and a second loop looks for stored sub-devices that went missing.
            for (DeviceNode detectedroot: collected.values()){
                NodeAddress a = detectedroot.nodeAddress;
                DeviceNode storedroot;
                // Stored roots are found by TCU number, CCU address or DCU address, depending on
                // the detected node's kind.
                if (detectedroot.isTcu()){
                    storedroot = privateDeviceMap.getTcuDeviceNode(detectedroot.tcuAddr);
                } else {
                    if (a.isCcuAddr()){
                        storedroot = HardwareHelper.lookupCcuDevice(privateDeviceMap, a);
                    } else {
                        storedroot = HardwareHelper.lookupDcuDevice(privateDeviceMap, a);
                    }
                }
                // A detected root that is not in the map (not in the database) is only logged. It
                // and its sub-devices are skipped and fire no events.
                if (storedroot == null){
                    if (LOG.isLoggable(Level.INFO)){
                        LOG.log(Level.INFO, String.format("Root node %d:%d not found in device map!", a.getDcuAddr(), a.getAdjustedSubAddr()));
                    }
                    continue;
                }
                // Mismatch handling runs when the detected level differs from the session's, or
                // when the stored node is already marked ClevelMismatch, so that a return to a
                // matching level can be noticed.
                if (hasClevelMismatch(detectedroot) || storedroot.installState == DeviceNode.InstallState.ClevelMismatch){
                        if (isConnectionPointController(detectedroot)){
                            // The controller the session connects through is taken to have the
                            // session's level, so it is never reported as mismatched.
                            detectedroot.cLevel = getSession().getClevel();
                        }
                        // An event fires only when the level actually changed from the stored one.
                        // If it now matches the session, the install state goes back to Installed
                        // and state 1 (restored) fires; otherwise the state becomes ClevelMismatch
                        // and state 0 (detected) fires.
                        if (detectedroot.cLevel != storedroot.cLevel){
                            // Restored?
                            if (detectedroot.cLevel == sessionclevel){
                                storedroot.installState = DeviceNode.InstallState.Installed;
                                fireClevelMismatchState(detectedroot, 1);
                            } else {
                                storedroot.installState = DeviceNode.InstallState.ClevelMismatch;
                                // Not restored.
                                fireClevelMismatchState(detectedroot, 0);
                            }
                        }
                } else {
                    // Compares the stored and detected root through HardwareHelper.isSameDevice,
                    // whose result decides whether the physical device changed. Only an Installed
                    // stored root turns that into a replacement event.
                    if (!HardwareHelper.isSameDevice(storedroot, detectedroot)){
                        if (LOG.isLoggable(Level.INFO)){
                            LOG.log(Level.INFO, 
                                    String.format("Device node changea %s, serial: %s, caps: %s", 
                                            detectedroot.nodeAddress.toString(), 
                                            StringHelper.byteArrayToHexString(storedroot.attachedSerial), 
                                            StringHelper.byteArrayToHexString(storedroot.attachedCaps)));
                            LOG.log(Level.INFO, 
                                    String.format("Device node changeb %s, serial: %s, caps: %s", 
                                            detectedroot.nodeAddress.toString(), 
                                            StringHelper.byteArrayToHexString(detectedroot.attachedSerial), 
                                            StringHelper.byteArrayToHexString(detectedroot.attachedCaps)));
                        }   
                        // Will not set the old node to installed before firing up replaced but hopefully, in hardware control, it will be detached.
                        if (storedroot.installState == DeviceNode.InstallState.Installed){
                            // The detected node goes out as Replacing with a link to the device it
                            // replaces. The stored node becomes Replaced only after the attach
                            // event, which runs synchronously on this thread.
                            detectedroot.installState = DeviceNode.InstallState.Replacing;
                            detectedroot.replacee = storedroot;
                            fireDeviceAttached(detectedroot, null);
                            storedroot.installState = DeviceNode.InstallState.Replaced;
                        }
                    }
                }
                // Stored root takes the detected attributes whichever branch ran above, so type,
                // levels and attached data stay current.
                storedroot.assignAttributes(detectedroot);
                if (!detectedroot.hasSubNodes()) continue;
                Iterator<DeviceNode> subitr = detectedroot.getSubNodeIterator();
                while (subitr.hasNext()){
                    DeviceNode sub = subitr.next();
                    NodeAddress subaddr = sub.nodeAddress;
                    // Sub-devices are matched by address in the DCU part of the map, through their
                    // DCU.
                    DeviceNode stored = HardwareHelper.lookupDcuDevice(privateDeviceMap, subaddr);
                    // An unknown sub-device is added online and Attached under its DCU, looked up
                    // again by domain and local DCU address, and announced with an attach event.
                    if (stored == null){
                        sub.setOnline(true);
                        sub.installState = DeviceNode.InstallState.Attached;
                        storedroot = HardwareHelper.lookupDcuDevice(privateDeviceMap, new NodeAddress(subaddr.getDomainAddr(), subaddr.getLocalDcuAddr()));
                        storedroot.putSubNode(sub);
                        fireDeviceAttached(sub, null);
                        continue;
                    }
                    // Same device found again: if Installed it is brought back online, firing an
                    // online event only on an offline-to-online change. A stored entry in any
                    // other state means something else was recorded there, so the detected device
                    // is announced as Replacing.
                    if (HardwareHelper.isSameDevice(stored, sub)){
                        stored.assignAttributes(sub);
                        if (stored.installState == DeviceNode.InstallState.Installed){
                            if (!stored.isOnline()){
                                stored.setOnline(true);
                                fireOnlineStateChanged(true, stored.nodeAddress, null);
                            }
                        } else {
                            // Something was stored at position. Means replaced.
                            sub.installState = DeviceNode.InstallState.Replacing;
                            fireDeviceAttached(sub, null);
                        }
                    } else {
                        // Different device at a known position. A previous Attached device gets a
                        // detach event if it was online, then the new one an attach. An Installed
                        // or Replaced one is linked as replacee and marked Replaced. Other states
                        // fire nothing.
                        switch (stored.installState){
                            case Attached:
                                if (stored.isOnline()) {
                                    fireDeviceDetached(stored);
                                }
                                fireDeviceAttached(sub, null);
                                break;
                            case Installed:
                            case Replaced:
                                sub.installState = DeviceNode.InstallState.Replacing;
                                sub.replacee = stored;
                                fireDeviceAttached(sub, null);
                                stored.installState = DeviceNode.InstallState.Replaced;
                                break;
                        }
                        // Stored entry then takes the detected device's attributes and online
                        // flag. If its install state ends up Undefined, the next line stops the
                        // scan of this root's remaining sub-devices.
                        stored.setOnline(true);
                        stored.assignAttributes(sub);
                        // In case undefined then stored wont exist in map anymore.
                        if (stored.installState == DeviceNode.InstallState.Undefined) break;
                    }
                }
            }
            // Detach detection of sub devices is skipped on factor100 systems.
            if (getSession().isFactor100()) return;
            // Detach pass: every sub-device under a stored DCU that is missing from the collected
            // replies is handled by its install state. Attached ones are removed from the map and
            // detached, Installed ones go offline (only while their DCU is online), and Replaced
            // ones go back to Installed, offline, with a detach event.
            for (DeviceNode root: getPicoPrivateDcuDeviceNodes()){
                if (root == null) continue;
                if (!root.hasSubNodes()) continue;
                Iterator<DeviceNode> subitr = root.getSubNodeIterator();
                while (subitr.hasNext()){
                    DeviceNode sub = subitr.next();
                    NodeAddress subaddr = sub.nodeAddress;
                    DeviceNode detected = HardwareHelper.lookupDcuDevice(collected, subaddr);
                    if (detected != null) continue;
                    switch(sub.installState){
                        case Attached:
                            root.removeSubNode(subaddr);
                            fireDeviceDetached(sub);
                            break;
                        case Installed:
                            // Installed sub device gone -> offline.
                            if (root.isOnline() && sub.isOnline()){
                                sub.setOnline(false);
                                fireOnlineStateChanged(false, subaddr, null);
                            }
                            break;
                        case Replaced:
                            // Replacing sub device gone -> detach.
                            sub.installState = DeviceNode.InstallState.Installed;
                            sub.setOnline(false);
                            fireDeviceDetached(sub);
                            break;
                    }
                }
            }
        }
      
        public void run(){
            // One pass has three phases: under runLock, claim the running flag and pick the mode;
            // under the map's monitor, refresh root online bits and, in full mode, query the
            // network; then, in finally, release the flag, record the mode and wake waiters.
            try {
                // <editor-fold defaultstate="collapsed" desc="init run">
                this.runLock.lock();
                try {
                    // A pass already running (for example a timer pass while a slow full pass
                    // runs) makes this call return at once. The finally block still runs and
                    // resets runMode, which clears a mode set by acquireAndRunTracker.
                    if (this.isRunning) {
                        return;
                    }
                    this.isRunning = true;
                    
                    // If the map never loaded (initData failed during enable), it is loaded here
                    // first. A fresh tracker's first pass only checks root online state unless a
                    // mode was requested.
                    if (!hasInitialized){
                        initData();
                        
                        /*
                        Initial run defaults to mode 2
                        */
                        if (runMode == RUNMODE_UNDEFINED){
                            runMode = RUNMODE_CHECKROOTONLINESTATE;
                        }
                    } else {
                        // Only timer passes pick their own mode: full when no full pass has
                        // finished yet or at least 60 s (INTERVAL_FULLRUN) have passed since the
                        // last one, else a root check. With the 10 s timer, roughly every sixth
                        // pass is full.
                        if (this.internalContext) {
                            if (this.lastFullModeDT == null || 
                                    (new Date().getTime() - lastFullModeDT.getTime()) >= INTERVAL_FULLRUN) {
                                runMode = RUNMODE_FULL;
                            } else {
                                runMode = RUNMODE_CHECKROOTONLINESTATE;
                            }
                        }
                    }
                } finally {
                    // runLock is released before the slow network work, so acquireAndRunTracker
                    // callers can enter and wait on the condition instead of blocking on the lock.
                    this.runLock.unlock();
                }
                
                // </editor-fold>
                
                synchronized (this.privateDeviceMap) {
                    // <editor-fold defaultstate="collapsed" desc="refresh controller nodes in domain thread">
                    BitSet rootonlineset = getRootNodeOnlineState();

                    if (rootonlineset == null) {
                        this.lastRunMode = RUNMODE_UNDEFINED;
                        this.runMode = RUNMODE_UNDEFINED;
                    } else {
                        // Writes the computed bits back onto the DCU nodes while holding the lock
                        // named for the current root online state.
                        synchronized (this.currentRootOnlineMapLock) {
                            HardwareHelper.onlinesetToMap(getPicoPrivateDcuDeviceNodes(), rootonlineset);
                        }
                    }

                    // Only full passes talk to the network. A root-check pass ends after the
                    // online-bit refresh above.
                    if (runMode == RUNMODE_FULL){
                        // update controller nodes from root...
                        Map<Integer, Integer> rootnodes = getRootNodeDeviceNodeList(rootonlineset);
                        List<DeviceNode> onlineccus = privateDeviceMap.getCcuDeviceNodes().stream().filter(d->d.isOnline()).collect(Collectors.toList());
                        // CCUs are refreshed before the DCUs, each from its own reply set, through
                        // two separate merge calls.
                        Map<Integer, DeviceNode> ccus = collectCcuNodeInfo(onlineccus);
                        updateDeviceNodeInfoMap(ccus);
                        // Collect info about all online root nodes.
                        Map<Integer, DeviceNode> collected = collectDeviceNodeInfo(rootnodes);
                        updateDeviceNodeInfoMap(collected);
                    }
                    // </editor-fold>
                }
            } catch (PicoException ex){
                // A PicoException ends the pass early. It is logged unless its error code is 7,
                // and the finally block below still clears the running state.
                if (ex.getErrorCode() != 7){
                    Logger.getLogger(DeviceNodeTracker.class.getName()).log(Level.SEVERE, null, ex);
                }
            } finally {
                // Runs on every exit, including the early return for an overlapping pass. Because
                // runMode was moved into lastRunMode, a failed full pass still counts as full for
                // the 60 s interval and for acquireAndRunTracker's skip test.
                this.runLock.lock();
                try {
                    this.isRunning = false;
                    lastRunMode = runMode;
                    /*
                    Store time stamp for when last full run mode sequence was performed.
                    */
                    if (lastRunMode == RUNMODE_FULL){
                        this.lastFullModeDT = new Date();
                    }
                    runMode = RUNMODE_UNDEFINED;
                    // Wakes one thread waiting in acquireAndRunTracker. That waiter checks
                    // isRunning again before starting its own pass.
                    this.runCondition.signal();
                }  finally {
                    this.runLock.unlock();
                }
            }
        }
        
        /**
         * Method is called by the install methods. The method fires up
         * install events and updates the private device map to reflect
         * the install.
         * 
         * @param n DeviceNode to store in the private device map.
         * @throws pico.utils.PicoException
         * 
         */
        public void addDeviceToDeviceMap(DeviceNode n) throws PicoException {
            // Puts a copy of the node into the map and fires install events, all under the map's
            // monitor. The caller's node is used only for its TCU number. The install path for
            // each kind decides the online flag, and every path sets install state Installed and
            // copies attached serial and capabilities into the installed fields.
            synchronized (this.privateDeviceMap) {
                DeviceNode n2 = n.cloneThis();
                NodeAddress a = n2.nodeAddress;
                DeviceNodeContainer c = this.privateDeviceMap;
                if (c == null) {
                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO, String.format("Unable to add device %s to device map. A domain container could not be resolved.", a.toString()));
                    }
                    throw new PicoException(861);
                }
                if (n2.isTcu()){
                    // For a replacement the old TCU lookup only logs a missing entry.
                    // putTcuDeviceNode then overwrites whatever is stored under that number.
                    if (n2.installState == DeviceNode.InstallState.Replaced) {
                        DeviceNode stored = c.getTcuDeviceNode(n.tcuAddr);
                        if (stored == null) {
                            if (LOG.isLoggable(Level.INFO)) {
                                LOG.log(Level.INFO, String.format("Could not replace information terminal %s in device map. Device node not found.", a.toString()));
                            }
                        }
                    }
                    c.putTcuDeviceNode(n.tcuAddr, n2);
                    n2.setOnline(true);
                    n2.installState = DeviceNode.InstallState.Installed;

                    n2.installedCaps = n2.attachedCaps;
                    n2.installedSerial = n2.attachedSerial;
                    fireDeviceInstallStateChange(n2, true);
                } else {
                    if (n2.isCcu()){
                        if (n2.installState == DeviceNode.InstallState.Replaced) {
                            DeviceNode stored = c.getCcuDeviceNode(a.getCcuAddr());
                            if (stored == null) {
                                if (LOG.isLoggable(Level.INFO)) {
                                    LOG.log(Level.INFO, String.format("Could not replace device %s in device map. Device node not found.", a.toString()));
                                }
                            }
                        }
                        c.putCcuDeviceNode(a.getCcuAddr(), n2);
                        // A newly installed CCU is online only if it is the session's connection
                        // point; others wait for the tracker.
                        n2.setOnline(isConnectionPointController(n2));
                        n2.installState = DeviceNode.InstallState.Installed;

                        n2.installedCaps = n2.attachedCaps;
                        n2.installedSerial = n2.attachedSerial;
                        fireDeviceInstallStateChange(n2, true);
                    } else {
                        if (n2.isDcu()) {
                            // When a DCU is replaced, the old node hands its sub-devices to the
                            // new one and then clears its own list, so the modules and terminals
                            // end up under the new node only.
                            if (n2.installState == DeviceNode.InstallState.Replaced) {
                                DeviceNode stored = c.getDcuDeviceNode(a.getDcuAddr());
                                if (stored == null) {
                                    if (LOG.isLoggable(Level.INFO)) {
                                        LOG.log(Level.INFO, String.format("Could not replace device %s in device map. Device node not found.", a.toString()));
                                    }
                                } else {
                                    if (stored.hasSubNodes()) {
                                        n2.putAllSubNodes(stored);
                                        // Incase of replaced we do place ownership of subdevices to the
                                        // new node object.
                                        stored.clearSubNodes();
                                    }
                                }
                            }
                            // Removes any stored DCU with the same serial (the device moved to
                            // another address) and the one at the target address before storing,
                            // so the map holds the device once.
                            c.removeDcuDeviceNodes(n2.attachedSerial);
                            c.removeDcuDeviceNode(a.getDcuAddr());
                            c.putDcuDeviceNode(a.getDcuAddr(), n2.ip, n2.attachedSerial, n2);
                            // Installed DCUs start offline. Their online state is set later by the
                            // tracker's online handling.
                            n2.setOnline(false);
                            n2.installState = DeviceNode.InstallState.Installed;
                            if (hasClevelMismatch(n2)) {
                                n2.cLevel = -1;
                            }
                            n2.installedCaps = n2.attachedCaps;
                            n2.installedSerial = n2.attachedSerial;
                            fireDeviceInstallStateChange(n2, true);
                        } else if (n2.isModule() || a.isTerminalAddr()) {
                            // Executes logic to check consistency with install event.
                            DeviceNode dn = c.getDcuDeviceNode(a.getDcuAddr());
                            if (dn == null) {
                                if (LOG.isLoggable(Level.INFO)) {
                                    LOG.log(Level.INFO, String.format("Could not add device %s to map, no root device found.", a.toString()));
                                }
                                return;
                            }
                            // A sub-device that is not yet stored is added under its DCU as
                            // Installed. If no DCU exists the method returns without an event.
                            if (!dn.hasSubNodes() || dn.getSubNode(a) == null) {
                                dn.putSubNode(n2);
                                n2.setOnline(false);
                                n2.installState = DeviceNode.InstallState.Installed;
                                n2.installedCaps = n2.attachedCaps;
                                n2.installedSerial = n2.attachedSerial;
                                fireDeviceInstallStateChange(n2, true);
                            } else {
                                DeviceNode ninmap = dn.getSubNode(a);
                                // An already known sub-device changes only from Attached or
                                // Replaced. A Replaced one first fires an uninstall for a copy of
                                // the old entry, then an install. Other states are left as they
                                // are, with no event.
                                if (ninmap.installState == DeviceNode.InstallState.Attached) {
                                    ninmap.installState = DeviceNode.InstallState.Installed;
                                    ninmap.installedCaps = n2.attachedCaps;
                                    ninmap.installedSerial = n2.attachedSerial;
                                    fireDeviceInstallStateChange(ninmap, true);
                                } else if (ninmap.installState == DeviceNode.InstallState.Replaced) {
                                    fireDeviceInstallStateChange(ninmap.cloneThis(), false);
                                    ninmap.installState = DeviceNode.InstallState.Installed;
                                    ninmap.installedCaps = n2.attachedCaps;
                                    ninmap.installedSerial = n2.attachedSerial;
                                    fireDeviceInstallStateChange(ninmap, true);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        /**
         * Removes the device from the private device map and fires an uninstall event.
         * 
         * @param d 
         */
        public void removeDeviceFromDeviceMap(DeviceNode d){
            synchronized (this.privateDeviceMap){
                DeviceNodeContainer c = this.privateDeviceMap;
                DeviceNode n = null;
                NodeAddress a = d.nodeAddress;
                if (c != null){
                    // Removal goes by the given node's kind and address: CCU, DCU or TCU entries
                    // come straight out of the container, while modules and terminals are removed
                    // from their DCU's sub-node list.
                    if (d.isCcu()) {
                        n = c.removeCcuDeviceNode(a.getCcuAddr());
                    } else if (d.isDcu()){
                        n = c.removeDcuDeviceNode(a.getDcuAddr());
                    } else if (d.isTcu()){
                        n = c.removeTcuDeviceNode(d.tcuAddr);
                    } else if (a.isModuleAddr() || a.isTerminalAddr()) {
                        DeviceNode dn = c.getDcuDeviceNode(a.getDcuAddr());
                        if (dn != null && dn.hasSubNodes()) {
                            n = dn.removeSubNode(a);
                        }
                    }
                    // Uninstall event fires with the node actually removed from the map. If
                    // nothing was found, only a log line is written.
                    if (n != null) {
                        fireDeviceInstallStateChange(n, false);
                    } else {
                        if (LOG.isLoggable(Level.INFO)) {
                            LOG.log(Level.INFO, String.format("Could not remove requested device %s from map, as it was not found.", a.toString()));
                        }
                    }
                }
            }
        }
        
        /**
         * Returns a list of all known device nodes in the tracked device node map
         * regardless of installation status.
         * 
         * @return 
         */
        public List<DeviceNode> getDeviceNodeList(){
            // Returns cloneThis() results for CCUs, then DCUs, then TCUs. Modules and terminals
            // are not listed on their own; they come with their DCU.
            List<DeviceNode> result = new ArrayList<>();
            synchronized (privateDeviceMap){
                privateDeviceMap.getCcuDeviceNodes().forEach(n->{result.add(n.cloneThis());});
                privateDeviceMap.getDcuDeviceNodes().forEach(n->{result.add(n.cloneThis());});
                privateDeviceMap.getTcuDeviceNodes().forEach(n->{result.add(n.cloneThis());});
            }
            return result;
        }
                
        public DeviceNodeContainer getDeviceMap(){
            synchronized (this.privateDeviceMap){
                // Callers such as the install checks get a HardwareHelper copy of the container,
                // made under the monitor so it reflects one consistent moment.
                return HardwareHelper.cloneDeviceMap(this.privateDeviceMap);
            }
        }
        
        public Map<NodeAddress, Boolean> getCurrentRootOnlineStateMap(){
            // Covers CCUs and DCUs only, keyed by cloned addresses. addDeviceListener sends this
            // as a new listener's first online-state event.
            Map<NodeAddress, Boolean> result = new HashMap<>();
            synchronized (privateDeviceMap){
                privateDeviceMap.getCcuDeviceNodes().forEach(n->{
                    Boolean b = result.put(n.nodeAddress.cloneThis(), n.isOnline());
                });
                privateDeviceMap.getDcuDeviceNodes().forEach(n->{
                    Boolean b = result.put(n.nodeAddress.cloneThis(), n.isOnline());
                });
            }
            return result;
        }
         
        /**
         * Requests a run in the given mode (full or root online-state only). If a run is in
         * progress, it waits for it to end. Unless forced, the run is skipped when the last
         * run had the same mode, or was full while a root check is requested. For example, last
         * FULL with CHECKROOTONLINESTATE requested is skipped, but last CHECKROOTONLINESTATE with
         * FULL requested runs. The run happens on the caller's thread while runLock is held.
         */
        public void acquireAndRunTracker(int reqmode, boolean force){
            // Only FULL and CHECKROOTONLINESTATE can be requested; any other value, including
            // UNDEFINED, throws IllegalArgumentException.
            if (reqmode != RUNMODE_FULL && reqmode != RUNMODE_CHECKROOTONLINESTATE){
                throw new IllegalArgumentException();
            }
            this.runLock.lock();
            try {
                // A while loop rather than a single wait, because a timer pass may begin between
                // the signal and this thread getting the lock back.
                while (this.isRunning) {
                    runCondition.await();
                }
                /*
                Unless forced, skip the run if the last run was of the requested
                mode or a full run.
                */
                if (force || !(lastRunMode == RUNMODE_FULL && reqmode == RUNMODE_CHECKROOTONLINESTATE || lastRunMode == reqmode)) {
                    // internalContext false keeps run() from replacing the requested mode with its
                    // own time-based choice.
                    this.runMode = reqmode;
                    this.internalContext = false;
                    // runLock is reentrant, so run() can lock it again on this thread. Timer
                    // passes stay blocked until the whole requested pass and this method's finally
                    // block have finished.
                    run();
                }
            } catch (InterruptedException ex) {
                /*
                Interrupted while waiting, the run is skipped.
                */
                Thread.currentThread().interrupt();
            } finally {
                // Restored on every exit, so later timer passes choose their mode again.
                this.internalContext = true;
                this.runLock.unlock();
            }
        }
        
        private void updateOnlineState() throws PicoException {
            // Uses the current subscriber with no null check. After close() has set it to null,
            // this needs an enable call first to recreate it.
            this.devSubscr.enableControllerList();
        }

        /**
         * Does not start event subscription.
         */
        private void createDeviceEventSubscriber() {
            // The subscriber gets the tracker's own container and the outer manager, so the events
            // it handles act on the same map that passes and installs change.
            this.devSubscr = new DeviceEventSubscriber(getSession(), this.privateDeviceMap, HardwareManager100.this);
        }
    }
        
    /**
     * Adapter so java.util.Timer can run the tracker. Each pass runs on the timer's single thread.
     */
    private static class DeviceNodeTrackerTimerTask extends TimerTask {
        private final DeviceNodeTracker tracker;
        public DeviceNodeTrackerTimerTask(DeviceNodeTracker t){
            this.tracker = t;
        }

        @Override
        public void run() {
            // Overlapping timer passes cannot build up: a pass still running makes tracker.run()
            // return at once.
            this.tracker.run();
        }
    }
        
    public HardwareManager100(Session s) {
        // Only the configuration helper is built here. The tracker and timer wait for enable().
        super(s);
        hwConf = new HardwareConfiguration(s);
    }
    
    @Override
    protected void finalize() throws Throwable {
        // Runs close() if the object is garbage collected without being closed.
        this.close();
        super.finalize();
    }
    
    
    
    
    // <editor-fold defaultstate="collapsed" desc="HardwareManagerListener event scheduling and firing">
    
    private void fireClevelMismatchState(DeviceNode n, int state){
        // State 0 is logged as "detected" and 1 as "restored". Dummy devices are logged but never
        // sent to listeners.
        if (LOG.isLoggable(Level.INFO)){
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
        if (n.isDummyDevice()) return;
        List<DeviceListener> ls = getDeviceListenersByEventType(2);
        if (ls.isEmpty()) return;
        // Listeners are called one after another on a new thread. Each gets its own cloneThis() of
        // the node, so one listener's changes are not seen by the next.
        Thread t = new Thread(()->{
            ls.forEach(l->{
                l.onClevelMismatchState(n.cloneThis(), state);
            });
        });
        t.setName("Thread HardwareManager100 - fireClevelMismatchState");
        t.start();
    }
    
    /**
     * This call will also fire up events for devices that is replaced.
     * 
     * @param n The DeviceNode object describing the attached device
     * @param src The ControllerAddress object for the source controller or null if not applicable
     */
    @Override
    public void fireDeviceAttached(DeviceNode n, ControllerAddress src){
        // Unlike the other fire methods, this one calls listeners on the caller's thread. From the
        // tracker that thread holds the map's monitor, so a slow listener delays the whole pass.
        if (LOG.isLoggable(Level.INFO)){
            LOG.log(Level.INFO, String.format("Device node attached/replaced %s, serial: %s, caps: %s", n.nodeAddress.toString(), StringHelper.byteArrayToHexString(n.attachedSerial), StringHelper.byteArrayToHexString(n.attachedCaps)));
        }
        if (!n.isDummyDevice()) {
            getDeviceListenersByEventType(2).forEach(l -> l.onDeviceAttached(n, src));
        } else {
            if (LOG.isLoggable(Level.INFO)){
                LOG.log(Level.INFO, "Dummy device attached");
            }
        }
    }
    
    private void fireDeviceDetached(DeviceNode d){
        NodeAddress a = d.nodeAddress;
        if (LOG.isLoggable(Level.INFO)){
            LOG.log(Level.INFO, String.format("Device node detached %s serial: %s", a.toString(), StringHelper.byteArrayToHexString(d.attachedSerial)));
        }
        // Detach listeners are called on a new thread with the same node object the tracker holds,
        // not a copy.
        if (!d.isDummyDevice()) {
            List<DeviceListener> ls = getDeviceListenersByEventType(2);
            if (ls.isEmpty()) return;
            Thread t = new Thread(() -> {
                ls.stream().forEach(l->{
                    l.onDeviceDetached(d);
                });
            });
            t.setName("Thread hardwareManager100 - fireDeviceAttached");
            t.start();
        }
    }
    
    private void fireDeviceInstallStateChange(DeviceNode n, boolean installed) {
        NodeAddress a = n.nodeAddress;
        if (LOG.isLoggable(Level.INFO)){
            LOG.log(Level.INFO, installed ? 
                    String.format("Device installed %s serial: %s caps: %s", a.toString(), StringHelper.byteArrayToHexString(n.attachedSerial), StringHelper.byteArrayToHexString(n.attachedCaps)) : 
                    String.format("Device uninstalled %s", a.toString()));
        }
        // Install and uninstall notifications use device-event listeners, selected with event type
        // 2, and run on a new thread.
        List<DeviceListener> ls = getDeviceListenersByEventType(2);
        if (ls.isEmpty()) return;
        Thread t = new Thread(() -> {
            ls.forEach(l->{
                if (installed){
                    l.onDeviceInstalled(n);
                } else {
                    l.onDeviceUninstalled(n);
                }
            });
        });
        t.setName("Thread HardwareManager100 - fireDeviceInstallStateChange");
        t.start();
    }
        
    private void fireOnlineStateChanged(boolean isonline, NodeAddress a, DeviceListener l){
        // Wraps one address and state into a single-entry map for the map-based method below.
        Map<NodeAddress, Boolean> onlinestates = new HashMap<>();
        onlinestates.put(a, isonline);
        fireOnlineStateChanged(onlinestates, l);
    }
    
    private void fireOnlineStateChanged(Map<NodeAddress, Boolean> onlinestates, DeviceListener l){
        if (LOG.isLoggable(Level.INFO)){
            onlinestates.keySet().forEach(a->{
                LOG.log(Level.INFO, String.format("Device node %s is %s", a.toString(), onlinestates.get(a) ? "online" : "offline"));
            });
        }
        List<DeviceListener> ls;
        // With no target listener, every online-state listener (event type 1) is notified. With a
        // target, only that one is, which addDeviceListener uses to send the first snapshot to a
        // new registration.
        if (l == null) {
            ls = getDeviceListenersByEventType(1);
        } else {
            ls = new ArrayList<>();
            ls.add(l);
        }
        if (ls.isEmpty()) return;
        Thread t = new Thread(() -> {
            ls.forEach(li->{
                li.onOnlineStateChanged(onlinestates);
            });
        }, "Thread-HardwareManager100 onOnlineStateChanged");
        t.start();
    }
    
    private List<DeviceListener> getDeviceListenersByEventType(int type){
        // Copies the matching listeners under the list's monitor, so the firing thread iterates a
        // private list and registrations made later do not affect it.
        synchronized (deviceListeners){
            return deviceListeners.stream().filter(l->FlagsHelper.isFlagSet(l.getFilter(), type)).collect(Collectors.toList());
        }
    }
    // </editor-fold>
    
    private static boolean matchesInventoryFilter(int filter, DeviceNode n){
        // Filter 0 accepts every node. Filter 1 accepts Installed, Replaced or ClevelMismatch
        // nodes. Filter 2 accepts Attached or Replaced nodes that are not dummy devices. Any other
        // value accepts none, but inventorySystem allows only 0 to 2.
        boolean result = false;
        switch (filter){
            case 0:
                result = true;
                break;
            case 1:
                result = (n.installState == DeviceNode.InstallState.Installed || 
                        n.installState == DeviceNode.InstallState.Replaced || 
                        n.installState == DeviceNode.InstallState.ClevelMismatch);
                break;
            case 2:
                result = (n.installState == DeviceNode.InstallState.Attached || 
                        n.installState == DeviceNode.InstallState.Replaced) && !n.isDummyDevice();
                break;
        }
        return result;
    }
    
    @Override
    public void addDeviceListener(DeviceListener l) {
        // The listener's filter must include flag 1 or flag 2; for example filter 4 is refused
        // with IllegalArgumentException.
        if ((l.getFilter() & 3)==0){
            throw new IllegalArgumentException();
        }
        deviceListeners.add(l);
        if ((l.getFilter() & 1)==1){
            // A listener asking for online-state events gets the current CCU and DCU online map
            // right away, on its own event thread, before any change event.
            fireOnlineStateChanged(dnTracker.getCurrentRootOnlineStateMap(), l);
        }
    }
    
    @Override
    public void removeDeviceListener(DeviceListener l) {
        deviceListeners.remove(l);
    }
    
    @Override
    public void removeListener(HardwareManagerListener l) {
        eventListeners.remove(HardwareManagerListener.class, l);
    }

    @Override
    public void addListener(HardwareManagerListener l) {
        eventListeners.add(HardwareManagerListener.class, l);
    }
    
    @Override
    public void setDeviceListenersOptionalFlag(boolean value){
        // forEach on a Collections.synchronizedList holds its monitor, so the flag is set for a
        // stable set of listeners.
        deviceListeners.forEach(l->{
            l.optionalFlag = value;
        });
    }
    
    // <editor-fold defaultstate="collapsed" desc="general overrides">
    private static void cleanupTimer(Timer t){
        // cancel() stops further passes and ends the timer thread after any running task; purge()
        // removes the cancelled tasks from the queue. A null timer is ignored.
        if (t != null){
            t.cancel();
            t.purge();
        }
    }
            
    @Override
    public void close() {
        // Shuts services down before closing the tracker, so no timer pass or subscription
        // outlives the subscriber. Listeners still registered are logged as a warning and then
        // dropped.
        super.close();
        disable(-1);
        if (dnTracker != null){
            dnTracker.close();
        }
        int noflisteners = deviceListeners.size();
        if (LOG.isLoggable(Level.WARNING)){
            if (noflisteners > 0){
                LOG.log(Level.WARNING, "Nof hw listeners still registered: "+noflisteners);
            }
        }
        deviceListeners.clear();
        if (LOG.isLoggable(Level.INFO)){
            LOG.log(Level.INFO, "Hardware Manager closed");
        }
    }

    /**
     * Disabling services will not unregister existing DeviceListener:s.
     */
    @Override
    public synchronized void disable(int services){
        // <editor-fold defaultstate="collapsed" desc="disable implementation">
        if (
                FlagsHelper.isFlagSet(services, 2) &&
                FlagsHelper.isFlagSet(enabledServices, 2)) {
            // Each service is turned off only if it was both requested and running, so repeated
            // disable calls do nothing. Stopping online tracking also cancels the timer, and the
            // tracker's subscription is disabled as a whole.
            dnTracker.disableOnlineStateEvents();
            cleanupTimer(dnTrackerTimer);
            dnTrackerTimer = null;
            enabledServices = FlagsHelper.resetFlag(enabledServices, 2);
        }
        if (
                FlagsHelper.isFlagSet(services, 1) &&
                FlagsHelper.isFlagSet(enabledServices, 1)) {
            dnTracker.disableHardwareEvents();
            enabledServices = FlagsHelper.resetFlag(enabledServices, 1);
        }
        // Service value -1 means "everything": both kinds of tracker events are disabled again and
        // the flag set is cleared, whatever the single-flag branches did.
        if (services == -1 && dnTracker != null){
            dnTracker.disableOnlineStateEvents();
            dnTracker.disableHardwareEvents();
            enabledServices = 0;
        }
        if (LOG.isLoggable(Level.INFO)){
            LOG.log(Level.INFO, String.format("Hardware Manager disabled (services = %d)", services));
        }
    // </editor-fold>
    }
    
    @Override
    public synchronized void enable(int services) {
        // <editor-fold defaultstate="collapsed" desc="enable implementation">
        if (dnTracker == null){
            // The first enable creates the tracker and loads its map from the database. A load
            // failure is only logged; the tracker then retries the load on its first run() pass.
            dnTracker = new DeviceNodeTracker();
            try {
                dnTracker.initData();
            } catch (PicoException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (
                FlagsHelper.isFlagSet(services, 2) &&
                !FlagsHelper.isFlagSet(enabledServices, 2)) {
            // First pass 500 ms after enabling, then one every 10 s (INTERVAL_DEVICETRACKER) with
            // fixed delay. The Timer's thread is not a daemon, so it lives until disable or close
            // cancels it.
            dnTrackerTimer = new Timer("Timer-DeviceNodeTracker");
            dnTrackerTimer.schedule(new DeviceNodeTrackerTimerTask(dnTracker), 500, INTERVAL_DEVICETRACKER);
            dnTracker.enableOnlineStateEvents();
            enabledServices = FlagsHelper.setFlag(enabledServices, 2);
        }
        if (
                FlagsHelper.isFlagSet(services, 1) &&
                !FlagsHelper.isFlagSet(enabledServices, 1)) {
            // Hardware events need the tracker's subscriber. enableHardwareEvents creates it if
            // close() dropped it.
            dnTracker.enableHardwareEvents();
            enabledServices = FlagsHelper.setFlag(enabledServices, 1);
        }
        if (LOG.isLoggable(Level.INFO)){
            LOG.log(Level.INFO, String.format("Hardware Manager enabled (services = %d)", services));
        }
    // </editor-fold>
    }
    
    @Override
    public DeviceNode getDeviceNode(NodeAddress a) throws PicoException {
        // Builds a DeviceNode from a fresh DeviceNodeInfoMessage request, bypassing the tracker's
        // map.
        return new DeviceNode(getDeviceNodeInfoMessage(a));
    }

    @Override
    public boolean hasSupportForExtendedPersons() {
        return true;
    }
    
    @Override
    public HardwareConfiguration getConfiguration() {
        return hwConf;
    }
    
    @Override
    public DiagnosticsMessage getNodeDiagnostics(NodeAddress a) throws PicoException {
        // Diagnostics are asked of the node's controller address, not its full sub-address, and
        // the call waits up to 15 s (DIAGNOSTICS_TIMEOUT).
        ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName()+".getNodeDiagnostics");
        try {
            return (DiagnosticsMessage)sp.requestResponseWithTimeout(new RequestDiagnosticsMessage(a.asControllerAddress()), DIAGNOSTICS_TIMEOUT, new Class[]{DiagnosticsMessage.class});
        } finally {
            sp.close();
        }
    }
    
    /**
     * Validates the node address against the valid max node addresses (outside of the context of a 
     * system instance).
     * 
     * @return 
     */
    private boolean validateNodeAddress(NodeAddress a){
        // DCU, module and terminal addresses are checked by DCU number against
        // MAX_DOMAINS_PER_SYSTEM × MAX_DOORS_PER_DOMAIN, exclusive. For example, with 4 domains of
        // 50 doors the range is 0..199. CCU numbers must be 0..99. Any other address kind, such as
        // a TCU's, passes.
        boolean result = true;
        // <editor-fold defaultstate="collapsed" desc="Validate NodeAddress">
        if (a.isDcuAddr() || a.isModuleAddr() || a.isTerminalAddr()) {
            DBMetrics m = getSession().getDataServices().getMetrics();
            int dcuaddr = a.getDcuAddr();
            if (dcuaddr < 0 || dcuaddr >= (m.MAX_DOMAINS_PER_SYSTEM * m.MAX_DOORS_PER_DOMAIN)) {
                result = false;
            }
        } else if (a.isCcuAddr()) {
            int ccuaddr = a.getCcuAddr();
            if (ccuaddr < 0 || ccuaddr > 99) {
                result = false;
            }
        }
        // </editor-fold>
        return result;
    }
    
    /**
     * Installs a cluster controller specified by the attributes in the provided DeviceNode instance in
     * the current controller.
     * 
     * The installed state of the DeviceNode parameter should be set to InstallState.Replaced if a replacement 
     * of a manually pre-configured DB object is wanted/needed.
     * 
     * @param d DeviceNode instance describing the CCU to install.
     * 
     * @throws pico.utils.PicoException 
     */
    private ClusterController installClusterController(DataServices ds, DeviceNode d) throws PicoException {
        // Java assertions run only when enabled, so without -ea a non-factor100 session is not
        // stopped here.
        assert getSession().isFactor100();
        // <editor-fold defaultstate="collapsed" desc="installClusterController implementation">
        NodeAddress a = d.nodeAddress;
        // Lookup the device node in map.
        DeviceNode stored = HardwareHelper.lookupDevice(this.dnTracker.getDeviceMap(), d);
        ClusterController result;
        // A CCU not yet in the map always gets a new database record. If it is in the map and a
        // record exists, that record is reused only when the caller marked the node Replaced;
        // otherwise IllegalArgumentException is thrown before anything is stored.
        if (stored == null){
            result = ds.clusterControllerCreate(a.getCcuAddr());
        } else {
            // There is an installed instance in map. So the db ccu object needs to get a non installed state.
            result = ds.clusterControllerGetByNodeAddr(a.getCcuAddr());
            if (result == null){
                result = ds.clusterControllerCreate(a.getCcuAddr());
            } else {
                if (d.installState != DeviceNode.InstallState.Replaced) {
                    throw new IllegalArgumentException("Device node install state must be set to replaced.");
                }
            }
        }
        result = hwConf.configureClusterController(result, d);
        ds.storeRecord(result);
        // </editor-fold>
        return result;
    }
    
    private DbInformationTerminal installInfoTerminal(DataServices ds, DeviceNode d) throws PicoException {
        assert getSession().isFactor100();
        InfoTermServices tss = new InfoTermServices(ds);
        // The information terminal record is created from the node's TCU number and location, and
        // the node's type name is stored on it.
        DbInformationTerminal result = tss.create(d.tcuAddr, d.location);
        result.setDeviceTypeName(d.typeName);
        tss.store(result);
        return result;
    }
    
    /**
     * Installs a dcu controller specified by the attributes in the provided DeviceNode instance in
     * the current controller.
     * 
     * The installed state of the DeviceNode parameter should be set to InstallState.Replaced if a replacement 
     * of a manually pre-configured DB object is wanted/needed.
     * 
     * Replacement of DCU devices should reuse the same device number.
     * 
     * @param d DeviceNode instance describing the DCU to install.
     * 
     * @throws pico.utils.PicoException 
     */
    private Door installDoorController(DataServices ds, DeviceNode d) throws PicoException {
        // <editor-fold defaultstate="collapsed" desc="installDoorController implementation">
        NodeAddress a = d.nodeAddress;
        // Lookup the device node in map.
        DeviceNode stored;
        // A replacement must find the old DCU in the map, or IllegalArgumentException is thrown. A
        // new install looks it up by address, IP and attached serial instead.
        if (d.installState == DeviceNode.InstallState.Replaced){
            stored = HardwareHelper.lookupDevice(this.dnTracker.getDeviceMap(), d);
            if (stored == null){
                throw new IllegalArgumentException("Device to replace was not found.");
            }
        } else {
            stored = HardwareHelper.lookupDevice(this.dnTracker.getDeviceMap(), a, d.ip, d.attachedSerial);
        }
        Door result;
        if (stored == null){
            result = ds.doorCreate(a.getDcuAddr(), null);
        } else {
            // There is an installed instance in map. So the db dcu object needs to get a non installed state.
            result = ds.doorGet(a.getDcuAddr());
            if (result == null){
                result = ds.doorCreate(a.getDcuAddr(), null);
            } else {
                // Reusing an existing door record is allowed only for replacements. This keeps a
                // second device from taking over a door that is already installed.
                if (d.installState != DeviceNode.InstallState.Replaced) {
                    throw new IllegalArgumentException("Device node install state must be set to replaced.");
                }
            }
        }
        result = hwConf.configureDoorController(d, result);
        ds.storeRecord(result);
        // </editor-fold>
        return result;
    }

    private DbModule installModule(DataServices ds, Door d, DeviceNode n) throws PicoException {
        // <editor-fold defaultstate="collapsed" desc="installModule implementation">
        DbModule result = null;
        // A null door makes the method return null without changing anything.
        // installDeviceNoRegistration already returns early when the door is missing.
        if (d != null) {
            // Does the new module collide with an existing install?
            if (!HardwareConfiguration.validateModuleInstall(ds, n, d)) {
                throw new PicoAppException(860);
            }
            hwConf.cleanupUnusedModuleSettings(ds, n, d, null);
            result = hwConf.configureModule(ds, d, n);
            // The module's settings live on the door record, so the door is what gets stored.
            ds.storeRecord(d);
        }
        // </editor-fold>
        return result;
    }
    
    private SubTerminal installTerminal(DataServices ds, Door d, DeviceNode n) throws PicoException {
        // <editor-fold defaultstate="collapsed" desc="installTerminal implementation">
        SubTerminal result = null;
        if (d != null) {
            result = hwConf.configureDoorTerminal(n, d);
            // The generated terminal name is copied back onto the caller's node, so the map entry
            // added afterwards carries it.
            n.name = result.getName();
            ds.storeRecord(d);
            return result;
        }
        // </editor-fold>
        return result;
    }

    /**
     * Installs a device specified in the <code>DeviceNode</code> by the attributes in the provided DeviceNode instance in
     * the current controller.
     * 
     * The installed state of the DeviceNode parameter should be set to InstallState.Replaced if a replacement 
     * of a manually pre-configured DB object is wanted/needed.
     * 
     * For DCU and CCU devices the configuration submission is stored afterwards.
     * 
     * @param n DeviceNode instance describing the device to install.
     * 
     * @throws pico.utils.PicoException 
     */
    @Override
    public DBObject installDevice(DeviceNode n) throws PicoException {
        DBObject result = installDeviceNoRegistration(n);
        // Only CCU and DCU installs store the configuration submission afterwards. Modules,
        // terminals and TCUs are installed without it.
        if (n.isDcu() || n.isCcu()){
            hwConf.storeSubmission(false);
        }
        return result;
    }
    
    @Override
    public DBObject installDeviceNoRegistration(DeviceNode n) throws PicoException {
        // <editor-fold defaultstate="collapsed" desc="installDevice implementation">
        if (n == null) throw new NullPointerException();
        // Installs are refused with error 271 outside installer mode, and addresses failing
        // validateNodeAddress are refused with error 810.
        if (!getSession().inInstallerMode()){
            throw new PicoException(271);
        }
        NodeAddress a = n.nodeAddress;
        // <editor-fold defaultstate="collapsed" desc="address validation">
        if (!validateNodeAddress(a)){
            throw new PicoAppException(810);
        } 
        boolean isterm = a.isTerminalAddr();
        boolean ismodule = a.isModuleAddr();
        boolean istcu = n.isTcu();
        // Modules and terminals may not carry sub-nodes, and every sub-node of a DCU must share
        // its DCU address. For example, a module at DCU 7 listed under DCU 8 is refused.
        if ((isterm || ismodule) && n.hasSubNodes()) throw new IllegalArgumentException();
        if (n.hasSubNodes()){
            Iterator<DeviceNode> subitr = n.getSubNodeIterator();
            while (subitr.hasNext()){
                DeviceNode sub = subitr.next();
                NodeAddress subaddr = sub.nodeAddress;
                if (subaddr.getDcuAddr() != a.getDcuAddr()){
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "Mismatched nodeaddress! Device: "+a.getDcuAddr()+"  subdevice: "+subaddr.getDcuAddr());
                    throw new IllegalArgumentException();
                }
            }
        }
        // </editor-fold>
        DataServices ds = getSession().getDataServices();
        Door d = null;
        // A module or terminal needs its door record. If the door does not exist the method
        // returns null without locking, writing or touching the map.
        if ((isterm || ismodule) && !istcu) {
            d = ds.doorGet(a.getDcuAddr());
            if (d == null) return null;
        }
        DBObject result = null;
        // <editor-fold defaultstate="collapsed" desc="main implementation">
        this.installLock.lock();
        try {
            if (istcu){
                result = installInfoTerminal(ds, n);
            } else if (n.isCcu()) {
                result = installClusterController(ds, n);
            } else if (n.isDcu()) {
                result = installDoorController(ds, n);
            } else if (ismodule) {
                result = installModule(ds, d, n);
            } else if (isterm){
                result = installTerminal(ds, d, n);
            } else {
                // Reached only when the node is none of TCU, CCU, DCU, module or terminal.
                throw new RuntimeException(String.format("Internal error (reference: %d", 75834));
            }
            // Map update happens only after the database step succeeded and while installLock is
            // still held, so another install cannot slip between the two.
            this.dnTracker.addDeviceToDeviceMap(n);
            // Update state to reflect that the device is installed.
            n.installState = DeviceNode.InstallState.Installed;
        } finally {
            this.installLock.unlock();
        }
        //</editor-fold>
        return result;
        // </editor-fold>
    }
    
    /**
     * Method removes device node from current controller.
     * 
     * @param d
     * @throws pico.utils.PicoException
     */
    @Override
    public void unInstallDevice(DeviceNode d) throws PicoException {
        // <editor-fold defaultstate="collapsed" desc="unInstallDevice implementation">
        if (!getSession().inInstallerMode()){
            throw new PicoException(271);
        }
        NodeAddress a = d.nodeAddress;
        // <editor-fold defaultstate="collapsed" desc="NodeAddress validation">
        if (!validateNodeAddress(a)){
            throw new PicoAppException(810);
        } // </editor-fold>
        this.installLock.lock();
        // <editor-fold defaultstate="collapsed" desc="main implementation">
        try {
            // Looks the device up in a copy of the tracker map. Devices the tracker does not know
            // cannot be uninstalled and give error 861.
            DeviceNode nremove = HardwareHelper.lookupDevice(this.dnTracker.getDeviceMap(), d);
            
            if (nremove == null) throw new PicoException(861);
            if (!nremove.isTcu()){
                if (a.isCcuAddr() || a.isDcuAddr()){
                    // The CCU or DCU this session is connected through may not be removed; that
                    // request also fails with error 271.
                    if (getSession().getConnection().getConnectionEndPointAddress().equals(nremove.nodeAddress.asControllerAddress())){
                        throw new PicoException(271);
                    }
                }
            }
            DataServices ds = getSession().getDataServices();
            // The removal routine is chosen by the kind of the caller's node, but it works on the
            // stored node found in the map.
            if (d.isCcu()) {
                hwConf.removeClusterController(ds, nremove);
            } else if (d.isDcu()) {
                hwConf.removeDoorController(ds, nremove);
            } else if (d.isModule()) {
                hwConf.removeModule(ds, nremove, null);
            } else if (a.isTerminalAddr() && !d.isTcu()) {
                hwConf.removeTerminal(ds, nremove, null);
            } else if (d.isTcu()) {
                hwConf.removeInfoTerminal(ds, nremove);
            } else {
                throw new RuntimeException(String.format("Internal error (reference: %d", 9872));
            }
            // Removed from the map only after the database removal returned without an exception,
            // still under installLock.
            this.dnTracker.removeDeviceFromDeviceMap(d);
        } finally {
            installLock.unlock();
        }
        // </editor-fold>
        // </editor-fold>
    }

    /**
     * No-op.
     * 
     * @param enabled
     */
    @Override
    public void setAutoDiscoveryEnabled(boolean enabled) {
    }

    /**
     * This method will return both installed and uninstalled devices known by
     * the device tracker of the current controller.
     * <p>
     * The device tracker is run in full mode before the list is built. If not
     * forceinventory is specified the run is skipped when the last tracker run
     * already was a full run.
     * 
     * The filter parameter may be 0 (all), 1 (listed) or 2 (new devices).
     * 
     * @param filter
     * @param unittypes Bit mask of unit types to include, 0 for all.
     * @param forceinventory If <b>true</b> then the method will always do a full inventory.
     * 
     * @return
     * 
     */
    @Override
    public List<DeviceNode> inventorySystem(int filter, int unittypes, boolean forceinventory) {
        // <editor-fold defaultstate="collapsed" desc="inventorySystem implementation">
        if (filter != 0 && filter != 1 && filter != 2){
            // Filter values other than 0, 1 or 2 are refused with IllegalArgumentException. A
            // manager never enabled returns an empty list.
            throw new IllegalArgumentException();
        }
        if (dnTracker == null){
            // HardwareManager not enabled?
            return new ArrayList<>();
        }
        List<DeviceNode> result = new ArrayList<>();
        // Asks for a full pass. Without forceinventory it is skipped when the previous pass was
        // already full, and the list then reflects that earlier pass.
        this.dnTracker.acquireAndRunTracker(DeviceNodeTracker.RUNMODE_FULL, forceinventory);
        List<DeviceNode> ts = dnTracker.getDeviceNodeList();
        // unittypes is a bit mask: 1 selects DCUs, 2 CCUs, 4 TCUs. For example, 5 keeps DCUs and
        // TCUs and drops CCUs; 0 keeps everything.
        if (unittypes == 0){
            result = ts;
        } else {
            for (DeviceNode n: ts){
                if (n.isDcu()){
                    if ((unittypes & 1) > 0){
                        result.add(n);
                    }
                    continue;
                }
                if (n.isCcu()){
                    if ((unittypes & 2) > 0){
                        result.add(n);
                    }
                    continue;
                }
                if (n.isTcu()){
                    if ((unittypes & 4) > 0) {
                        result.add(n);
                    }
                }
            }
        }
        if (filter != 0){
            // Make a copy of the datastructure so that we can remove objects.
            List<DeviceNode> devnodescopy = new ArrayList(result);
            for (DeviceNode root: devnodescopy){
                if (root.hasSubNodes()){
                    Iterator<DeviceNode> subitr = root.getSubNodeIterator();
                    while (subitr.hasNext()){
                        DeviceNode sub = subitr.next();
                        if (!matchesInventoryFilter(filter, sub)){
                            subitr.remove();
                        }
                    }
                }
                // A root stays if any sub-device passed the filter, even when the root itself
                // would not. For example, with filter 2 an Installed DCU with one Attached module
                // is kept.
                if (!root.hasSubNodes() && !matchesInventoryFilter(filter, root)){
                    result.remove(root);
                }
            }            
        }
        // Retrieve names from data services if a eligible.
        DataServices ds = getSession().getDataServices();
        for (DeviceNode n: result){
            // Names are filled in only for Installed or Replaced roots. Sub-device names are
            // filled in only when the sub-device itself is Installed.
            if (n.installState == DeviceNode.InstallState.Installed || n.installState == DeviceNode.InstallState.Replaced){
                NodeAddress a = n.nodeAddress;
                try {
                    if (n.isCcu()){
                        n.name = ds.clusterControllerGetInfoByNodeAddr(a.getCcuAddr()).getName();
                    } else if (n.isDcu()) {
                        DoorInfo dinfo = ds.doorGetInfo(a.getDcuAddr());
                        n.name = dinfo.getName();
                        if (n.hasSubNodes()) {
                            Iterator<DeviceNode> subitr = n.getSubNodeIterator();
                            while (subitr.hasNext()){
                                DeviceNode sub = subitr.next();
                                if (sub.installState != DeviceNode.InstallState.Installed) continue;
                                // Each sub-device name comes from the door record, looked up by
                                // the DCU's door record number and the sub-device's address.
                                sub.name = ds.doorGet(dinfo.getRecordNumber()).getNameBySubNodeAddress(sub.nodeAddress);
                            }
                        }
                    }
                } catch (DBException ex) {
                    // A database error is logged with the request's parameters and skips just that
                    // node's naming; the inventory is still returned.
                    Logger.getLogger(this.getClass().getName()).
                            log(Level.SEVERE, "NodeAddress = "+a
                                   +", filter = "+filter
                                   +", unittypes = "+unittypes
                                   +", forceInventory = "+forceinventory
                                   , ex);
                }
            }
        }
        return result;
        // </editor-fold>
    }

    /**
     * Posts a request for new devices. Responses arrive asynchronously.
     */
    @Override
    public void getNewDevices() {
        // <editor-fold defaultstate="collapsed" desc="getNewDevices implementation">
        ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName()+".getNewDevices");
        // The request is only posted; replies arrive elsewhere. A posting failure is ignored, and
        // the provider is still closed.
        try {
            sp.postMessage(new RequestNewDevicesMessage());
        } catch (PicoException e) {
            return;
        } finally {
            sp.close();
        }
        // </editor-fold>
    }
       
    /**
     * @param devtypename The device model/typename to search for 
     * @return -1 if the request failed or timed out, otherwise the version from the response message
     */
    public long getFirmwareVersion(String devtypename) {
        // Stays -1 when the request fails, throws or times out with a null reply, so -1 tells
        // callers that no version is known.
        long version = -1;
        ServiceProvider sp = new ServiceProvider(getSession().getConnection(), this.getClass().getName()+".getFirmwareVersion");
        try {
            // Waits up to 10 s for the CheckVersionResultMessage answering the request for the
            // given device type name.
            CheckVersionResultMessage resultmsg = 
                    (CheckVersionResultMessage)sp.requestResponse(new CheckVersionRequestMessage(1, 0, devtypename), 
                            FIRMWARE_VERSERION_MESSAGE_TIMEOUT, new Class[]{CheckVersionResultMessage.class});
            if (resultmsg != null){
                version = resultmsg.version;
            } else {
                Logger.getLogger(HardwareManager100.class.getName()).log(Level.SEVERE, "Timeout waiting for CheckVersionResultMessage!!");
            }
        } catch(PicoException ex){
            Logger.getLogger(HardwareManager100.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            sp.close();
        }
        return version;
    }
}
