/*
 * Supplies per-system size limits for database tables and checks record numbers against them.
 * getByContext keeps one instance per SystemContext in a static map and builds it on the first
 * request. The constructor picks the limits from c.getSystem(), accepts only systems 2 and 3, and
 * sets the event filter size from clevel. isValidRecordNumber rejects unknown file types and
 * negative numbers; for system 2 only, it also rejects numbers at or above the limit for that file
 * type.
 */
package pico.db;

import java.util.HashMap;

import pico.comm.SystemContext;

public class DBMetrics {

    /**
     * Keyed by SystemContext, so lookups depend on its equals and hashCode; entries are never
     * removed.
     */
    private static final HashMap<SystemContext, DBMetrics> dbMetricsMap = new HashMap<>();
    private SystemContext systemContext;
    /**
     * Matches the zero lower bound that isValidRecordNumber checks.
     */
    public static final int MIN_RECORD_NUMBER = 0;
    public final int MAX_DOORS_PER_DOMAIN;
    public final int MAX_DOORS_PER_SYSTEM;
    public final int MAX_ADMINS;
    public final int MAX_PERSONS;
    public final int MAX_TIMESCHEDULES;
    public final int EVENT_FILTER_SIZE;
    public final int MQTT_ACCESS_TOKEN_SIZE = 32;
    public final int MQTT_SYSTEM_ID_SIZE = 6;

    public final int MAX_ACCESSGROUPS;
    public final int MAX_DOMAINS_PER_SYSTEM;
    private final int MAX_ZONES;
    public final int MAX_CALENDARS;
    private final int MAX_REGISTRATIONS;

    public final int MAX_ORGANISATIONSGROUPS;
    public final int MAX_LOCATIONS;
    public final int MAX_ORGANISATIONSGROUPS_PER_DOMAIN = 1024;
    public final int MAX_RELAYMODULES_PER_DOMAIN;
    private final int MAX_RELAYMODULES_PER_SYSTEM;
    private final int MAX_ENTRYPHONES_PER_DOMAIN;
    private final int MAX_ENTRYPHONES_PER_SYSTEM;
    public static final int PICO_MAX_EXTENDED_PERSONS = 4096;
    public static final int F100_MAX_DOMAINS_PER_SYSTEM = 30;
    public static final int F100_MAX_DOORS_PER_DOMAIN = 50;
    public static final int PICO_MAX_DOORS_PER_SYSTEM = 10;
    private static final int MAX_SYSTEM_CONFIGS_PER_SYSTEM = 1;
    static final int PICO_CL30_SYSTEM_DOOR_BITMAP_BYTE_SIZE = 7;

    static final int PICO_MAX_RELAYMODULES_PER_DOMAIN = 20;
    public static final int F100_MAX_RELAYMODULES_PER_DOMAIN = 20;
    public static final int MAX_RESERVATIONOBJECTS_PER_DOMAIN = 8;

    public final int MAX_NUMBER_OF_LOCATIONS = 100;
    public final int MAX_NUMBER_OF_INFORMATION_TERMINALS = 200;
    static final int MAX_INFOTERM_URL_LENGTH = 64;
    public final int MAX_NUMBER_OF_GENERIC_URI_FILES = 1000;

