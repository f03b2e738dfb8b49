/*
 * Holds the numeric message type codes as short constants in several groups, many of which reuse
 * the same values. ENTER_DAP, EVENT, REQUEST_SYSTEM_TIME, SET_PASSWORD and SET_DOOR_BISTABLE_OPEN,
 * for example, are all 32, so a type number alone does not tell these constants apart. The header
 * stores the type next to a message class, and setMessageClassAndType sets both together. Because
 * Java rejects duplicate case labels, one switch over a type value cannot list two constants that
 * share a value.
 */
package pico.comm.dap;

public class MessageType {

    /**
     * First group, numbered 32 to 55, with 36 and 37 not assigned.
     */
    public static final short ENTER_DAP = 32;
    public static final short PING = 33;
    public static final short REQUEST_CONTROLLER_LIST = 34;
    public static final short CONTROLLER_LIST = 35;
    public static final short LOGIN_REQUEST = 38;
    public static final short LOGIN_CHALLENGE = 39;
    public static final short LOGIN_CREDENTIALS = 40;
    public static final short LOGIN_GRANTED = 41;
    public static final short LOGIN_DENIED = 42;
    public static final short LOGOUT = 43;
    public static final short RESULT = 44;
    public static final short CLOSE_COM = 45;
    public static final short REQUEST_DIAGNOSTICS = 46;
    public static final short DIAGNOSTICS = 47;
    public static final short REQUEST_DEVICENODE_LIST = 48;
    public static final short DEVICENODE_LIST = 49;
    public static final short REQUEST_DEVICENODE_INFO = 50;
    public static final short DEVICENODE_INFO = 51;
    public static final short REQUEST_SYSTEM_ID = 52;
    public static final short SYSTEM_ID = 53;
    public static final short REQUEST_NEW_DEVICES = 54;
    public static final short SET_F100MODE = 55;

    /* message types for DB domain */
    public static final short NODE_ONLINE_MAP = 13;
    /**
     * NODE_ONLINE_MAP is 13, well outside the rest of this group, which runs from 33 to 42 with 41
     * not assigned; several of these values match constants in the first group, such as LIST and
     * REQUEST_CONTROLLER_LIST (both 34).
     */
    public static final short REQUEST_LIST = 33;
    public static final short LIST = 34;
    public static final short REQUEST_RECORD = 35;
    public static final short RECORD = 36;
    public static final short REQUEST_NEW_RECORD = 37;
    public static final short DELETE_RECORD = 38;
    public static final short REQUEST_LOCKED_RECORD = 39;
    public static final short REQUEST_UNLOCK_RECORD = 40;
    public static final short DB_CHANGED = 42;

    /**
     * Numbered 32 to 62, with 36 and 42 to 47 not assigned; EVENT and ENTER_DAP share 32.
     */
    public static final short EVENT = 32;
    public static final short ENABLE_RT_EVENT_SENDOUT = 33;
    public static final short DISABLE_RT_EVENT_SENDOUT = 34;
    public static final short REQUEST_EVENTS = 35;
    public static final short ACK_ALARM_EVENT = 37;
    public static final short REQUEST_DOOR_STATE = 38;
    public static final short DOOR_STATE = 39;
    public static final short ENABLE_HARDWARE_EVENTS = 40;
    public static final short DISABLE_HARDWARE_EVENTS = 41;
    public static final short ONLINE_STATE = 48;
    public static final short DEVICE_DETECTED = 49;
    public static final short EVENT100 = 50;
    public static final short REQUEST_ZONE_OCCUPANTS = 51;
    public static final short ZONE_OCCUPANTS = 52;
    public static final short REQUEST_ZONE_REPORT = 53;
    public static final short REQUEST_TAG_RECEIPT = 54;
    public static final short CLEAR_PERSON_ZONE = 55;
    public static final short ENABLE_DB_SUBSCRIPTION = 56;
    public static final short REQUEST_NUMBER_OF_ITEMS_IN_DB = 57;
    public static final short NUMBER_OF_ITEMS_IN_DB = 58;
    public static final short REQUEST_EVENTS_FILTERED = 59;
    public static final short REQUEST_EVENT_DATES = 60;
    public static final short EVENT_DATES = 61;
    public static final short REQUEST_UNACKNOWLEDGED_ALERTS = 62;

    /**
     * Numbered 32 to 73 with several gaps: 38, 46, 48, 49, 52, 53 and 58 to 63 are not assigned.
     * The code jumps from 57 straight to 64 between the two file download constants.
     */
    public static final short REQUEST_SYSTEM_TIME = 32;
    public static final short SET_SYSTEM_TIME = 33;
    public static final short SYSTEM_TIME = 34;
    public static final short START_FILE_UPLOAD = 35;
    public static final short REQUEST_NEXT_FILE_BLOCK = 36;
    public static final short FILE_BLOCK = 37;
    public static final short COMMIT_FIRMWARE_IMAGE = 39;
    public static final short COMMIT_FIRMWARE_IMAGE_ERROR = 40;
    public static final short FILE_UPLOAD_RESULT = 41;
    public static final short REQUEST_STORAGE_META_DATA = 42;
    public static final short STORAGE_META_DATA = 43;
    public static final short REQUEST_STORAGE_BLOCK = 44;
    public static final short STORAGE_BLOCK = 45;
    public static final short USB_STORAGE_COPY_COMPLETE = 47;
    public static final short UPGRADE_FIRMWARE = 50;
    public static final short PROGRESS = 51;
    public static final short ENABLE_MAINTENANCE_MODE = 54;
    public static final short DISABLE_MAINTENANCE_MODE = 55;
    public static final short START_FILE_DOWNLOAD = 56;
    public static final short REQUEST_NEXT_FILE_BLOCK_DOWNLOAD = 57;
    public static final short FILE_BLOCK_DOWNLOAD = 64;
    public static final short SET_TIMEZONE = 65;
    public static final short REQUEST_PROGRESS = 66;
    public static final short CHECK_VERSION_REQUEST = 67;
    public static final short CHECK_VERSION_RESULT = 68;
    public static final short ENABLE_RESTORE_MODE = 69;
    public static final short DISABLE_RESTORE_MODE = 70;
    public static final short ZONE_RESET = 71;
    public static final short CREATE_BACKUP = 72;
    public static final short RESTORE_BACKUP = 73;

    /**
     * Three codes, 32 to 34, the same values that start most other groups.
     */
    public static final short SET_PASSWORD = 32;
    public static final short NEW_ENCRYPTION_KEY = 33;
    public static final short COMMIT_NEW_ENCRYPTION_KEY = 34;

    /**
     * Again 32 to 34, so these three are numerically equal, in order, to SET_PASSWORD,
     * NEW_ENCRYPTION_KEY and COMMIT_NEW_ENCRYPTION_KEY.
     */
    public static final short SET_DOOR_BISTABLE_OPEN = 32;
    public static final short SET_DOOR_BISTABLE_CLOSED = 33;
    public static final short REMOTE_OPEN_DOOR = 34;

    /**
     * The only group besides NODE_ONLINE_MAP numbered below 32, running 1 to 5 with no gaps.
     */
    public static final short SET_MAC = 1;
    public static final short TEST_ROTARY = 2;
    public static final short TEST_KEY = 3;
    public static final short TEST_LID_SWITCH = 4;
    public static final short TEST_OFFWALL_SWITCH = 5;

}
