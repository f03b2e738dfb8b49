package pico.utils;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.dap.messages.DiagnosticsMessage;
import pico.db.ClusterController;
import pico.db.DBException;
import pico.db.DbAccessGroup;
import pico.db.DbCalendar;
import pico.db.DbTimeSchedule;
import pico.db.Domain;
import pico.db.DoorInfo;
import pico.db.OrganisationUnit;
import pico.db.SystemConfig;
import pico.db.TimeZonePeriod;
import pico.io.DateTypeConverter;
import pico.services.DataServices;
import pico.services.SystemServices;
import pico.services.hardware.DeviceNode;
import pico.types.DateTime;
import pico.types.SystemTimeSettings;
import pico.types.TimezoneInfo;

/**
 * Helper functions for initial system setup
 * 
 */
public class SetupHelper
{
    /**
     * setupDefaultTimeschedule creates the schedule under this record number and
     * setupDefaultAccessgroup points group 0 at it, so both must use the same value.
     */
    private static final int DEFAULT_SCHEDULE_ID = 0;
            
    /**
     * Create cluster controller.
     * @param ds data service
     * @param m diagnostics message from cluster controller
     * @param serial serial number from controller
     * @param caps capabilities
     * @param name name for cluster controller
     * @param d New cluster controller will be added to domain
     * @return New cluster controler
     * @throws PicoException On error
     */
    public static ClusterController setupClusterController(DataServices ds, DiagnosticsMessage m, byte[] serial, byte[] caps, String name, Domain d)
            throws PicoException
    {
        // A null result is reported as error 780 naming the record kind.
        ClusterController c = ds.clusterControllerCreate(m.getNodeAddress());
        if (c == null)
            throw new PicoAppException(780, new String[] { "domain controller" });
        c.setName(name);            
        c.setDomainId(d.getRecordNumber());
        c.setEthLanDhcp(m.getEthLanIp().isAnyLocalAddress());
        c.setEthWanDhcp(m.getEthWanIp().isAnyLocalAddress());
        c.setEthLanIp(m.getEthLanIp());
        c.setEthLanNetmask(m.getEthLanNetmask());
        c.setEthWanIp(m.getEthWanIp());
        c.setEthWanNetmask(m.getEthWanNetmask());
        c.setGateway(m.getGateway());
        c.setSerialNumber(serial);
        c.setCapabilities(caps);
        c.setInstalled(true);
        // Stored once, after every field is set.
        ds.storeRecord(c);
        return c;
    }
    
