/*
 * Defines the numeric code of each database file type and a separate single-bit flag for most of
 * them, then answers questions per type: its flag, whether the current system context allows it,
 * its longest name, and whether it has info records or sub-items. The type codes and flag bits do
 * not line up, so fileTypeToFileTypeFlag is the only link between them. isValidFileType and
 * supportsInfoRecords read the SystemContext only for the types whose answer depends on it.
 */
package pico.db;

import pico.comm.SystemContext;

public class FileType {

    /**
     * -1 is outside every switch below, so it has no flag, is never valid and has a name length of
     * 0.
     */
    public static final short UNKNOWN_FILE = -1;
    public static final short DOOR_FILE = 0;
    public static final short PERSON_FILE = 1;
    public static final short TIMESCHEDULE_FILE = 2;
    public static final short DOMAIN_FILE = 3;
    public static final short ACCESSGROUP_FILE = 4;
    public static final short ZONE_FILE = 5;
    public static final short CALENDAR_FILE = 6;
    public static final short ADMIN_FILE = 7;
    public static final short REGISTRATION_FILE = 8;
    public static final short RESERVATIONOBJECT_FILE = 9;
    public static final short OPERATIONNODE_FILE = 10;
    public static final short MODULE_FILE = 11;
    public static final short ORGANISATIONGROUP_FILE = 12;
    public static final short ENTRYPHONE_FILE = 13;
    public static final short RESERVATIONNODE_FILE = 14;
    /**
     * Code 15 is not assigned; the sequence jumps from 14 to 16.
     */
    public static final short SYSTEM_FILE = 16;
    public static final short SUBSCRIBER_FILE = 17;
    public static final short ORGANISATIONUNIT_FILE = 18;
    public static final short CLUSTERCONTROLLER_FILE = 19;
    public static final short DEVICE_FILE = 20;
    public static final short RESERVATION_FILE = 21;
    public static final short MESSAGETEMPLATE_FILE = 22;
    public static final short EXTENDEDTEXT_FILE = 23;

    /**
     * PERSON_STATE_CC_FILE, like SUBSCRIBER_FILE, has no flag and appears in none of the switches,
     * so isValidFileType rejects it and fileTypeToFileTypeFlag throws for it.
     */
    public static final short PERSON_STATE_CC_FILE = 24;
    // Information application data: begin -----
    public static final short LOCATION_FILE = 25;
    public static final short INFORMATION_TERMINAL_FILE = 26;
    public static final short GENERIC_URI_FILE = 27;
    // Information application data: end -----
    // Playlist application data: begin -----
    public static final short PLAYLIST_FILE = 28;
    public static final short PLAYLIST_ITEM_FILE = 29;
    // Playlist application data: end -----
    // !!! Change isValidFileType below when adding a new fileType !!!

    // Bitmask mapping
    public static final int FLAG_NONE = 0x0;
    /**
     * Each flag is one bit, so types can be combined in an int mask; for example, FLAG_DOOR_FILE |
     * FLAG_PERSON_FILE is 0x3. Bit positions do not follow type codes: ENTRYPHONE_FILE (13) takes
     * 0x1000 while ORGANISATIONGROUP_FILE (12) takes 0x2000.
     */
    public static final int FLAG_DOOR_FILE = 0x1;
    public static final int FLAG_PERSON_FILE = 0x2;
    public static final int FLAG_TIMESCHEDULE_FILE = 0x4;
    public static final int FLAG_DOMAIN_FILE = 0x8;
    public static final int FLAG_ACCESSGROUP_FILE = 0x10;
    public static final int FLAG_ZONE_FILE = 0x20;
    public static final int FLAG_CALENDAR_FILE = 0x40;
    public static final int FLAG_ADMIN_FILE = 0x80;
    public static final int FLAG_REGISTRATION_FILE = 0x100;
    public static final int FLAG_RESERVATIONOBJECT_FILE = 0x200;
    public static final int FLAG_OPERATIONNODE_FILE = 0x400;
    public static final int FLAG_MODULE_FILE = 0x800;
    public static final int FLAG_ENTRYPHONE_FILE = 0x1000;
    public static final int FLAG_ORGANISATIONGROUP_FILE = 0x2000;
    public static final int FLAG_RESERVATIONNODE_FILE = 0x4000;
    public static final int FLAG_RESERVATION_FILE = 0x8000;
    /**
     * Bits 0x10000 through 0x80000 are not used by any flag.
     */
    public static final int FLAG_SYSTEM_FILE = 0x100000;
    public static final int FLAG_ORGANISATIONUNIT_FILE = 0x200000;
    public static final int FLAG_CLUSTERCONTROLLER_FILE = 0x400000;
    public static final int FLAG_DEVICE_FILE = 0x800000;
    public static final int FLAG_MESSAGETEMPLATE_FILE = 0x1000000;
    public static final int FLAG_EXTENDEDTEXT_FILE = 0x2000000;