    private DBMetrics(SystemContext c) {
        systemContext = c;
        // Limits exist only for systems 2 and 3; any other system makes the constructor, and
        // therefore getByContext, throw IllegalStateException.
        switch (c.getSystem()) {
            case 2:
                MAX_DOMAINS_PER_SYSTEM = 1;
                MAX_DOORS_PER_DOMAIN = PICO_MAX_DOORS_PER_SYSTEM;
                MAX_DOORS_PER_SYSTEM = PICO_MAX_DOORS_PER_SYSTEM;
                // With one domain, each per-domain multiple equals its factor: 40 access groups, 5
                // admins, 1024 persons, 20 time schedules and 512 organisation groups.
                MAX_ACCESSGROUPS = 40 * MAX_DOMAINS_PER_SYSTEM;
                MAX_ADMINS = 5 * MAX_DOMAINS_PER_SYSTEM;
                MAX_PERSONS = 1024 * MAX_DOMAINS_PER_SYSTEM;
                MAX_TIMESCHEDULES = 20 * MAX_DOMAINS_PER_SYSTEM;
                MAX_ZONES = 0x06;
                MAX_CALENDARS = 1 * MAX_DOMAINS_PER_SYSTEM;
                MAX_REGISTRATIONS = MAX_DOMAINS_PER_SYSTEM * 2;
                MAX_ORGANISATIONSGROUPS = 512 * MAX_DOMAINS_PER_SYSTEM;
                MAX_ENTRYPHONES_PER_DOMAIN = 1;
                // one ENTRYPHONE per system for PICO
                MAX_ENTRYPHONES_PER_SYSTEM = MAX_ENTRYPHONES_PER_DOMAIN;
                MAX_RELAYMODULES_PER_DOMAIN = PICO_MAX_RELAYMODULES_PER_DOMAIN;
                MAX_RELAYMODULES_PER_SYSTEM = PICO_MAX_RELAYMODULES_PER_DOMAIN;
                // Maximum allowed 10 LOCATIONS
                MAX_LOCATIONS = 10;
                break;

            case 3:
                // Thirty domains scale the derived limits: 30 * 128 = 3840 access groups, 64 * 30
                // = 1920 time schedules, 30 entry phones and 20 * 30 = 600 relay modules per
                // system.
                MAX_DOMAINS_PER_SYSTEM = F100_MAX_DOMAINS_PER_SYSTEM;
                MAX_DOORS_PER_DOMAIN = F100_MAX_DOORS_PER_DOMAIN;
                MAX_DOORS_PER_SYSTEM = 1000;
                MAX_ACCESSGROUPS = MAX_DOMAINS_PER_SYSTEM * 128;
                MAX_ADMINS = 500;
                MAX_PERSONS = 81920;
                MAX_TIMESCHEDULES = 64 * MAX_DOMAINS_PER_SYSTEM;
                MAX_ZONES = 608;
                // MAX_SYSTEM_CONFIGS_PER_SYSTEM is 1, giving 100 calendars.
                MAX_CALENDARS = 100 * MAX_SYSTEM_CONFIGS_PER_SYSTEM;
                MAX_REGISTRATIONS = 2;

                MAX_ORGANISATIONSGROUPS = 1024;
                MAX_ENTRYPHONES_PER_DOMAIN = 1;
                MAX_ENTRYPHONES_PER_SYSTEM = MAX_ENTRYPHONES_PER_DOMAIN * MAX_DOMAINS_PER_SYSTEM;
                MAX_RELAYMODULES_PER_DOMAIN = F100_MAX_RELAYMODULES_PER_DOMAIN;
                MAX_RELAYMODULES_PER_SYSTEM = MAX_RELAYMODULES_PER_DOMAIN * MAX_DOMAINS_PER_SYSTEM;
                // Maximum allowed 100 LOCATIONS
                MAX_LOCATIONS = 100;
                break;

            default:
                throw new IllegalStateException();
        }
        // clevel 31 and below gives a filter size of 12; 32 and above gives 16.
        if (c.getClevel() < 32) {
            EVENT_FILTER_SIZE = 12;
        } else {
            EVENT_FILTER_SIZE = 16;
        }
    }

    public static DBMetrics getByContext(SystemContext c) {
        //TODO: Check for null?
        DBMetrics result = dbMetricsMap.get(c);
        if (result == null) {
            result = new DBMetrics(c);
            dbMetricsMap.put(c, result);
        }
        return result;
    }

    /**
     * Upper bounds are exclusive: a type capped at 10 accepts 0 through 9. File type 1 is checked
     * against PICO_MAX_EXTENDED_PERSONS (4096), not MAX_PERSONS (1024 for system 2). A file type
     * missing from the switch throws IllegalArgumentException even if FileType accepted it.
     */
    private boolean validatePicoRecordNumber(short filetype, int recnbr) {

        switch (filetype) {
            case 0:
                return recnbr < MAX_DOORS_PER_SYSTEM;
            case 1:
                return recnbr < PICO_MAX_EXTENDED_PERSONS;
            case 2:
                return recnbr < MAX_TIMESCHEDULES;
            case 3:
                return recnbr < MAX_DOMAINS_PER_SYSTEM;
            case 4:
                return recnbr < MAX_ACCESSGROUPS;
            case 5:
                return recnbr < MAX_ZONES;
            case 6:
                return recnbr < MAX_CALENDARS;
            case 7:
                return recnbr < MAX_ADMINS;
            case 8:
                return recnbr < MAX_REGISTRATIONS;
            case 11:
                return recnbr < MAX_RELAYMODULES_PER_SYSTEM;
            case 12:
                return recnbr < MAX_ORGANISATIONSGROUPS;
            case 13:
                return recnbr < MAX_ENTRYPHONES_PER_SYSTEM;
            case 16:
                return recnbr < MAX_SYSTEM_CONFIGS_PER_SYSTEM;
            case 25:
                return recnbr < MAX_NUMBER_OF_LOCATIONS;
            case 26:
                return recnbr < MAX_NUMBER_OF_INFORMATION_TERMINALS;
            case 27:
                return recnbr < MAX_NUMBER_OF_GENERIC_URI_FILES;
            default:
                throw new IllegalArgumentException("fileType: " + filetype + " recordNumber: " + recnbr);
        }
    }

    public boolean isValidRecordNumber(short filetype, int recnbr) {
        boolean valid = true;
        // Check for invalid fileType
        if (!FileType.isValidFileType(systemContext, filetype)) {
            throw new IllegalArgumentException("filetype: " + filetype);
        }

        if (recnbr < 0) {
            valid = false;
        }

        // Only system 2 has per-type bounds. System 3 accepts any non-negative number, for example
        // 5000 for file type 0, and any other system throws.
        if (valid) {
            switch (systemContext.getSystem()) {
                case 2:
                    valid = validatePicoRecordNumber(filetype, recnbr);
                    break;
                case 3:
                    // Valid for any positive number
                    valid = true;
                    break;
                default:
                    throw new IllegalStateException();
            }
        }

        return valid;
    }
}
