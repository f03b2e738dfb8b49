/*
 * Builds a fresh database for the controller this backend is connected to. initDatabase creates
 * the default domain, time schedule and access group and, depending on the controller kind, the
 * system and cluster records, then installs doors and their subdevices. On Factor100 systems
 * getAttachedDoors listens for attached devices and setupDoors100 later installs them under the
 * domain address. Other systems go through setupDoorsPico, which installs the connected controller
 * as a door and inventories its subnodes. Both door paths use the hwMgr field, which only
 * initDatabase assigns, so they run only from it.
 */
package com.melbezo.vaka.client.backend.system;

import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.messages.DiagnosticsMessage;
import pico.comm.discovery.DiscoveryInfo;
import pico.comm.discovery.SetupServices;
import pico.db.Domain;
import pico.db.Door;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.services.DataServices;
import pico.services.DomainServices;
import pico.services.SystemServices;
import pico.services.hardware.DeviceListener;
import pico.services.hardware.DeviceNode;
import pico.services.hardware.HardwareManager;
import pico.utils.ByteArrayWrapper;
import pico.utils.Pair;
import pico.utils.PicoException;
import pico.utils.SetupHelper;
import pico.utils.StringHelper;

/**
 * A task which sets up a new database based on the discovered controllers and
 * local domain.
 *  
 */
public class SetupTask {
    /**
     * Time schedule assigned to newly installed doors.
     */
    private static final int DEFAULT_SCHEDULE_ID = 0;
    private final ServiceBackend serviceBackend;
    private final VakaLogger logger = new VakaLogger(this, LoggingConstants.Logging.DataServices);
    /**
     * Null until initDatabase takes it from the session; getAttachedDoors, setupDoors100 and
     * setupDoorsPico all dereference it.
     */
    private HardwareManager hwMgr;
    private final SystemContext systemContext;
    
    /**
     * Names for the default records. toString returns the Localizer translation keyed by the
     * constant's name, while getNative gives the English text.
     */
    private static enum I18NStrings implements TranslationEnum {
        STR_ALL_ACCESS("All Access"),
        STR_TIMESCHED_ALLHOURS("Time Schedule All Hours"),
        STR_TIMEGRP_ALLHOURS("Time Group All Hours");
        
        private final String value;
        
        private I18NStrings(String value) {
            this.value = value;
        }
        
        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }
        
