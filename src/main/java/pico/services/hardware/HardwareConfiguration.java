package pico.services.hardware;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import pico.comm.NetworkUtils;
import pico.comm.dap.NodeAddress;
import pico.comm.dap.SubAddress;
import pico.db.AccessGroupInfo;
import pico.db.ClusterController;
import pico.db.DBException;
import pico.db.DBMetrics;
import pico.db.DbAccessGroup;
import pico.db.DbModule;
import pico.db.DbOrganisationGroup;
import pico.db.Domain;
import pico.db.Door;
import pico.db.DoorInfo;
import pico.db.EntryPhone;
import pico.db.EntryPhoneInfo;
import pico.db.GenericOutput;
import pico.db.ModuleInfo;
import pico.db.SubTerminal;
import pico.db.SystemConfig;
import pico.db.Transaction;
import pico.db.Zone;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.services.DataServices;
import pico.services.DomainServices;
import pico.services.OrganisationGroupServices;
import pico.services.Session;
import pico.services.SessionContextedService;
import pico.types.Capabilities;
import pico.types.ClientSystemSettings;
import pico.types.DoorSecurityLevel;
import pico.types.EventSystemFilter;
import pico.utils.BitHelper;
import pico.utils.PicoAppException;
import pico.utils.PicoException;
import pico.utils.ZoneUtils;

/**
 * This class contains code that populates the database with various
 * settings based on the topology information reported by the hardware,
 * represented as {@link DeviceNode}s.
 * 
 */
public class HardwareConfiguration extends SessionContextedService {

    private enum I18NStrings implements TranslationEnum {
        STR_TERMINAL_DEFAULT_NAME("Term. %s");
        
        private final String value;

        I18NStrings(String value) {
            this.value = value;
        }
        
        @Override
        public String toString() {
            return Localizer.translate(this.name(), this);
        }
        
        @Override
        public String getNative() {
            return value;
        }
    }
    
    public HardwareConfiguration(Session s) {
        super(s);
    }

    /**
     * Configure the default event system filter for a domain
     * @param d
     */
    public static Domain configureDefaultEventSystemFilter(Domain d) {
        // Starts from the domain's current filter, changes only these four event types and writes
        // the result back. The same domain object is returned.
        EventSystemFilter f = new EventSystemFilter(d.getGlobalEventFilterHi(), d.getGlobalEventFilterLo());
        f.setEventTypeFilterMode(74, 0);
        f.setEventTypeFilterMode(15, 0);
        f.setEventTypeFilterMode(65, 1);
        f.setEventTypeFilterMode(8, 0);
        d.setGlobalEventFilterHi(f.getFilterDataHi());
        d.setGlobalEventFilterLo(f.getFilterDataLo());
        return d;
    }
    
    /*
     the clear_* methods below maintain the relationship between objects
     stored in the database, and clear out references to doors or modules etc.
    */
    
    /**
     * This method should be used when a {@link Door} is removed. It will remove
     * any reference to a door controller in the {@link Zone} dataset.
     * 
     * @param ds
     * @param doorid
     * @param t
     * @throws PicoException 
     */
    private static void clear_doorzone_references(DataServices ds, int doorid, Transaction t) throws PicoException {
        // -1 marks a zone without a master controller.
        for (Zone z : ds.zoneRecordList()) {
            if (z.getZoneMasterController() == doorid) {
                z.setZoneMasterController(-1);
                ds.storeRecord(z, t);
            }
        }
    }
    
    /**
     * This method should be used when a {@link Door} is removed. It will remove
     * this door in all access groups, if it is found.
     * 
     * @param ds
     * @param doorid
     * @param t
     * @throws PicoException 
     */
    private static void clear_door_in_accessgroups(DataServices ds, int doorid, Transaction t) throws PicoException {
        // The door's bit is cleared in all three time bitmaps. A group is stored only if that
        // changed it.
        for (DbAccessGroup g : ds.accessGroupRecordList()) {
            g.setTimeZone0Bitmap(BitHelper.setBitInBitMask(g.getTimeZone0Bitmap(), doorid, false));
            g.setTimeZone1Bitmap(BitHelper.setBitInBitMask(g.getTimeZone1Bitmap(), doorid, false));
            g.setOtherTimeBitmap(BitHelper.setBitInBitMask(g.getOtherTimeBitmap(), doorid, false));
            
            if (g.isModified()) {
                ds.storeRecord(g, t);
            }
        }
    }
    
    /**
     * Clears seven consecutive relay bits in a bitmap.
     * @param bm bitmap to clear bits in
     * @param bitmapidx index of the first bit to clear
     * @return 1 if the bitmap was modified, 0 otherwise
     */
    private static int clear_relay_bitmap(byte[] bm, int bitmapidx) {
        int modified = 0;
        int a = bitmapidx;
        // Clears bits bitmapidx to bitmapidx+6. For example, index 14 clears bits 14 to 20. The
        // result is 0 or 1 so that callers can add results across several bitmaps.
        int b = a + 7;
        for (int k = a; k < b; k++) {
            if (BitHelper.getBitInBitMask(bm, k)) {
                BitHelper.setBitInBitMask(bm, k, false);
                modified = 1;
            }
        }
        return modified;
    }
    
    /**
     * Removes relay references from the {@link DbOrganisationGroup}s.
     * 
     * @param ds
     * @param bitmapidx
     * @param t
     * @throws PicoException 
     */
    private static void clear_relay_in_organisationgroups(DataServices ds, int bitmapidx, Transaction t) throws PicoException  {
        OrganisationGroupServices organisationGroupServices = new OrganisationGroupServices(ds);
        
        for (DbOrganisationGroup g : organisationGroupServices.getAll()) {
            int modified = clear_relay_bitmap(g.getRelayBitmap(), bitmapidx);
            if (modified > 0) {
                organisationGroupServices.store(g);
            }
        }
        
    }
    
    /**
     * Removes relay references in the {@link DbAccessGroup}s.
     * 
     * @param ds
     * @param bitmapidx index for the removed relay
     * @param t
     * @throws PicoException 
     */
    private static void clear_relay_in_accessgroups(DataServices ds, int bitmapidx, Transaction t) throws PicoException {
        // Only groups that use relays are loaded and checked.
        for (AccessGroupInfo g : ds.accessGroupList()) {
            if (g.getUsesRelays()) {
                DbAccessGroup ag = ds.accessGroupGet(g.getRecordNumber());
                int modified = 0;
                modified += clear_relay_bitmap(ag.getRelayTZ0Bitmap(), bitmapidx);
                modified += clear_relay_bitmap(ag.getRelayTZ1Bitmap(), bitmapidx);
                modified += clear_relay_bitmap(ag.getRelayTZOtBitmap(), bitmapidx);

                if (modified > 0) {
                    ds.storeRecord(ag, t);
                }
            }
        }
    }
    