    /** 
     * Enable door access to all doors for default access group 
     * @param ds Database access
     */
    public static void setupDoorAccess(DataServices ds)
    {
        try
        {
            List<DoorInfo> doorinfos = ds.doorList();
            // With no doors, access group 0 is neither read nor stored.
            if (!doorinfos.isEmpty())
            {
                // Expects default group 0 to exist already, as created by setupDefaultAccessgroup.
                DbAccessGroup g = ds.accessGroupGet(0);
                for (DoorInfo d : doorinfos)
                {
                    int doorid = d.getRecordNumber();
                    // The door record number is the bit index. Setting it in all three bitmaps
                    // allows the door in both time zones and at other times.
                    g.setTimeZone0Bitmap(BitHelper.setBitInBitMask(g.getTimeZone0Bitmap(), doorid, true));
                    g.setTimeZone1Bitmap(BitHelper.setBitInBitMask(g.getTimeZone1Bitmap(), doorid, true));
                    g.setOtherTimeBitmap(BitHelper.setBitInBitMask(g.getOtherTimeBitmap(), doorid, true));
                }
                ds.storeRecord(g);
            }
        } 
        catch (DBException ex)
        {
            // Database errors are only logged, so the caller gets no signal that setup failed.
            Logger.getLogger(SetupHelper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Set controller's system time to PC's time
     * @param d db domain, can be null
     * @param ss system services
     * @throws PicoException On error
     */
    public static void setupSystemtime(Domain d, SystemServices ss)
            throws PicoException
    {
        SystemTimeSettings ts = ss.getSystemTimeSettings();
        int tzid = TimezoneInfo.getSystemTimezoneId();
        if (tzid == Integer.MIN_VALUE)
            tzid = 0; // UTC+0
        ts.setTimezoneId(tzid);
        // Offsets are scaled down by 1000, so 3600000 is stored as 3600.
        int offset = TimezoneInfo.getTimezoneOffset(tzid) / 1000;
        ts.setTimezoneOffset(offset);
        // The DST offset is evaluated for the current moment, so it reflects whether DST is in
        // effect now.
        ts.setDaylightSavingTimeOffset(TimezoneInfo.getDstOffset(new DateTime(), tzid) / 1000);
        ts.setAlertIfOutOfSync(true);
        ts.setMaxTimeDifference(10);                        
        DateTime pctime = new DateTime(new Date().getTime());
        ts.setTime(DateTypeConverter.DateTimeToSystemTime(pctime));
        // A null domain is allowed. Only the system time is set then, and no domain timezone is
        // changed.
        if (d != null)
        {
            d.setTimezone(offset);
            d.setTimezoneId(tzid);
            List<Domain> ds = Collections.<Domain>singletonList(d);
            ss.setTimezone(ds);
        }
        ss.setSystemTime(ts, false);
    }
    
    /**
     * Set system record
     * @param ds Database access
     * @param m Diagnostic message
     * @param name System name
     * @throws PicoException on error
     */
    public static void setupSystem(DataServices ds, DiagnosticsMessage m, String name)
            throws PicoException
    {
        // Reuses the existing default system record and creates it only if absent. Rerunning
        // therefore overwrites the id key and name.
        SystemConfig s = ds.systemGet(SystemConfig.RECORD_NUMBER_DEFAULT);
        if (s == null)
            s = ds.systemCreate(SystemConfig.RECORD_NUMBER_DEFAULT);
        s.setSystemIdKey(m.getEthLanMAC());
        s.setName(name);
        ds.systemStore(s);        
    }
    
    /**
     * Create default access group (record number 0) using the default time schedule
     * @param ds Database access
     * @param name Name for accessgroup
     * @throws PicoException on error
     */
    public static void setupDefaultAccessgroup(DataServices ds, String name)
            throws PicoException
    {
        // Creation is not preceded by a lookup. A null result is reported as error 780.
        DbAccessGroup g = ds.accessGroupCreate(0);
        if (g == null)
            throw new PicoAppException(780, new String[] { "default access group" });
        g.setTimeSchedule(DEFAULT_SCHEDULE_ID);
        g.setName(name);
        ds.storeRecord(g);
    }
    
    /**
     * Set organization unit
     * @param ds Database access
     * @throws PicoException if error
     */
    public static void setupDefaultOrganisationunit(DataServices ds)
            throws PicoException
    {
        OrganisationUnit u = ds.organisationUnitCreate(0);
        u.setName("Default");
        ds.storeRecord(u);
    }
    
    /**
     * Set calendar
     * @param ds Database access
     * @throws PicoException if error
     */
    public static void setupDefaultCalendar(DataServices ds)
            throws PicoException
    {
        DbCalendar c = ds.calendarCreate(0);
        c.setName("Default");
        ds.storeRecord(c);
    }

    /**
     * Create default time schedule (record number 0) covering the whole day
     * @param ds Database access
     * @param timeGroupName Name of the default time group
     * @param timeScheduleName Name of the default time schedule
     * @throws PicoException if error
     */
    public static void setupDefaultTimeschedule(DataServices ds, String timeGroupName, String timeScheduleName)
            throws PicoException
    {
        DbTimeSchedule ts = ds.timeScheduleCreate(DEFAULT_SCHEDULE_ID);
        if (ts == null)
            throw new PicoAppException(780, new String[] { "default schedule" });
        // First period of each entry in the first time group spans the whole day
        TimeZonePeriod[][] ps = ts.getTimeZones()[0].getTimePeriods();
        // Only period 0 of each row is set. All other periods keep their created values.
        for (TimeZonePeriod[] p : ps)
        {
            p[0].setStartTime(DateTime.startOfDay(new DateTime()));
            p[0].setStopTime(DateTime.endOfDay(new DateTime()));
        }
        ts.getTimeZones()[0].setName(timeGroupName);
        ts.setName(timeScheduleName);
        ts.setType(0);
        ds.storeRecord(ts);
    }
    
    /**
     * Remove door and zone controllers with same id as another controller. 
     * Nodeid must be unique, so all controllers sharing an id are removed.
     * @param ds List of discovered devices, some of which have same id as another controller
     * @param removed List of removed items 
     */
    public static void removeDuplicateNodeids(List<DeviceNode> ds, List<DeviceNode> removed)
    {
        // The first pass counts every node id, so all members of a duplicate group are removed,
        // not just the later ones. For example, ids 3, 3, 5 send both 3s to removed and keep only
        // 5.
        HashMap<Integer, Integer> m = new HashMap<>();
        for (DeviceNode d : ds)
        {
            int nodeid = d.nodeAddress.getLocalDcuAddr();
            Integer n = m.get(nodeid);
            m.put(nodeid, n != null ? n + 1 : 1);
        }
        List<DeviceNode> ds2 = new ArrayList<>();
        for (DeviceNode d : ds)
        {
            if (m.get(d.nodeAddress.getLocalDcuAddr()) == 1)
                ds2.add(d);
            else
                removed.add(d);
        }
        // The list is changed in place and kept nodes stay in their order, so ds must be a
        // modifiable list.
        ds.clear();
        ds.addAll(ds2);
    }

    /**
     * Remove door and zone controllers with same ip as another controller. 
     * Ip must be unique, so all controllers sharing an ip are removed.
     * @param ds List of discovered devices, some of which have same ip as another controller
     * @param removed Items to be removed
     */
    public static void removeDuplicateIps(List<DeviceNode> ds, List<DeviceNode> removed)
    {
        // HashMap accepts a null key. Several nodes with a null ip are therefore counted together
        // and all removed, while a single one is kept.
        HashMap<Inet4Address, Integer> m = new HashMap<>();
        for (DeviceNode d : ds)
        {
            Inet4Address ip = d.ip;
            Integer n = m.get(ip);
            m.put(ip, n != null ? n + 1 : 1);
        }
        List<DeviceNode> ds2 = new ArrayList<>();
        for (DeviceNode d : ds)
        {
            if (m.get(d.ip) == 1)
                ds2.add(d);
            else
                removed.add(d);
        }
        // The list is changed in place, so ds must be a modifiable list.
        ds.clear();
        ds.addAll(ds2);
    }

}