        @Override
        public String getNative() {
            return value;
        }
    }
    
    /**
     * Reads the system context from the backend's connection once, so the Factor100 and clevel
     * checks reflect the connection as it was when the task was created.
     */
    public SetupTask(ServiceBackend serviceBackend) {
        systemContext = serviceBackend.getConnection().getSystemContext();
        this.serviceBackend = serviceBackend;
    }
    
    /**
     * Returns the unique discovered doors and, per discovered DCU address, their subdevices keyed
     * by raw sub-address. Non-Factor100 systems get an empty list and a null map without
     * contacting hardware.
     */
    private Pair<List<DeviceNode>, Map< Integer, Map<Integer, DeviceNode> > > getAttachedDoors() {
        if (!systemContext.isFactor100()) {
            return new Pair<>(new ArrayList<DeviceNode>(), null);//door discovery is only done for Factor100 systems
        }
        List<DeviceNode> ds = new ArrayList<>();
        Map< Integer, Map<Integer, DeviceNode> > subdevices = new HashMap<>();
        final Object donecollecting = new Object();

        // Runs as devices report in. A DCU address counts as a door and opens an empty subdevice
        // map under its DCU address, while door-terminal and module addresses are filed into the
        // map created for their DCU.
        hwMgr.addDeviceListener(new DeviceListener(2) {

            @Override
            public void onDeviceAttached(DeviceNode d, ControllerAddress src) {
                NodeAddress a = d.nodeAddress;
                if (a.isDcuAddr()) {
                    if (Debug.DEBUGCODE) {
                        System.out.println("Got a door "+d.nodeAddress+" ip: "+d.ip+" serial: "+StringHelper.byteArrayToHexString(d.attachedSerial));
                    }
                    ds.add(d);
                    subdevices.put(a.getDcuAddr(), new HashMap<Integer, DeviceNode>());
                } else if (a.isDoorTerminalAddr() || a.isModuleAddr()) {
                    if (Debug.DEBUGCODE) {
                        System.out.println("Got a subdevice "+a.getRawSubAddr());
                    }
                    Map<Integer, DeviceNode> subs = subdevices.get(a.getDcuAddr());
                    subs.put(a.getRawSubAddr(), d);
                }
                // Collection ends early once exactly 50 doors have arrived, which wakes the
                // waiting thread; otherwise the wait below ends on its timeout.
                if (ds.size() == 50) {
                    synchronized (donecollecting) {
                        donecollecting.notify();
                    }
                }
            }

        });
        // Discovery is switched on with enable(1) and off again with disable(1) after the wait, so
        // device reports are bracketed by the two calls.
        hwMgr.enable(1);
        hwMgr.getNewDevices();
        synchronized (donecollecting) {
            try {
                // Blocks for at most 8000 ms, that is 8 seconds, unless the 50-door notify arrives
                // first.
                donecollecting.wait(8000);
                if (Debug.DEBUGCODE) {
                   System.out.println("timed out get doors");
                }
            } catch (InterruptedException ex) {
            }
        }
        // Keys doors by their attached serial bytes, so repeated reports of one device collapse to
        // a single entry and the later report replaces the earlier one. The list built from it
        // follows HashMap order, not discovery order.
        Map<ByteArrayWrapper, DeviceNode> m = new HashMap<>();
        for (DeviceNode d : ds) {
            ByteArrayWrapper k = new ByteArrayWrapper(d.attachedSerial);
            m.put(k, d);
        }
        if (Debug.DEBUGCODE) {
            System.out.println("found " + m.size() + " doors");
        }
        hwMgr.disable(1);

        List<DeviceNode> ds2 = new ArrayList<>(m.values());
        List<DeviceNode> removed = new ArrayList<>();
        // Further pruning, first by node id and then by IP, is left to SetupHelper; both calls
        // share one list for the dropped nodes.
        SetupHelper.removeDuplicateNodeids(ds2, removed);
        if (Debug.DEBUGCODE) {
            System.out.println("after removing dupl nodeids " + ds2.size());
        }
        SetupHelper.removeDuplicateIps(ds2, removed);
        if (Debug.DEBUGCODE) {
            System.out.println("found " + ds2.size() + " unique doors");
        }
        
        return new Pair<>(ds2, subdevices);
    }

    /**
     * For each discovered door, rewrites its address into the domain, then names and installs it
     * with the default schedule. It then stores the door and installs the subdevices collected for
     * it.
     */
    private void setupDoors100(DataServices s, Domain d, List<DeviceNode> ds, Map< Integer, Map<Integer, DeviceNode> > subdevices) throws PicoException {
        for (DeviceNode dn : ds) {
            // The original address is kept in a because the subdevice map is keyed by the DCU
            // address as discovered, before dn.nodeAddress is replaced.
            NodeAddress a = dn.nodeAddress;
            //move the discovered address into the domain: domain address, local node addr, sub addr
            NodeAddress a2 = new NodeAddress(d.getDomainAddr(), a.getLocalDcuAddr(), a.getAdjustedSubAddr()); 
            // A door name is the domain name plus its DCU number counted from one, in two digits.
            // For example, DCU 0 in Default Domain gives Default Domain01, and DCU 9 gives Default
            // Domain10.
            String nbr = String.format("%02d", a2.getDcuAddr() + 1); //door 1 is controller 0...
            dn.name = d.getName() + nbr;
            dn.nodeAddress = a2;
            if (Debug.DEBUGCODE) {
                Debug.println("Installing door " + dn.name + " node " + dn.nodeAddress.getDcuAddr()+" ip "+dn.ip);
            }
            Door dr = (Door) hwMgr.installDeviceNoRegistration(dn);
            dr.setTimeSchedule(DEFAULT_SCHEDULE_ID);//all hours
            s.storeRecord(dr);
            Map<Integer, DeviceNode> subs = subdevices.get(a.getDcuAddr());
            // A subdevice that fails to install is only printed, so the remaining subdevices and
            // doors are still installed.
            for (DeviceNode sub : subs.values()) {
                try {
                    hwMgr.installDeviceNoRegistration(sub);
                } catch (PicoException ex) {
                    Debug.println("Could not install device: "+sub.typeName+" "+ex.toString());
                }
            }
        }
        
        if (ds.size() > 0) {
            serviceBackend.getHardwareManager().getConfiguration().storeSubmission(false);
        }
    }

    /**
     * Setup method for Pico and PicoEntry.
     */
    private void setupDoorsPico(DataServices s, DiagnosticsMessage cpdiag, DeviceNode cpdevicenode) throws PicoException {
        // dis starts empty. When findDiscoveryInfoByMAC finds no entry for the controller's LAN
        // MAC, a DiscoveryInfo is built from the controller's own diagnostics and device node and
        // named Door plus the local controller id.
        List<DiscoveryInfo> dis = new ArrayList<>();
        List<Door> ds = new ArrayList<>();
        if (SetupServices.findDiscoveryInfoByMAC(dis, cpdiag.getEthLanMAC()) == null) {
            //its not in the list yet
            DiscoveryInfo thiscontroller = new DiscoveryInfo();
            thiscontroller.controllerName = "Door" + serviceBackend.getConnection().getConnectionEndPointAddress().getLocalControllerId();
            thiscontroller.setGateway(cpdiag.getGateway());
            thiscontroller.setIp(cpdiag.getEthLanIp());
            thiscontroller.setNetmask(cpdiag.getEthLanNetmask());
            thiscontroller.node = cpdiag.getNodeAddress(); 
            thiscontroller.capabilities = cpdevicenode.attachedCaps;
            thiscontroller.setMAC(cpdevicenode.attachedSerial);
            dis.add(thiscontroller);
        }

        // enable(2) is paired with disable(-1) in the finally block, so the hardware manager is
        // switched off even if an install or store throws.
        hwMgr.enable(2);
        try {
            for (DiscoveryInfo di : dis) {
                // An existing door record at the controller's own node is deleted first, so the
                // freshly installed door replaces it.
                if (di.node==cpdiag.getNodeAddress()) {
                    Door d = s.doorGet(di.node);
                    if (d != null) {
                        s.doorDelete(di.node, null);
                    }
                }
                DeviceNode dn = new DeviceNode(di, systemContext.getSystem());
                Door d = (Door) hwMgr.installDevice(dn);
                d.setTimeSchedule(DEFAULT_SCHEDULE_ID);//all hours
                s.storeRecord(d);
                ds.add(d);
            }

            // Once the doors exist, the inventory is matched back to them by comparing each root's
            // DCU address with a door's record number. Every subnode of a matching root is
            // installed, and a matching root without subnodes ends the search for that root.
            List<DeviceNode> devices = hwMgr.inventorySystem(2, 0, false);

            for (DeviceNode root : devices) {
                for (Door d : ds) {
                    if (root.nodeAddress.getDcuAddr() != d.getRecordNumber()) {
                        continue;
                    }
                    if (!root.hasSubNodes()) {
                        break;
                    }
                    Iterator<DeviceNode> subitr = root.getSubNodeIterator();

                    while (subitr.hasNext()) {
                        DeviceNode sub = subitr.next();
                        hwMgr.installDevice(sub);
                    }
                }

            }
        } finally {
            hwMgr.disable(-1);
        }

    }
    
    /**
     * Order matters here. hwMgr is set before the helpers run, and doors are discovered before the
     * domain is created. System services restart only after the domain exists, and the shared
     * default schedule and access group are created before doors get schedule 0 and door access is
     * set up. A PicoException at any step is logged, skips the remaining steps and is not
     * rethrown.
     */
    public void initDatabase() {
        hwMgr = serviceBackend.getSession().getServiceManager().getHardwareManager();
        try {
            DataServices s = serviceBackend.getSession().getDataServices();
            SystemServices ss = serviceBackend.getSession().getSystemServices();
            NodeAddress cpaddr = new NodeAddress(serviceBackend.getConnection().getConnectionEndPointAddress());
            DiagnosticsMessage cpdiag = hwMgr.getNodeDiagnostics(cpaddr);
            DeviceNode cpdevicenode = hwMgr.getDeviceNode(cpaddr);
            Pair<List<DeviceNode>, Map< Integer, Map<Integer, DeviceNode> > > p = getAttachedDoors();
            Domain d = DomainServices.setupDomain(s, 0, "Default Domain", cpdiag.getNodeAddress(), 0, null);
            serviceBackend.getSession().restartSystemServices();
            //conditionals for different controllers
            if (systemContext.isFactor100()) {
                SetupHelper.setupDefaultOrganisationunit(s);
                SetupHelper.setupDefaultCalendar(s);
            }

                //These are used by all
            SetupHelper.setupDefaultTimeschedule(s, I18NStrings.STR_TIMEGRP_ALLHOURS.toString(), I18NStrings.STR_TIMESCHED_ALLHOURS.toString());
            SetupHelper.setupDefaultAccessgroup(s, I18NStrings.STR_ALL_ACCESS.toString());

            //setup system single instance
            if (systemContext.isFactor100() || systemContext.getClevel()>=33) {
                SetupHelper.setupSystem(s, cpdiag, d.getName());

            }

            // Factor100 systems add a cluster controller record, set system time against the
            // domain and install the discovered doors. Other systems install the connected
            // controller as a door and set system time with no domain.
            if (systemContext.isFactor100()) {
                SetupHelper.setupClusterController(s, cpdiag, cpdevicenode.attachedSerial, cpdevicenode.attachedCaps, d.getName(), d);
                if (Debug.DEBUGCODE) {
                    Debug.println(SetupTask.class, "system time is adjusted");
                }
                SetupHelper.setupSystemtime(d, ss);
                this.setupDoors100(s, d, p.fst, p.snd);
            } else {
                this.setupDoorsPico(s, cpdiag, cpdevicenode);
                if (Debug.DEBUGCODE) {
                    Debug.println(SetupTask.class, "system time is adjusted");
                }
                SetupHelper.setupSystemtime(null, ss);
            }
            SetupHelper.setupDoorAccess(s);

        } catch (PicoException ex) {
            Logger.getLogger(SetupTask.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

}