    // Information application data: begin -----
    public static final int FLAG_LOCATION_FILE = 0x04000000;
    public static final int FLAG_INFORMATIONTERMINAL_FILE = 0x08000000;
    public static final int FLAG_GENERIC_URI_FILE = 0x10000000;

    // Information application data: end -----
    // Playlist application data: begin -----
    public static final int FLAG_PLAYLIST_FILE = 0x20000000;
    /**
     * The highest flag is bit 30; bit 31 stays free, so every flag is a positive int.
     */
    public static final int FLAG_PLAYLIST_ITEM_FILE = 0x40000000;

    /**
     * Maps a type code to its flag bit; UNKNOWN_FILE, SUBSCRIBER_FILE, DEVICE_FILE,
     * PERSON_STATE_CC_FILE and any unlisted code reach the IllegalArgumentException below.
     */
    public static int fileTypeToFileTypeFlag(short filetype) {
        switch (filetype) {
            case DOOR_FILE:
                return FLAG_DOOR_FILE;
            case PERSON_FILE:
                return FLAG_PERSON_FILE;
            case TIMESCHEDULE_FILE:
                return FLAG_TIMESCHEDULE_FILE;
            case DOMAIN_FILE:
                return FLAG_DOMAIN_FILE;
            case ACCESSGROUP_FILE:
                return FLAG_ACCESSGROUP_FILE;
            case ZONE_FILE:
                return FLAG_ZONE_FILE;
            case CALENDAR_FILE:
                return FLAG_CALENDAR_FILE;
            case ADMIN_FILE:
                return FLAG_ADMIN_FILE;
            case REGISTRATION_FILE:
                return FLAG_REGISTRATION_FILE;
            case RESERVATIONOBJECT_FILE:
                return FLAG_RESERVATIONOBJECT_FILE;
            case OPERATIONNODE_FILE:
                return FLAG_OPERATIONNODE_FILE;
            case MODULE_FILE:
                return FLAG_MODULE_FILE;
            case ENTRYPHONE_FILE:
                return FLAG_ENTRYPHONE_FILE;
            case RESERVATION_FILE:
                return FLAG_RESERVATION_FILE;
            case ORGANISATIONGROUP_FILE:
                return FLAG_ORGANISATIONGROUP_FILE;
            case RESERVATIONNODE_FILE:
                return FLAG_RESERVATIONNODE_FILE;
            case SYSTEM_FILE:
                return FLAG_SYSTEM_FILE;
            case ORGANISATIONUNIT_FILE:
                return FLAG_ORGANISATIONUNIT_FILE;
            case CLUSTERCONTROLLER_FILE:
                return FLAG_CLUSTERCONTROLLER_FILE;
            case MESSAGETEMPLATE_FILE:
                return FLAG_MESSAGETEMPLATE_FILE;
            case EXTENDEDTEXT_FILE:
                return FLAG_EXTENDEDTEXT_FILE;
            case LOCATION_FILE:
                return FLAG_LOCATION_FILE;
            case INFORMATION_TERMINAL_FILE:
                return FLAG_INFORMATIONTERMINAL_FILE;
            case GENERIC_URI_FILE:
                return FLAG_GENERIC_URI_FILE;
            case PLAYLIST_FILE:
                return FLAG_PLAYLIST_FILE;
            case PLAYLIST_ITEM_FILE:
                return FLAG_PLAYLIST_ITEM_FILE;
            default:
                break;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Decides whether a file type may be used under the given context; the context is dereferenced
     * only for the gated groups, so a null context still yields true for the first group but fails
     * for the others.
     */
    public static boolean isValidFileType(SystemContext c, short filetype) {
        switch (filetype) {
            case DOOR_FILE:
            case PERSON_FILE:
            case TIMESCHEDULE_FILE:
            case DOMAIN_FILE:
            case ACCESSGROUP_FILE:
            case ZONE_FILE:
            case CALENDAR_FILE:
            case ADMIN_FILE:
            case REGISTRATION_FILE:
            case RESERVATIONOBJECT_FILE:
            case OPERATIONNODE_FILE:
            case MODULE_FILE:
            case ENTRYPHONE_FILE:
            case RESERVATION_FILE:
            case ORGANISATIONGROUP_FILE:
            case RESERVATIONNODE_FILE:
            case CLUSTERCONTROLLER_FILE:
            case MESSAGETEMPLATE_FILE:
            case EXTENDEDTEXT_FILE:
                return true;

            case SYSTEM_FILE:
            case ORGANISATIONUNIT_FILE:
                // Either condition suffices here: system 3 at any level, or any system at level 33
                // or above.
                if ((c.getSystem() == 3) || (c.getClevel() >= 33)) {
                    return true;
                }

                return false;

            case LOCATION_FILE:
            case INFORMATION_TERMINAL_FILE:
            case GENERIC_URI_FILE:
                // Both conditions are needed: system 3 and a level of at least 35, so system 3 at
                // level 34 is rejected.
                if ((c.getSystem() == 3) && (c.getClevel() >= 35)) {
                    return true;
                }

                return false;

            case PLAYLIST_FILE:
            case PLAYLIST_ITEM_FILE:
                // The level must be exactly 36 on system 3; level 35 or 37 is rejected, even
                // though level 37 passes the information-type check above.
                if ((c.getSystem() == 3) && (c.getClevel() == 36)) {
                    return true;
                }

                return false;

            default:
                break;
        }
        // Unlisted codes such as SUBSCRIBER_FILE, DEVICE_FILE and PERSON_STATE_CC_FILE end here as
        // invalid.
        return false;
    }

    /**
     * Returns a fixed maximum name length per type; the context does not change the answer.
     */
    public static int maxNameLength(SystemContext c, short filetype) {
        switch (filetype) {
            case DOOR_FILE:
            case PERSON_FILE:
            case TIMESCHEDULE_FILE:
            case DOMAIN_FILE:
            case ACCESSGROUP_FILE:
            case ZONE_FILE:
            case CALENDAR_FILE:
            case RESERVATIONOBJECT_FILE:
            case ORGANISATIONGROUP_FILE:
            case RESERVATIONNODE_FILE:
            case SYSTEM_FILE:
            case ORGANISATIONUNIT_FILE:
            case CLUSTERCONTROLLER_FILE:
            case MESSAGETEMPLATE_FILE:
            case INFORMATION_TERMINAL_FILE:
                return 32;

            case ADMIN_FILE:
                return 20;

            case LOCATION_FILE:
                return 64;
            default:
                break;
        }
        // Types with no listed length, such as MODULE_FILE, ENTRYPHONE_FILE, REGISTRATION_FILE and
        // EXTENDEDTEXT_FILE, get 0.
        return 0;
    }

    /**
     * Splits types into three groups: always supported, supported only when the context reports
     * isFactor100, and never supported, which includes REGISTRATION_FILE, SYSTEM_FILE and the
     * playlist types.
     */
    public static boolean supportsInfoRecords(SystemContext c, short filetype) {
        switch (filetype) {
            case DOOR_FILE:
            case PERSON_FILE:
            case TIMESCHEDULE_FILE:
            case ACCESSGROUP_FILE:
            case ZONE_FILE:
            case CALENDAR_FILE:
            case RESERVATIONOBJECT_FILE:
            case ORGANISATIONGROUP_FILE:
            case RESERVATIONNODE_FILE:
            case ADMIN_FILE:
            case MODULE_FILE:
            case RESERVATION_FILE:
            case MESSAGETEMPLATE_FILE:
                return true;

            case EXTENDEDTEXT_FILE:
            case ENTRYPHONE_FILE:
            case LOCATION_FILE:
            case INFORMATION_TERMINAL_FILE:
            case DOMAIN_FILE:
            case ORGANISATIONUNIT_FILE:
            case CLUSTERCONTROLLER_FILE:
            case GENERIC_URI_FILE:
                // The context is read only for this second group, so the first group answers true
                // without consulting it.
                return c.isFactor100();
            default:
                break;
        }
        return false;
    }

    /**
     * Only PERSON_FILE has sub-items; every other code returns false.
     */
    public static boolean supportsSubItems(short filetype) {
        switch (filetype) {
            case PERSON_FILE:
                return true;
            default:
                break;
        }
        return false;
    }
}
