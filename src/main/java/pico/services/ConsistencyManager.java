/*
 * Clears the first dangling reference of a door and returns true, checking the time schedule, then
 * zone A, then zone B, where -1 means none; a later dangling reference is left for another call.
 */
package pico.services;

import pico.db.Door;
import pico.utils.PicoException;

public class ConsistencyManager {
    
    public static boolean adjustDoorReferences(Door d, DataServices ds) throws PicoException {
        if (d.getTimeSchedule() != -1) {
            if (ds.timeScheduleGetInfo(d.getTimeSchedule()) == null) {
                d.setTimeSchedule(-1);
                return true;
            }
        }
        if (d.getZoneA() != -1) {
            if (ds.zoneGetInfo(d.getZoneA()) == null) {
                d.setZoneA(-1);
                return true;
            }
        }
        if (d.getZoneB() != -1) {
            if (ds.zoneGetInfo(d.getZoneB()) == null) {
                d.setZoneB(-1);
                return true;
            }
        }
        return false;
    }
}