    /**
     * Removes relay references in the generic outputs of the RF modules.
     * 
     * @param ds
     * @param bitmapidx index for the removed relay
     * @param t
     * @throws PicoException 
     */
    private static void clear_relay_in_rfmodules(DataServices ds, int bitmapidx, Transaction t) throws PicoException{
        List<DbModule> rfmodules;
        try {
            // A database error is logged and passed on to the caller.
            rfmodules = ds.getModuleRecords(43);
        } catch (DBException ex) {
            Logger.getLogger(HardwareConfiguration.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        
        for (DbModule r : rfmodules) {
            int modified = 0; 
            for (GenericOutput g : r.getGenericOutput()) {
                modified += clear_relay_bitmap(g.getRelayBitmap(), bitmapidx);
            }
            if (modified > 0) {
                ds.storeRecord(r);
            }
        }
        
    }
            
    /**
     * Clears entryphone index in the access group data. This method should be
     * used when an entryphone has been removed from the system.
     * 
     * @param ds
     * @param doorid the ID of the remote door
     */
    private static void clear_entryphone_in_accessgroups(DataServices ds, int doorid, Transaction t) throws PicoException {
        for (DbAccessGroup g : ds.accessGroupRecordList()) {
            byte[] phonebitmap = g.getEntryPhoneBitmap();
            // The door record number is used as the bit index. A group is stored only when that
            // bit was set.
            if (BitHelper.getBitInBitMask(phonebitmap, doorid)) {
                g.setEntryPhoneBitmap(BitHelper.setBitInBitMask(phonebitmap, doorid, false));
                ds.storeRecord(g, t);
            }
        }
        
    }
    
    /*
     These methods configure the database objects that represent hardware
     like doors and modules etc.
    */
    
    /**
     * Configure an entryphone module with default values. DNS1 will be
     * supplied on the 100, when used.
     * 
     * @param ds
     * @param d
     * @param a 
     */
    private void configureDefaultEntryPhoneMasterModule(DataServices ds, Door d, NodeAddress a) throws PicoException {
        int domain = a.getDomainAddr();
        EntryPhone p = ds.entryPhoneGet(domain);
        if (p == null) {
            p = ds.entryPhoneCreate(domain);
        }

        p.setHostNode(a.getLocalDcuAddr());
        // The fixed address is given to the entryphone only when no device uses it. When another
        // node holds it, the entryphone gets the all-zero address. When this same node already
        // holds it, the current address is kept.
        NodeAddress ipusernode =
                checkIpAddressInUse(ds, NetworkUtils.longToInet4Address(167772211L));
        if (ipusernode == null) {
            p.setIp(NetworkUtils.longToInet4Address(167772211L));
        } else if (!a.equals(ipusernode)) {
            p.setIp(NetworkUtils.longToInet4Address(0L));
        }
        p.setGateway(d.getGateway());
        p.setNetmask(d.getNetmask());
        // DNS1 comes from the LAN address of the domain master cluster controller. It is left
        // unchanged when no such controller record exists.
        if (getSession().isFactor100()) {
            int domainmaster = (new DomainServices(ds)).get(domain).getDomainMaster();
            ClusterController c = ds.clusterControllerGet(domainmaster);
            if (c != null) {    // should always be a master
                p.setDNS1(c.getEthLanIp());
            }
        }

        ds.storeRecord(p);
    }
    
    /**
     * Configure a door for use with an entryphone slave module.
     * @param d 
     */
    private void configureDefaultEntryPhoneSlaveModule(Door d) {
        // Remote control stays off, and the other three masks get their three low bits set.
        d.setEntryPhoneAllowRemoteControlTZMask(0);
        d.setEntryPhoneAllowRemoteOpenTZMask(0x07); // all 
        d.setEntryPhoneAllowShortNumberCallingTZMask(0x07); // all 
        d.setEntryPhoneEnabledTZMask(0x07); // all 
    }

    private void configureDefaultMotorlockModule(Door d) {
        d.setHasDoorContact(true);
        d.setHasLockContact(true);
        d.setHasMotorLock(true);

        // Both contacts are configured as normally open.
        d.setDoorContactNormallyClosed(false);
        d.setLockContactNormallyClosed(false);
        d.setLockOnSecondEdge(false);
    }
    
    /**
     * Filter a list of modules by domain. Return the result as a new list and
     * leaving the argument untouched.
     * 
     * @param ms
     * @param domain
     * @return a new collection containing the modules of the domain 
     */
    private static List<ModuleInfo> get_modules_for_domain(List<ModuleInfo> ms, int domain) {
        return ms.stream().filter(m -> m.getDomainId() == domain).collect(Collectors.toList());
    }

    /**
     * Create a new relay module index. There's a max of 20 relay modules
     * per domain, each module needs its own index to allow access groups
     * to use them.
     * 
     * @param ds
     * @param domain
     * @return next available relay bitmap index for use with a relay module
     * @throws DBException 
     */
    private int createRelayBitmapIndex(DataServices ds, int domain) throws DBException {
        List<ModuleInfo> ms, rs;
        
        try {
            ms = ds.moduleList(45);
            rs = get_modules_for_domain(ms, domain);
            
        } catch (DBException ex) {
            Logger.getLogger(HardwareConfiguration.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }

        int[] available = new int[20];

        // Marks the slots already taken in this domain. A stored index outside 0 to 19 fails here
        // with an ArrayIndexOutOfBoundsException.
        rs.forEach((r) -> available[r.getRelayBitmapIndex()] = 1);

        for (int k = 0; k < available.length; k++) {
            if (available[k] == 0) {
                return k;
            }
        }
        
        // Reached only when all 20 indexes of the domain are taken.
        throw new IndexOutOfBoundsException();
    }
    
    
    private static ClusterController getClusterControllerAssociatedToDeviceNode(DataServices ds, DeviceNode d) throws PicoException {
        // Only a CCU node is accepted, and a missing controller record is an application error.
        if (d.isCcu()) {
            ClusterController c = ds.clusterControllerGetByNodeAddr(d.nodeAddress.getCcuAddr());
            if (c != null) {
                return c;
            } else {
                throw new PicoAppException(861);
            }
        } else {
            throw new IllegalArgumentException();
        }
    }
    
    private static Door get_door_associated_to_devicenode(DataServices ds, DeviceNode dn) throws PicoException {
        // Accepted for DCU, module and door terminal nodes. A missing door record is an
        // application error.
        if (dn.isDcu() || dn.isModule() || dn.isDoorTerminal()) {
            
        } else {
            throw new IllegalArgumentException();
        }
        
        Door d = ds.doorGet(dn.nodeAddress.getDcuAddr());
        if (d != null) {
            return d;
        } else {
            throw new PicoAppException(861);
        }
    }
    
    /**
     * Checks if a door has a module, other than the one at ignorenode, with
     * the requested capability.
     * 
     * @param d
     * @param capability
     * @param ignorenode
     * @return true if another module has the capability
     */
    private static boolean has_modulecapability(DataServices ds, Door d, int capability, DeviceNode ignorenode) {
        // The loop skips the sub-address of the node being checked, so the module itself is not
        // counted. A database error is logged and reported as false.
        int gid = 2*d.getRecordNumber();
        boolean result = false;
        int ignore = ignorenode.nodeAddress.getAdjustedSubAddr();
        
        for (int subaddr : SubAddress.moduleAddresses()) {
            if (subaddr != ignore) {
                gid += subaddr - 8;
                DbModule m;
                try {
                    m = ds.moduleGet(gid);
                } catch (DBException ex) {
                    Logger.getLogger(HardwareConfiguration.class.getName()).log(Level.SEVERE, null, ex);
                    return false;
                }
                if (m != null && Capabilities.hasCapability(m, capability)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
    
    /**
     * Cleanup a door when the master controller module is detected to be removed
     * NOTE: this will result in access groups being changed.
     * 
     * @param d
     * @throws PicoException 
     */
    private void removeEntryPhoneMasterModuleSettings(DataServices ds, Door d, Transaction t) throws PicoException {
        int domain = d.getDomainId(); 
        EntryPhone p = ds.entryPhoneGet(domain);
        // The entryphone record is keyed by domain, and its bit in the access groups uses the door
        // record number. Nothing is changed when the domain has no entryphone record.
        if (p != null) {
            clear_entryphone_in_accessgroups(ds, d.getRecordNumber(), t);
            ds.entryPhoneDelete(domain);
            
            /*  When no entryphone record is left, reset the entryphone
                settings of the organisation groups and the system.
            */
            List<EntryPhoneInfo> es = ds.entryPhoneList();
            // When the last entryphone record is gone, the organisation group numbers and the
            // system entryphone settings go back to their defaults.
            if (es.isEmpty()) {
                OrganisationGroupServices ogs = new OrganisationGroupServices(ds);
                for (DbOrganisationGroup g : ogs.getAll()) {
                    g.setEntryPhoneShortNumber(0);
                    g.setEntryPhonePhoneNumber("");
                    ogs.store(g);
                }

                SystemConfig s = ds.systemGet(0);
                s.setEntryphoneDefaults();
                ds.systemStore(s);
            }
        }
    }
    
    /**
     * Cleanup a module when the entryphone slave module is detected to be
     * removed.
     * 
     * @param d
     * @throws PicoException 
     */
    private void removeEntryPhoneSlaveModuleSettings(DataServices ds, Door d, Transaction t) throws PicoException {
        clear_entryphone_in_accessgroups(ds, d.getRecordNumber(), t);
        d.setEntryPhoneAllowRemoteControlTZMask(0);
        d.setEntryPhoneAllowRemoteOpenTZMask(0);
        d.setEntryPhoneAllowShortNumberCallingTZMask(0);
        d.setEntryPhoneEnabledTZMask(0);
        

        // A default menu state of 1 is reset to 0 on each installed subterminal. Other states are
        // kept.
        if (d.isSubTerminalInstalled(0) &&
            d.getSubTerminal(0).getDefaultMenuState() == 1) {
            
            d.getSubTerminal(0).setDefaultMenuState(0);
        }
        
        if (d.isSubTerminalInstalled(1) &&
            d.getSubTerminal(1).getDefaultMenuState() == 1) {
            
            d.getSubTerminal(1).setDefaultMenuState(0);
        }
    }
    
    /**
     * Remove module specific settings from a door.
     * @param d 
     */
    private static void remove_motorlockmodule_settings(Door d) {
        d.setHasDoorContact(false);
        d.setHasLockContact(false);
        d.setHasMotorLock(false);
    }
    
    /**
     * Performs the portions of the update necessary when having removed
     * one relay modules from the hardware, and where some settings therefore
     * needs to be reset.
     * 
     * @param ds
     * @param m
     * @param t
     * @throws PicoException 
     */
    private void removeRelayModuleSettings(DataServices ds, DbModule m, Transaction t) throws PicoException {
        int bitmapidx;
        bitmapidx = m.getDomainAdjustedBitmapIndex();
        clear_relay_in_organisationgroups(ds, bitmapidx, t);
        clear_relay_in_accessgroups(ds, bitmapidx, t);
        clear_relay_in_rfmodules(ds, bitmapidx, t);
    }
    
    private static boolean validate_entryphonemastermodule(DataServices ds, DeviceNode dn, Door d) {
        // While no module in the system has capability 40, the master check passes.
        if (!hasSystemSupportForEntryPhones(ds)) {
            return true;    // entryphones not used
        } else {
            return !has_modulecapability(ds, d, 40, dn);
        }
    }
    
    private static boolean validate_entryphoneslavemodule(DataServices ds, DeviceNode dn, Door d) {
        return !has_modulecapability(ds, d, 41, dn);
    }
    
    private static boolean validate_motorlockmodule(DataServices ds, DeviceNode dn, Door d) {
        return !has_modulecapability(ds, d, 44, dn);
    }
    
    /**
     * True only when the installed capabilities had the capability and the newly attached ones
     * lack it.
     */
    public static boolean isCapabilityRemoved(DeviceNode d, int capability) {
        return  !Capabilities.hasCapability(d.attachedCaps, capability) && 
                Capabilities.hasCapability(d.installedCaps, capability);
    }
    
    /**
     * Advanced cleanup utility.
     * When a module is replaced by one with other capabilities, removes the
     * settings that belonged to the capabilities that are gone.
     * 
     * @param dn node for the module
     * @param d the door controller, NOT NULL
     */
    void cleanupUnusedModuleSettings(DataServices ds, DeviceNode dn, Door d, Transaction t) throws PicoException {
        // Acts only on replaced modules whose reported capabilities differ from the installed
        // ones. New or unchanged modules keep their settings.
        if (dn.isModule() && 
                dn.installState == DeviceNode.InstallState.Replaced &&
                !Arrays.equals(dn.attachedCaps, dn.installedCaps)) {
            
            if (isCapabilityRemoved(dn, 40)) {
                removeEntryPhoneMasterModuleSettings(ds, d, t);
                removeEntryPhoneSlaveModuleSettings(ds, d, t);
            }
            
            if (isCapabilityRemoved(dn, 41)) {
                removeEntryPhoneSlaveModuleSettings(ds, d, t);
            }
            
            if (isCapabilityRemoved(dn, 44)) {
                remove_motorlockmodule_settings(d);
            }
        }
    }

    /**
     * Configure cluster controller from a DeviceNode
     * @param c
     * @param d
     * @return 
     */
    ClusterController configureClusterController(ClusterController c, DeviceNode d) throws PicoException {
        if (d == null || c == null) {
            throw new NullPointerException();
        } else if (d.installState != DeviceNode.InstallState.Replaced) {
            int domainid = d.domainAddr;
            if (domainid == -1) {
                throw new RuntimeException(String.format("Internal error (reference: %d", Integer.valueOf(1943)));
            }
            c.setDomainId(domainid);
            c.setEthLanIp(d.ip);
            c.setEthLanDhcp(d.activeLanDhcp);
            c.setEthLanNetmask(d.netmask);
            c.setEthWanIp(d.ethWanIp);
            c.setEthWanDhcp(d.useWanDhcp);
            c.setEthWanNetmask(d.ethWanNetmask);
            c.setGateway(d.gateway);
            c.setHostName(d.hostName);
            c.setName(d.name);
        }
        
        /* If no capabilities were reported, derive them from the product
           type.
        */
        if (BitHelper.isClearedBitMask(d.attachedCaps)) {
            d.attachedCaps = Capabilities.getCapabilitiesByProductType(d.typeName);
        }
        
        c.setCapabilities(d.attachedCaps);
        c.setSerialNumber(d.attachedSerial);
        // As in configureDoorController, the record is marked as installed.
        c.setInstalled(true);
        
        return c;
    }
    
    /**
     * Configure a door controller from a DeviceNode
     * @param dn
     * @param d
     * @return 
     */
    Door configureDoorController(DeviceNode dn, Door d) throws PicoException {
        if (dn == null || d == null) {
            throw new NullPointerException();
        } else if (dn.installState != DeviceNode.InstallState.Replaced) {
            int domain = dn.nodeAddress.getDomainAddr();
            if (domain == -1) {
                throw new RuntimeException(String.format("Internal error (reference: %d", Integer.valueOf(834257)));
            }
            d.setNodeAddress(dn.nodeAddress.cloneThis());
            d.setGateway(dn.gateway);
            d.setNetmask(dn.netmask);
            d.setIp(dn.ip);
            d.setName(dn.name);
        }
        
        // The derived capabilities are written back into the node as well, so later users of dn
        // see the same set.
        if (BitHelper.isClearedBitMask(dn.attachedCaps)) {
            dn.attachedCaps = Capabilities.getCapabilitiesByProductType(dn.typeName);
        }
        
        d.setCapabilities(dn.attachedCaps);
        d.setSerialNumber(dn.attachedSerial);
        d.setInstalled(true);
        d.setTimeSchedule(dn.timeSchedule);

        // Set default relay function for alarm relay if present
        if (Capabilities.hasCapability(d, 4)) {
            d.setAlarmRelayFunction(1);
        }
        
        // Set default relay function for aux relay if present
        if (Capabilities.hasCapability(d, 8)
            && !Capabilities.hasCapability(d, 0)) {
            d.setAuxRelayFunction(5);
        }

        
        return d;
    }
    
    private DbModule configureDefaultModule(DataServices ds, NodeAddress a, byte[] caps, byte[] serial, int relaybitmapidx, boolean termination) throws PicoException {

        // Loads the existing record by global id or creates one, then overwrites capabilities,
        // serial, relay index and termination.
        int gid = getModuleGlobalId(a);
        DbModule m = ds.moduleGet(gid);
        if (m == null) {
            m = ds.moduleCreate(gid);
        }
        
        m.setCapabilities(caps);
        m.setSerialNumber(serial);
        m.setRelayBitmapIndex(relaybitmapidx);
        m.setTermination(termination);
        ds.storeRecord(m);
        return m;
    }

    DbModule configureModule(DataServices ds, Door d, DeviceNode n) throws PicoException {
        NodeAddress a = n.nodeAddress;
        if (!a.isModuleAddr()) {
            throw new IllegalArgumentException();
        }
        
        DbModule m = ds.moduleGet(a.getAdjustedModuleAddr());
        int relaybitmapidx = 0;
        if (m != null) {
            for (ModuleInfo mi : ds.moduleList(45)) {
                if (mi.getRecordNumber() == a.getAdjustedModuleAddr()) {
                    relaybitmapidx = mi.getRelayBitmapIndex();
                }
            }
        }
        byte[] caps = n.attachedCaps;
        
        // Defaults are applied only for a new module or one whose capabilities changed, so a
        // module that reports the same capabilities again keeps its settings. The first matching
        // capability wins: a module with 40 does not also get the relay index or the alarm relay
        // default.
        if (m == null || !Arrays.equals(m.getCapabilities(), caps)) {
            if (Capabilities.hasCapability(caps, 40)) {
                configureDefaultEntryPhoneMasterModule(ds, d, a);
                configureDefaultEntryPhoneSlaveModule(d);
            } else if (Capabilities.hasCapability(caps, 41)) {
                configureDefaultEntryPhoneSlaveModule(d);
            } else if (Capabilities.hasCapability(caps, 44)) {
                configureDefaultMotorlockModule(d);
            } else if (Capabilities.hasCapability(caps, 45)) {
                relaybitmapidx = createRelayBitmapIndex(ds, d.getDomainId());
            } else if (Capabilities.hasCapability(caps, 4)) {
                d.setAlarmRelayFunction(1); 
            } 
        }
        
        // Termination is on only when xData is exactly 1.
        boolean termination = (n.xData == 1);

        return configureDefaultModule(ds, a, caps, n.attachedSerial, relaybitmapidx, termination);
    }
    
    SubTerminal configureDoorTerminal(DeviceNode dn, Door d) {
        if (!dn.isDoorTerminal()) {
            throw new IllegalArgumentException();
        }
        
        int subaddr = dn.nodeAddress.getRawSubAddr();
        boolean newhasreader = Capabilities.hasCapability(dn.attachedCaps, 26) ||
                               Capabilities.hasCapability(dn.attachedCaps, 27);
        boolean newhaskeypad = Capabilities.hasCapability(dn.attachedCaps, 20);

        SubTerminal t;
        
        // A terminal not yet installed on the door gets a fresh record with defaults. An installed
        // one is treated as a replacement and keeps its settings where the new capabilities still
        // allow them.
        if (!d.isSubTerminalInstalled(subaddr)) {
            t = new SubTerminal(getSession().getSystemContext());
            
            /* Provide a default name for the terminal if there exists 
                no such name already.
            */
            if (dn.name == null || dn.name.isEmpty()) {
                switch (subaddr) {
                    case 0:
                    case 1:
                        // Terminals A and B get a translated default name with their label, any
                        // other sub-address gets "?". A name already reported by the node is kept.
                        dn.name = String.format(I18NStrings.STR_TERMINAL_DEFAULT_NAME.toString(), SubAddress.getLabel(subaddr));
                        break;
                    default:
                        dn.name = "?";
                }
            }

            t.setName(dn.name);
            t.setCapabilities(dn.attachedCaps);
            t.setSerialNumber(dn.attachedSerial);
            t.setFlexiMenuEnabled(false);

            // Level 15 applies with neither a reader nor a keypad, and level 5 with a reader. With
            // a keypad only, the level is 9 when personal codes are enabled and 3 otherwise. The
            // same value fills all three entries.
            int defaultSecurityLevel = 15;

            /*  The default security level depends on whether the terminal
                has a reader, a keypad (and whether personal codes are
                enabled), or neither.
             */
            if (newhasreader) {
                defaultSecurityLevel = 5;
            } else if (newhaskeypad) {
                defaultSecurityLevel = getSession().getSystemServices().getSecurityTokenSettings()
                        .isPersonalCodeEnabled() ? 9 : 3;
            }

            byte[] slarray = new byte[3];
            for (int i = 0; i < slarray.length; i++) {
                slarray[i] = (byte) defaultSecurityLevel;
            }

            t.setSecurityLevel(slarray);
        } else {
            t = d.getSubTerminal(subaddr);
            SubTerminal replaced = t;
            // With identical capabilities only the serial number changes. Name and security levels
            // stay as they are.
            if (Arrays.equals(replaced.getCapabilities(), dn.attachedCaps)) {
                replaced.setSerialNumber(dn.attachedSerial);
            } else {
                // the capabilities of the terminal have changed, so adjust
                // the security levels.
                if (!newhaskeypad) {
                    for (int i = 0; i < replaced.getSecurityLevel().length; i++) {
                        if (DoorSecurityLevel.requiresKeypad(replaced.getSecurityLevel()[i])) {
                            t.setSecurityLevel(i, newhasreader ? 5 : 15);
                        }
                    }
                } else if (!newhasreader){
                    for (int i = 0; i < replaced.getSecurityLevel().length; i++) {
                        if (DoorSecurityLevel.requiresReader(replaced.getSecurityLevel()[i])) {
                            t.setSecurityLevel(i, 3);
                        }
                    }
                }

                // The flexi menu is switched off only when the new terminal has neither a reader
                // nor a keypad.
                if (replaced.getFlexiMenuEnabled() && (!newhasreader && !newhaskeypad)) {
                    replaced.setFlexiMenuEnabled(false);
                }
            
                t.setName(dn.name);
                t.setCapabilities(dn.attachedCaps);
                t.setSerialNumber(dn.attachedSerial);
            }
        }

        /*
         * Adjust security levels that cannot be combined with those of the
         * terminal on the other side of the door.
         */
        byte[] ls = t.getSecurityLevel();
        int otherside = -1;
        
        if (subaddr == 0) {
            otherside = 1;
        } else if (subaddr == 1) {
            otherside = 0;
        }
        
        if (otherside != -1 && d.isSubTerminalInstalled(otherside)) {
            SubTerminal termotherside = d.getSubTerminal(otherside);
            byte[] lsotherside = termotherside.getSecurityLevel();
            
            // The two sides are compared entry by entry, which assumes both arrays have the same
            // length. A level that cannot be combined becomes 1 when the other side is statically
            // unlocked, otherwise 15.
            for (int i = 0; i < ls.length; i++) {
                if (!DoorSecurityLevel.canCombine(ls[i], lsotherside[i])) {
                    if (DoorSecurityLevel.isStaticUnlocked(lsotherside[i])) {
                        ls[i] = 1;
                    } else {
                        ls[i] = 15;
                    }
                }
            }
        }
                
        // When only terminal B is present, level A is copied to B once and the levels are marked
        // explicit. Once the explicit flag is set, this branch leaves the levels alone.
        if (subaddr == 1 && !d.isSubTerminalInstalled(0)) {
            
            if (!d.getExplicitSecurityLevels()) {
                d.setSecurityLevelB(d.getSecurityLevelA());
                d.setExplicitSecurityLevels(true);
            }
        }
        
        d.setSubTerminal(subaddr, t);
        return t;
    }
    
    /* Topology deletion methods. */
    
    /**
     * Removes a cluster controller instance from the system. If it is a
     * domain master, its domain is deleted as well, which is only allowed
     * when the domain is not in use.
     * See {@link SystemConfig}
     * 
     * @param d
     * @throws PicoException 
     */
    void removeClusterController(DataServices ds, DeviceNode d) throws PicoException {
        if (!d.isCcu()) {
            throw new IllegalArgumentException();
        }

        ClusterController c = getClusterControllerAssociatedToDeviceNode(ds, d);
        int domaintodelete = -1;
        // A domain master's domain is deleted with it. A domain still in use throws before
        // anything is deleted. The domain id is captured before the controller record is removed.
        if (ds.clusterControllerIsDomainMaster(c)) {
            domaintodelete = c.getDomainId();
            if ((new DomainServices(ds)).inUse(c.getDomainId(), true) != DomainServices.DomainUse.NOT_USED) {
                throw new IllegalArgumentException();
            }
        }
        
        ds.clusterControllerDelete(c.getRecordNumber());
        if (domaintodelete != -1) {
            (new DomainServices(ds)).delete(domaintodelete);
        }
    }

    void removeInfoTerminal(DataServices ds, DeviceNode d) throws PicoException {
        ds.informationTerminalDelete(d.tcuAddr);
    }
    
    /**
     * Stores the submitted state in the client system settings.
     * 
     * @param c the client system settings to update, may not be null.
     * @param completed True if submission process was successfully completed,
     * false otherwise 
     */
    public void storeSubmission(ClientSystemSettings c, boolean completed) throws PicoException {
        // The flag is stored whether or not it changed.
        c.setRegistrationSent(completed);
        getSession().getSystemServices().setClientSystemSettings(c);
    }
    
    /**
     * Stores the submitted state in the current client system settings.
     * @param completed True if submission process was successfully completed,
     * false otherwise 
     */
    public void storeSubmission(boolean completed) throws PicoException {
        storeSubmission(getSession().getSystemServices().getClientSystemSettings(), completed);
    }
    
    void removeDoorController(DataServices ds, DeviceNode dn) throws PicoException {
        if (!dn.isDcu()) {
            throw new IllegalArgumentException();
        }
        
        Door d = get_door_associated_to_devicenode(ds, dn);
        // Sub-node removals, access group and zone cleanup and the door deletion all share this
        // one transaction, so they commit or roll back together.
        Transaction t = ds.startTransaction();
        try {
            if (dn.hasSubNodes()) {
                Iterator<DeviceNode> subitr = dn.getSubNodeIterator();
                while (subitr.hasNext()) {
                    DeviceNode sub = subitr.next();
                    if (sub.isModule()) {
                        removeModule(ds, sub, t);
                    } else {
                        removeTerminal(ds, sub, t);
                    }
                }
            }

            clear_door_in_accessgroups(ds, d.getRecordNumber(), t);
            clear_doorzone_references(ds, d.getRecordNumber(), t);

            ds.doorDelete(d.getRecordNumber(), t);

            t.commit();
        } finally {
            // A transaction still active here means commit was not reached, so it is rolled back.
            // After a successful commit, the registration is stored as not sent.
            if (t.isActive()) {
                t.rollback();
            } else {
                storeSubmission(getSession().getSystemServices().getClientSystemSettings(), false);
            }
        }
    }
    
    /**
     * Remove a particular module. 
     * @param dn node for the module
     * @param t transaction to use, or null to run in a transaction of its own
     */
    void removeModule(DataServices ds, DeviceNode dn, Transaction t) throws PicoException {
        NodeAddress a = dn.nodeAddress;
        if (!a.isModuleAddr()) {
            throw new PicoAppException(810);
        }
        
        Door d = get_door_associated_to_devicenode(ds, dn);
        int gid = a.getAdjustedModuleAddr();

        DbModule m = ds.moduleGet(gid);
        
        if (m == null) {
            return;
        }
        
        Transaction t2;
        boolean hasstartedtransaction;
        
        // With a caller transaction the work joins it, and only the caller commits or rolls back.
        // Without one, this method owns the transaction and must end it itself.
        if (t != null) {
            t2 = t;
            hasstartedtransaction = false;
        } else {
            t2 = ds.startTransaction();
            hasstartedtransaction = true;
        }
        
        try {
            // Removing a master module also clears the slave settings of the door.
            if (Capabilities.hasCapability(m, 40)) {
                removeEntryPhoneMasterModuleSettings(ds, d, t2);
                removeEntryPhoneSlaveModuleSettings(ds, d, t2);
            }

            if (Capabilities.hasCapability(m, 41)) {
                removeEntryPhoneSlaveModuleSettings(ds, d, t2);
            }

            if (Capabilities.hasCapability(m, 44)) {
                remove_motorlockmodule_settings(d);
            }

            if (Capabilities.hasCapability(m, 45)) {
                removeRelayModuleSettings(ds, m, t2);
            }

            // Clear the alarm relay function if present
            if (Capabilities.hasCapability(m, 4)) {
                d.setAlarmRelayFunction(0);
            }

            // The record is deleted only if it is still present.
            if (ds.moduleGet(gid) != null) {
                ds.moduleDelete(gid, t2);
            }
            // Resets the in-memory module after its record is deleted.
            m.init();
            
            // Door changes from the removal steps are stored only when a setter actually modified
            // the record.
            if (d.isModified()) {
                ds.storeRecord(d, t2);
            }
            
            if (hasstartedtransaction) {
                t2.commit();
            }
        } finally {
            if (hasstartedtransaction && t2.isActive()) {
                t2.rollback();
            }
        }
    }
    
    void removeTerminal(DataServices ds, DeviceNode dn, Transaction t) throws PicoException {
        if (!dn.isDoorTerminal()) {
            throw new PicoAppException(810);
        }
        
        Door d = get_door_associated_to_devicenode(ds, dn);
        int subaddr = dn.nodeAddress.getRawSubAddr();
        // The terminal is decoupled from its zone before init resets it.
        ZoneUtils.decoupleTerminalFromZone(subaddr, d);
        SubTerminal terminal = d.getSubTerminal(subaddr);
        terminal.init();

        // Removing terminal A while B stays installed copies level A into B once, the same as when
        // B is installed alone.
        if (d.isSubTerminalInstalled(1)
            && subaddr == 0
            && !d.getExplicitSecurityLevels()) {
            d.setSecurityLevelB(d.getSecurityLevelA());
            d.setExplicitSecurityLevels(true);
        }
        
        Transaction lt;
        boolean hasStartedTransaction;
        
        if (t != null) {
            lt = t;
            hasStartedTransaction = false;
        } else {
            lt = ds.startTransaction();
            hasStartedTransaction = true;
        }
        
        try {
            ds.storeRecord(d, lt);
            if (hasStartedTransaction) {
                lt.commit();
            }
        } finally {
            if (hasStartedTransaction && lt.isActive()) {
                lt.rollback();
            }
        }
    }
    
    /*
        Validation methods for checking module installation settings etc. 
        These work on DeviceNodes + other objects, not on its own!
    */
    static boolean validateModuleInstall(DataServices ds, DeviceNode dn, Door d) {
        if (!dn.isModule()) {
            throw new IllegalArgumentException();
        }

        // first check if we put in a valid module type when installing the module
        if (Capabilities.hasCapability(dn.attachedCaps, 40)) {
            return validate_entryphonemastermodule(ds, dn, d)
                    && validate_entryphoneslavemodule(ds, dn, d);
        } else if (Capabilities.hasCapability(dn.attachedCaps, 41)) {
            return validate_entryphoneslavemodule(ds, dn, d)
                    && validate_entryphonemastermodule(ds, dn, d);
        } else if (Capabilities.hasCapability(dn.attachedCaps, 44)) {
            return validate_motorlockmodule(ds, dn, d);
        } else {
            return true;
        }

    }

    /**
     * Checks if a supplied ip address is in use already by a cluster
     * controller, a door controller or the entryphone master.
     * 
     * @param ds
     * @param a an IPv4 address
     * @return the node address of the device using the ip address, or null
     * if not used at all.
     */
    public static NodeAddress checkIpAddressInUse(DataServices ds, Inet4Address a) throws PicoException {
        
        
        // The search order is cluster controllers (LAN or WAN address), then doors, then
        // entryphone record 0. The first match is returned.
        for (ClusterController c : ds.clusterControllerRecordList()) {
            if (c.getEthLanIp().equals(a) || c.getEthWanIp().equals(a)) {
                return new NodeAddress(c.getRecordNumber());
            }
        }
        
        for (Door d : ds.doorRecordList()) {
            if (d.getIp().equals(a)) {
                return NodeAddress.dcuAddrFromRecnbr(d.getRecordNumber());
            }
        }
        
        EntryPhone p = ds.entryPhoneGet(0);

        if (p != null && p.getIp().equals(a)) {
            return getEntryPhoneMasterNodeAddress(ds);
        }
        
        return null;
    }
    
    /**
     * Locates the entryphone master node address if exists and returns
     * the address of the master.
     * 
     * @return 
     */
    public static NodeAddress getEntryPhoneMasterNodeAddress(DataServices ds) {
        return get_address_for_module(ds, 40);
    }
    
    /**
     * Bit 1 is set when the slot A record (modulea) is in the list, and bit 2 when the slot B
     * record (modulea+1) is. The scan stops once both are found.
     */
    private static int has_modules(List<ModuleInfo> ms, int modulea) {
        int moduleb = modulea + 1;
        int result = 0;
        
        for (ModuleInfo m : ms) {
            int recnbr = m.getRecordNumber();
            if (recnbr == modulea) {
                result |= 1;
            } else if (recnbr == moduleb) {
                result |= 2;
            }
            
            if (result == 3) {
                break;
            }
        }
        return result;
    }
    
    /**
     * Uses an already fetched module list, so moduleGet is called only for slots that exist. A
     * database error is logged and leaves the remaining slots null.
     */
    public static DbModule[] getModulesForDoor(DataServices ds, List<ModuleInfo> ms, Door d) {
        
        DbModule[] xs = new DbModule[2];
        
        // A/B is automatically 0/1
        int modulea = d.getRecordNumber() * 2;
        int hasmodules = has_modules(ms, modulea);
        
        try {
            if ((hasmodules & 0x1) > 0) {
                xs[0] = ds.moduleGet(modulea);
            }
            if ((hasmodules & 0x2) > 0) {
                xs[1] = ds.moduleGet(modulea + 1);
            }
        } catch (DBException ex) {
            Logger.getLogger(pico.services.hardware.HardwareConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return xs;
    }
    
    /**
     * Retrieves all modules associated with this door.
     * @param d
     * @return an array of length two, containing the modules in slot A and B,
     * or null where there is none.
     * 
     */
    public static DbModule[] getModulesForDoor(DataServices ds, Door d) {

        DbModule[] ms = new DbModule[2];

        // Always returns two slots. A database error is logged and leaves the remaining slots
        // null.
        try {
            int recnbr = d.getRecordNumber();
            ms[0] = ds.moduleGet(recnbr * 2);
            ms[1] = ds.moduleGet(recnbr * 2 + 1);
        } catch (DBException ex) {
            Logger.getLogger(HardwareManager100.class.getName()).log(Level.SEVERE, null, ex);
        }

        return ms;
    }
    
    public static DbModule[] getModulesForClusterController(ClusterController c) {
        DbModule[] ms = new DbModule[2];
        return ms;
    }
    
    /**
     * Get installed subterminals of a door in a map.
     * @param d a door
     * @return a map of any connected subterminals (can be either A or B)
     */
    public static Map<Integer, SubTerminal> getInstalledSubTerminals(Door d) {
        Map<Integer, SubTerminal> m = new HashMap<>();
        int[] taddrs = SubAddress.terminalAddresses();
        
        for (int i = 0; i < taddrs.length; i++) {
            int subaddr = taddrs[i];
            
            if (d.isSubTerminalInstalled(subaddr)) {
                // Only installed subterminals are in the map, keyed by sub-address, so the map may
                // be empty.
                m.put(subaddr, d.getSubTerminal(subaddr));
            }
        }
        return m;
    }
    
    public static List<Door> getEntryphoneDoors(DataServices ds,List<Door> doors){
        
        int[] c1 = {40};
        int[] c2 = {41};
        
        return doors.stream()
                .filter(d -> has_door_support_for_entryphone(getModulesForDoor(ds, d), c1, c2))
                .collect(Collectors.toList());
    }
    
    public static boolean has_door_support_for_entryphone(DbModule[] ms, int[] c1, int[] c2) {

        return Arrays.stream(ms)
                    .anyMatch(m -> m != null && (
                        Capabilities.checkCapability(m.getCapabilities(), c1) ||
                        Capabilities.checkCapability(m.getCapabilities(), c2)));
    }
    
    /**
     * Checks if there is a master or slave entryphone module at the door.
     * @return 
     */
    public static boolean hasModulesSupportForEntryPhone(DbModule[] ms) {

        int[] c1 = {40};
        int[] c2 = {41};

        return has_door_support_for_entryphone(ms, c1, c2);
    }

    /**
     * Gets a desired module at a door, if existing.
     * @param ds
     * @param d
     * @param capability
     * @return the desired module or null if none fits the bill.
     */
    public static DbModule getModule(DataServices ds, Door d, int capability) {
        return Arrays.stream(getModulesForDoor(ds, d))
                .filter(m -> {
                    // Slot A is not preferred when both slots have the capability, since findAny
                    // may return either.
                    return m != null && Capabilities.hasCapability(m.getCapabilities(), capability);
                }).findAny()
                .orElse(null);
    }
    
    private static boolean is_auxrelayfn_selected(Door d, int auxdoor, int auxterm) {
        if (d.getAuxRelayFunction() == auxdoor) {
            return true;
        }
        // The door and its subterminals use different codes for the same function: 4 and 6 for
        // gate control, 1 and 3 for the opener.
        return Arrays.stream(d.getSubTerminal())
                .anyMatch(t -> t.getAuxRelayFunc() == auxterm);
    }
    
    public static boolean isGateControlSelected(Door d) {
        return is_auxrelayfn_selected(d, 4, 6);
    }
    
    /**
     * Checks if the door uses any opener function
     * @param d
     * @return true if the door has at least one opener function either in its
     * AUX relay menu functions or the default function of a subterminal. 
     */
    public static boolean isDoorOpenerSelected(Door d) {
        return is_auxrelayfn_selected(d, 1, 3);
    }

    /**
     * Checks if the system supports entryphones at all, which is the case
     * when any module in the system is an entryphone master module.
     * 
     * @return true if the system support entry phones, false otherwise.
     */
    public static boolean hasSystemSupportForEntryPhones(DataServices ds) {
        return find_module_with_capability(ds, 40) != null;
    }
    
    /**
     * A database error is logged and treated as "no module", so callers see no support rather than
     * an exception.
     */
    private static ModuleInfo find_module_with_capability(DataServices ds, int capability) {
        List<ModuleInfo> ms;
        try {
            ms = ds.moduleList();
        } catch (DBException ex) {
            Logger.getLogger(HardwareConfiguration.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

        int[] cs = {capability};
        return ms.stream()
                .filter(m -> Capabilities.checkCapability(m.getCapabilities(), cs))
                .findAny()
                .orElse(null);
    }

    /**
     * Get module database address given a module capability.
     * @param capability
     * @return 
     */
    private static NodeAddress get_address_for_module(DataServices ds, int capability) {
        ModuleInfo m = find_module_with_capability(ds, capability);

        /*
         * The global id is the position of the module slot, two slots per
         * door, and can be used to compute a node address.
         */
        if (m != null) {
            int id = m.getId();
            int door = id / 2;
            // For example, id 105 is door 52 in slot B, which gives first argument 1, door 52 and
            // sub-address 9. Sub-addresses 8 and 9 are the raw slot A and B values accepted by
            // isModuleSlotA and isModuleSlotB.
            return new NodeAddress(door/50, door, 8 + (id % 2));
        }
        
        return null;
    }

    public static NodeAddress getModuleSlotExtendedPersons(DataServices ds) {
        return get_address_for_module(ds, 46);
    }
    
    public static boolean hasSystemSupportForIRCodes(DataServices ds) throws PicoException {
        for (Door d : ds.doorRecordList()) {
            if (Arrays.stream(d.getSubTerminal())
                    .anyMatch(t -> t.isInstalled() 
                            && Capabilities.hasCapability(t, 35))) {
                
                return true;
            }
        }
        return false;
    }
    
    public int moduleGlobalIdToDoorId(int globalid) {
        // Valid ids run from 0 to 2*MAX_DOORS_PER_SYSTEM-1, two slots per door. For example, id 7
        // gives door 3.
        if (globalid < 0 || globalid >= 2 * DBMetrics.getByContext(
                getSession().getSystemContext()).MAX_DOORS_PER_SYSTEM) {
            throw new IllegalArgumentException();
        }
        return globalid/2;
    }
    
    /**
     * Returns the module global id for a domain slave module.
     * @param a node address for a slave module
     * @return the module global id
     */
    public static int getModuleGlobalId(NodeAddress a) {
        if (!a.isModuleAddr()) {
            throw new IllegalArgumentException();
        }
        
        if (isModuleSlotA(a)) {
            return a.getDcuAddr() * 2;
        } else if (isModuleSlotB(a)) {
            return a.getDcuAddr() * 2 + 1;
        }
        
        // The slot rule is the same as in isModuleSlotA and isModuleSlotB, so a raw sub-address 8
        // or 4 gives DCU*2 and 9 or 5 gives DCU*2+1. For example, DCU 3 in slot B has global id 7.
        // A module address in neither slot ends here.
        throw new RuntimeException(String.format("Internal error (reference: %d", Integer.valueOf(293874)));
    }
    
    /**
     * Returns the global id of a relay. One module has seven logical relays.
     * 
     * @param gid the relay module index
     * @param lid the logical relay number starting at 0
     * @return a global relay ID uniquely identifying the relay.
     */
    public static int relayModuleRelayGlobalId(int gid, int lid) {
        // For example, relay module 2, relay 3 gives 2*7+3 = 17. The seven-bit stride must match
        // clear_relay_bitmap and clearNonexistentRelays.
        return gid * 7 + lid;
    }
    
    /**
     * Create a flat list of all device nodes in the supplied list.
     * 
     * @param ds the root nodes, each followed in the result by its sub nodes.
     * @return a flat collection containing the device nodes, or an empty
     * collection.
     */
    public static List<DeviceNode> flatDeviceNodeList(List<DeviceNode> ds) {
        // Only one level of sub nodes is flattened, each placed right after its root. An empty
        // input gives an empty list.
        List<DeviceNode> r = new ArrayList<>();
        
        for (DeviceNode root : ds) {
            r.add(root);
            if (root.hasSubNodes()) {
                Iterator<DeviceNode> subitr = root.getSubNodeIterator();
                while (subitr.hasNext()) {
                    DeviceNode sub = subitr.next();
                    r.add(sub);
                }
            }
        }
        return r;
    }
    
    /**
     * Determines if a module address is in slot A.
     * @param a a modules address.
     * @return true if the address is in slot A
     */
    public static boolean isModuleSlotA(NodeAddress a) {
        int subaddr = a.getRawSubAddr();
        return subaddr == 8 || subaddr == 4;
    }
    
    /**
     * Determines if a module address is in slot B.
     * @param a a modules address.
     * @return true if the address is in slot B
     */
    public static boolean isModuleSlotB(NodeAddress a) {
        int subaddr = a.getRawSubAddr();
        return subaddr == 9 || subaddr == 5;
    }
    
    private static boolean has_door(List<DoorInfo> ds, int doorid) {
        return ds.stream().anyMatch(d -> d.getRecordNumber() == doorid);
    }
    
    private static boolean has_module(List<ModuleInfo> ms, int mid) throws DBException {
        return ms.stream().anyMatch(m -> m.getRelayBitmapIndex() == mid);
    }
    
    /**
     * Clears the bits of doors that do not exist in a door bitmap.
     * @param ds
     * @param bm bitmap to clear bits in
     * @throws DBException 
     */
    public static void clearNonexistentDoors(DataServices ds, byte[] bm) throws DBException {
        List<DoorInfo> doors = ds.doorList();
        // Only door ids 0 to 49 are checked. Bits above 49 are left unchanged.
        for (int i = 0; i < 50; i++) {
            if (!has_door(doors, i)) {
                BitHelper.clearBitInBitMask(bm, i);
            }
        }
    }
    
    /**
     * Clears the seven relay bits of every relay module that does not exist
     * in a relay bitmap.
     * @param s
     * @param bm bitmap to clear bits in
     * @throws DBException 
     */
    public static void clearNonexistentRelays(Session s, byte[] bm) throws DBException {
        List<ModuleInfo> modules = s.getDataServices().moduleList(45);
        DBMetrics metrics = DBMetrics.getByContext(s.getSystemContext());
        for (int i = 0; i < metrics.MAX_DOMAINS_PER_SYSTEM; i++) {
            List<ModuleInfo> ms = get_modules_for_domain(modules, i);
            for (int j = 0; j < metrics.MAX_RELAYMODULES_PER_DOMAIN; j++) {
                // Relay modules are matched by relay bitmap index within each domain, not by
                // record number.
                if (!has_module(ms, j)) {
                    // Each relay module owns seven consecutive bits, numbered per domain. With 20
                    // modules per domain, domain 1 module 2 covers bits 154 to 160. This is the
                    // same layout as relayModuleRelayGlobalId and clear_relay_bitmap.
                    int a = (i * metrics.MAX_RELAYMODULES_PER_DOMAIN + j) * 7;
                    int b = a + 7;
                    for (int k = a; k < b; k++) {
                        BitHelper.clearBitInBitMask(bm, k);
                    }
                }
            }
        }
    }
}
