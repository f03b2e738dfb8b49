package pico.utils;

import java.util.List;

import pico.comm.dap.SubAddress;
import pico.db.Door;
import pico.db.SubTerminal;
import pico.db.Zone;

/**  
 * Houses common functions for Door/SubTerminal zone handling, assuming door opens the same direction    
 * 
 */
public class ZoneUtils
{
    /**
     * Throughout this class, a zone side of -1 means that side has no zone.
     */
    public enum ZoneRelation { NONE, ENTER, LEAVE, INSIDE };

    /**
     * The result tells whether the door touched the zone before unlinking. Every side that matches
     * is set to -1.
     */
    public static boolean decoupleDoorFromZone(int zoneid, Door d)
    {
        boolean result = ZoneUtils.doorHasRelationToZone(d, zoneid);
        if (d.getZoneA() == zoneid)
            d.setZoneA(-1);
        if (d.getZoneB() == zoneid)
            d.setZoneB(-1);            
        return result;
    }
    
    public static void decoupleTerminalFromZone(int subaddr, Door d)
    {
        // Only door terminal addresses are accepted. Of these, only 0 and 1 are handled, and any
        // other throws UnsupportedOperationException.
        if (!SubAddress.isDoorTerminalAddress(subaddr))
            throw new IllegalArgumentException();
        boolean doreset = false;
        // Nothing changes when the terminal is not installed.
        if (d.isSubTerminalInstalled(subaddr))
        {
            // Reset zones only if the other terminal of the door is not installed
            switch (subaddr)
            {
                case 0: if (!d.isSubTerminalInstalled(1)) doreset = true; 
                                                  break;
                case 1: if (!d.isSubTerminalInstalled(0)) doreset = true; 
                                                  break;
                default: throw new UnsupportedOperationException();
            }
        }
        if (doreset)
        {
            d.setZoneA(-1);
            d.setZoneB(-1);                    
        }        
    }
            
    /**
     * Return possible relation for a terminal mounted on door d 
     * @param d door
     * @param subterminal terminal address
     * @return Possible relation for terminal
     */
    public static ZoneRelation getPossibleRelationForTerminal(pico.db.Door d, int subterminal)
    {
        SubTerminal subTerminal = d.getSubTerminal(subterminal);
        if (!subTerminal.isInstalled())
            return ZoneRelation.NONE;
        // Assume door opens into same zone on both sides of door
        if (d.getZoneA() == -1 && d.getZoneB() == -1)
            return ZoneRelation.INSIDE;
        // Both sides already linked leaves no free relation for the terminal.
        if (d.getZoneA() != -1 && d.getZoneB() != -1)
            return ZoneRelation.NONE;
        switch (subterminal)
        {
            // Exactly one side is set at this point.
            case 0: // Read side A
                    if (d.getZoneA() != -1)
                        return ZoneRelation.ENTER;
                    else
                        return ZoneRelation.LEAVE;
            case 1: // Read side B
                    if (d.getZoneB() != -1)
                        return ZoneRelation.ENTER;
                    else
                        return ZoneRelation.LEAVE;
            // Only terminals 0 and 1 sit on a door.
            default: throw new IllegalArgumentException();
        }
    }
    
    /**
     * Get terminal relation to zone zoneid
     * @param zoneId Zone id to check
     * @param d door
     * @param subterminal terminal address
     * @return relation
     */
    public static ZoneRelation getRelationToZone(int zoneId, Door d, int subterminal)
    {
        // -1 is the "no zone" marker, so it cannot be queried.
        if (zoneId == -1)
            throw new IllegalArgumentException();
        // Tested before the terminal address, so INSIDE is returned even for a terminal that is
        // not a door terminal.
        if (d.getZoneA() == zoneId && d.getZoneB() == zoneId)
            return ZoneRelation.INSIDE;
        if (SubAddress.isDoorTerminalAddress(subterminal))
        {
            // Zone on side A: terminal 0 leaves it and terminal 1 enters it. Side B is the mirror.
            // Side A is tested first.
            if (d.getZoneA() == zoneId)
            {
                if (subterminal == 0)
                    return ZoneRelation.LEAVE;
                if (subterminal == 1)
                    return ZoneRelation.ENTER;
            }
            else if (d.getZoneB() == zoneId)
            {
                if (subterminal == 1)
                    return ZoneRelation.LEAVE;
                if (subterminal == 0)
                    return ZoneRelation.ENTER;
            }
        }
        return ZoneRelation.NONE;
    }    
    
    public static boolean isDoorInsideZone(Door d, int zoneid)
    {
        // Passing -1 returns true for a door with no zones.
        return (d.getZoneA() == zoneid && d.getZoneB() == zoneid);
    }
    
    public static boolean doorHasZone(Door d)
    {
        return !(d.getZoneA() == -1 && 
                d.getZoneB() == -1);
    }
    
    /**
     * Checks if terminal can be linked to zone
     * @param d door
     * @param subaddress terminal address
     * @param zoneRelation relation
     * @return true if terminal is installed and the required zone side is free
     */
    public static boolean terminalIsZoneFree(Door d, int subaddress, ZoneRelation zoneRelation)
    {
        // Stays false for NONE or INSIDE, for an uninstalled terminal, and for addresses other
        // than 0 and 1.
        boolean isFree = false;
        SubTerminal subTerminal = d.getSubTerminal(subaddress);
        if (subTerminal.isInstalled())
        {
            switch (zoneRelation)
            {
                case ENTER:
                    // ENTER through terminal 0 needs side B free, and through terminal 1 needs
                    // side A free. LEAVE is the mirror.
                    if (subaddress == 0)
                        isFree = d.getZoneB() == -1;
                    else if (subaddress == 1)
                        isFree = d.getZoneA() == -1;
                    break;
                case LEAVE:
                    if (subaddress == 0)
                        isFree = d.getZoneA() == -1;
                    else if (subaddress == 1)
                        isFree = d.getZoneB() == -1;
                    break;
                default:
                    break;
            }
        }
        return isFree;
    }    
    
    /**
     * Checks if door has relation to zone zone
     * @param d door
     * @param zone Zone id to check
     * @return true if door is related to zone
     */
    public static boolean doorHasRelationToZone(Door d, int zone)
    {
        return d.getZoneA() == zone || d.getZoneB() == zone;
    }

    /**
     * Return domain id for door having a relation to zone zone
     * @param ds Doors
     * @param zone Zone id
     * @return -1 if no relevant door
     */
    public static int getDomain(List<Door> ds, int zone)
    {
        // findAny returns any one matching door. When several doors relate to the zone, their
        // domains are expected to agree.
        Door r = ds.stream().filter(d -> doorHasRelationToZone(d, zone)).findAny().orElse(null);
        if (r != null)
            return r.getDomainId();
        return -1;
    }
    
    /**
     * Find zone for alarm controller 
     * @param door door which controller can be master for zone
     * @param zs Zones
     * @return Zone if door controler is master
     */
    public static Zone getZoneIfAlarmController(int door, List<Zone> zs)
    {
        // Returns the first matching alarm zone in list order.
        for (Zone z : zs)
            if (z.getIsAlarmZone() && z.getZoneMasterController() == door)
                return z;
        return null;
    }

    /**
     * Get alarm zone given door member  
     * @param d Door to search zone for
     * @param zs Zones
     * @return Alarm zone if found, else null
     */
    public static Zone getDoorAlarmZone(Door d, List<Zone> zs)
    {
        int recnbr = d.getRecordNumber();
        for (Zone z : zs)
            if (z.getIsAlarmZone() && (z.getZoneMasterController() == recnbr   || 
                                       d.getZoneA() == z.getRecordNumber() || 
                                       d.getZoneB() == z.getRecordNumber()))
                return z;
        return null;
    }
    
    public static boolean hasAnyAssignableDoor(int zoneid, List<Door> ds)
    {
        // True as soon as one door is not yet related to the zone. An empty list gives false.
        for (Door d : ds)
        {
            if (!ZoneUtils.doorHasRelationToZone(d,zoneid))
                return true;
        }
        return false;
    }
}
