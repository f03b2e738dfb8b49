/*
 * Maps numeric event codes to localized display texts, to display categories and to the kind of
 * party an event refers to. Every valid code is listed in ids, and two text arrays are laid out so
 * that a code and its texts share an index: one array holds plain labels, the other holds labels
 * with String.format placeholders where an event has a formatted variant. getText and its variants
 * pick one of those arrays and may put an "Access granted" or "Access denied" prefix in front,
 * chosen through EventCategory's static code-to-category map. Nested classes decode entry-phone
 * call results and tamper causes with the same id/text layout. getMethodReferenceType and
 * getUserReferenceType classify method and event ids into EventUserReferenceType values.
 */
package pico.types;

import java.util.HashMap;
import java.util.Iterator;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.utils.FlagsHelper;

/**
 * Instances only carry one id through IdObject's constructors. Nearly all behaviour is static, so
 * most callers pass a raw event code to the class methods rather than building an instance.
 */
public class EventType extends IdObject {
  /**
   * Event codes run from 0x01 to 0x7A. A new code must also go into ids and into both text arrays
   * at the same index. It usually belongs in one EventCategory array as well. Without the ids
   * entry, validateEventId rejects the code and the text arrays have no slot for it.
   */
  public static final int EVENT_DOOR_DID_NOT_LOCK = 0x01;
  public static final int EVENT_DOOR_HELD_OPEN = 0x02;
  public static final int EVENT_DOOR_FORCED_OPEN = 0x03;
  public static final int EVENT_DOOR_LOCKED = 0x04;
  public static final int EVENT_DOOR_CLOSED = 0x05;
  public static final int EVENT_DOOR_MECHANICALLY_UNLOCKED = 0x06;
  public static final int EVENT_DOOR_NEVER_OPENED = 0x07;
  public static final int EVENT_ACCESS_GRANTED_GROUP_CODE = 0x08;
  public static final int EVENT_ACCESS_GRANTED_CARD = 0x09;
  public static final int EVENT_ACCESS_GRANTED_CARD_PIN = 0x0A;
  public static final int EVENT_ACCESS_GRANTED_PERSONAL_CODE = 0x0B;
  public static final int EVENT_ACCESS_PREREQUISITE_CARD_4EYES = 0x0C;
  public static final int EVENT_ACCESS_GRANTED_CARD_4EYES = 0x0D;
  public static final int EVENT_ACCESS_GRANTED_CARD_PIN_4EYES = 0x0E;
  public static final int EVENT_ACCESS_GRANTED_EGRESS_BUTTON = 0x0F;
  public static final int EVENT_ACCESS_GRANTED_COMMON_CARD = 0x10;
  public static final int EVENT_ACCESS_GRANTED_CARD_BISTABLE = 0x11;
  public static final int EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE = 0x12;
  public static final int EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE = 0x13;
  public static final int EVENT_ACCESS_DENIED_UNKNOWN_CARD = 0x14;
  public static final int EVENT_ACCESS_DENIED_DISABLED_TOKEN = 0x15;
  public static final int EVENT_ACCESS_DENIED_APB_NOT_GRANTED = 0x16;
  public static final int EVENT_ACCESS_DENIED_BLACKLISTED_CARD = 0x17;
  public static final int EVENT_ACCESS_DENIED_EXPIRED_BY_DATE = 0x18;
  public static final int EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES = 0x19;
  public static final int EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR = 0x1A;
  public static final int EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE = 0x1B;
  public static final int EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL = 0x1C;
  public static final int EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE = 0x1D;
  public static final int EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR = 0x1E;
  public static final int EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL = 0x1F;
  public static final int EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE = 0x20;
  public static final int EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR = 0x21;
  public static final int EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL = 0x22;
  public static final int EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE = 0x23;
  public static final int EVENT_ACCESS_DENIED_USER_PIN_UNSET = 0x24;
  public static final int EVENT_OPERATION = 0x25;
  public static final int EVENT_ALERT_ACKNOWLEDGE = 0x26;
  public static final int EVENT_SET_PIN_FAILED = 0x27;
  public static final int EVENT_DOOR_SET_CLOSE_CARD = 0x28;
  public static final int EVENT_DOOR_SET_CLOSE_CARD_PIN = 0x29;
  public static final int EVENT_DOOR_SET_CLOSE_GROUP_CODE = 0x2A;
  public static final int EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL = 0x2B;
  public static final int EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL = 0x2C;
  public static final int EVENT_DOOR_SET_BISTABLE_OPEN_PC = 0x2D;
  public static final int EVENT_DOOR_SET_BISTABLE_CLOSE_PC = 0x2E;
  public static final int EVENT_DOOR_REMOTE_OPEN_PC = 0x2F;
  public static final int EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL = 0x30;
  public static final int EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL = 0x31;
  public static final int EVENT_ALARM_ACTIVATION_STARTED = 0x32;
  public static final int EVENT_ALARM_ACTIVATION_ABORTED = 0x33;
  public static final int EVENT_ALARM_ACTIVATION_ABORTED_EGRESS = 0x34;
  public static final int EVENT_ALARM_ACTIVATION_FAILED = 0x35;
  public static final int EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK = 0x36;
  public static final int EVENT_ALARM_DEACTIVATED = 0x37;
  public static final int EVENT_ALARM_ACTIVATED_FROM_MAP = 0x38;
  public static final int EVENT_ALARM_DEACTIVATED_FROM_MAP = 0x39;
  /**
   * Declared here with the alarm codes although 0x45 falls numerically between 0x44 and 0x46. ids
   * also places it at the alarm position, so the arrays are ordered by theme, not by value.
   */
  public static final int EVENT_ALARM_ACTIVATED = 0x45;
  /**
   * Declared with the alarm codes, but ids and both text arrays put it between 0x54 and 0x56. Its
   * array position is therefore numeric even though its declaration is not.
   */
  public static final int EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK = 0x55;
  public static final int EVENT_SYSTEM_TIME_CHANGE = 0x3A;
  public static final int EVENT_SYSTEM_LOGIN_GRANTED = 0x3B;
  public static final int EVENT_SYSTEM_LOGIN_DENIED = 0x3C;
  public static final int EVENT_SYSTEM_LOGOUT = 0x3D;
  public static final int EVENT_SYSTEM_LOGIN_HACK_ATTACK = 0x3E;
  public static final int EVENT_SYSTEM_DAP_ENTER_COMM = 0x3F;
  public static final int EVENT_SYSTEM_DAP_LEAVE_COMM = 0x40;
  public static final int EVENT_EVENT_BUFFER_OVER_RUN = 0x41;
  public static final int EVENT_DOOR_CONTROLLER_STARTED = 0x42;
  public static final int EVENT_DOOR_CONTROLLER_DCIP_COMMSTART = 0x43;
  public static final int EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP = 0x44;
  public static final int EVENT_DOOR_TERMINAL_STARTED = 0x46;
  public static final int EVENT_DOOR_TERMINAL_COMMSTART = 0x47;
  public static final int EVENT_DOOR_TERMINAL_COMMSTOP = 0x48;
  public static final int EVENT_ALARM_DEACTIVATE_ACK_FAILED = 0x49;
  public static final int EVENT_TAMPER_EVENT = 0x4A;
  public static final int EVENT_LOCK_WARNING = 0x4B;
  public static final int EVENT_USER_DURESS = 0x4C;
  public static final int EVENT_ACCESS_DENIED_ALARM_STATE_CHANGED = 0x4D;
  public static final int EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL = 0x4E;
  public static final int EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE = 0x4F;
  public static final int EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE = 0x50;
  public static final int EVENT_ACCESS_GRANTED_POSTAL_IR = 0x51;
  public static final int EVENT_ENTRY_PHONE_INCOMING_CALL = 0x52;
  public static final int EVENT_ENTRY_PHONE_CALL_RESULT = 0x53;
  public static final int EVENT_ENTRY_PHONE_ACCESS_GRANTED = 0x54;
  public static final int EVENT_ENTRY_PHONE_OPEN_DOOR = 0x56;
  public static final int EVENT_MODULE_RESET = 0x57;
  public static final int EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE = 0x58;
  public static final int EVENT_CARD_INVALIDATED = 0x59;
  public static final int EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON = 0x5A;
  public static final int EVENT_B60_RESTARTED = 0x5B;
  public static final int EVENT_DOOR_SOUND_UPDATED = 0x5C;
  public static final int EVENT_DOOR_FW_UPDATE_FAILED = 0x5D;
  public static final int EVENT_DOOR_NO_SOUND_FILE = 0x5E;
  public static final int EVENT_ACCESS_DENIED_INVALID_COUNTER_VAL = 0x5F;

  public static final int EVENT_RESERVATION_USED = 0x60;
  public static final int EVENT_EMAIL_FAILED = 0x61;
  public static final int EVENT_RESERVATION_NEVER_USED = 0x62;
  public static final int EVENT_RESERVATION_BOOKED = 0x63;
  public static final int EVENT_RESERVATION_UNBOOKED = 0x64;
  public static final int EVENT_RESERVATION_DELETED_ON_ERROR = 0x65;
  public static final int EVENT_DYNDNS_FAILED = 0x66;
  public static final int EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL = 0x67;
  public static final int EVENT_ENTRYPHONE_ERROR = 0x68;
  public static final int EVENT_ALARM_DATABASE_ERROR = 0x69;
  public static final int EVENT_ACCESS_DENIED_ZONE_FULL = 0x6A;
  public static final int EVENT_APB_VIOLATION_CLEARED = 0x6B;
  public static final int EVENT_TIMEZONE_CHANGED = 0x6C;
  public static final int EVENT_DYNDNS_UPDATED = 0x6D;
  public static final int EVENT_CLOCK_SYNC_SUCCESSFUL = 0x6E;
  public static final int EVENT_CLOCK_SYNC_FAILED = 0x6F;
  public static final int EVENT_CLEAR_ZONE_PERSONS = 0x70;
  public static final int EVENT_HIGH_MEM_USAGE = 0x71;
  public static final int EVENT_DOOR_UNLOCK_FAILED = 0x72;
  public static final int EVENT_DB_BACKUP_DONE = 0x73;
  public static final int EVENT_DB_BACKUP_FAILED = 0x74;
  public static final int EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE = 0x75;
  public static final int EVENT_DOOR_SET_CLOSE_PERSONAL_CODE = 0x76;
  public static final int EVENT_LOCK_DOWN = 0x77;
  public static final int EVENT_EMERGENCY_OPEN = 0x78;
  public static final int EVENT_POWER_STATUS = 0x79;
  public static final int EVENT_DOOR_SET_CLOSE_EXT_IN = 0x7A;

  /**
   * Marks "no operation" in a 16-bit field: 0xFFFF is 65535, with all sixteen bits set.
   */
  public static final int PICO_OPERATION_NONE = 0xFFFF;
  /**
   * Marks "no operation" where the field is limited to 15 bits: 0x7FFF is 32767, the largest
   * positive value of a signed 16-bit short.
   */
  public static final int F100_OPERATION_NONE = 0x7FFF;
  /**
   * All 32 bits are set, so the value is negative as an int. A 16-bit sentinel widened without
   * sign extension stays 65535 and will not compare equal to it.
   */
  public static final int OPERATION_NONE = 0xffffffff; // -1
  /**
   * Option values for getText(int, int). 0x01 and 0x02 occupy separate bits, so 0x03 carries both
   * options. TEXT_OPTION_NONE keeps the formatters and the category prefix.
   */
  public static final int TEXT_OPTION_NONE = 0x00;
  public static final int TEXT_OPTION_EXCLUDE_FORMATTERS = 0x01;
  public static final int TEXT_OPTION_EXCLUDE_CATEGORY = 0x02;
  /**
   * The reason sits in the low byte and the thread in the next byte. For an info value of 0x0520,
   * masking with REBOOT_INFO_REASON_MASK gives 0x20 (ControllerRebootReason.SOFTWARE_RESET).
   * Masking with REBOOT_INFO_THREAD_MASK gives 0x0500.
   */
  public static final int REBOOT_INFO_REASON_MASK = 0xFF;
  public static final int REBOOT_INFO_THREAD_MASK = 0xFF00;
  /**
   * 0xFF fills a whole byte, so it matches the thread field only after that field has been shifted
   * down from its 0xFF00 position. The masked but unshifted form of an unknown thread is 0xFF00.
   */
  public static final int REBOOT_INFO_THREAD_UNKNOWN = 0xFF;

  /**
   * Master list of valid codes, and the index contract for texts_nofmt and texts_fmt. Index 0
   * holds EVENT_DOOR_DID_NOT_LOCK, and both text arrays hold that label at index 0. Inserting a
   * code here without inserting text at the same index in both arrays shifts every later label by
   * one. idMap is also filled from this list.
   */
  private static final int[]ids = {
    EVENT_DOOR_DID_NOT_LOCK,
    EVENT_DOOR_HELD_OPEN,
    EVENT_DOOR_FORCED_OPEN,
    EVENT_DOOR_LOCKED,
    EVENT_DOOR_CLOSED,
    EVENT_DOOR_MECHANICALLY_UNLOCKED,
    EVENT_DOOR_NEVER_OPENED,
    EVENT_ACCESS_GRANTED_GROUP_CODE,
    EVENT_ACCESS_GRANTED_CARD,
    EVENT_ACCESS_GRANTED_CARD_PIN,
    EVENT_ACCESS_GRANTED_PERSONAL_CODE,
    EVENT_ACCESS_PREREQUISITE_CARD_4EYES,
    EVENT_ACCESS_GRANTED_CARD_4EYES,
    EVENT_ACCESS_GRANTED_CARD_PIN_4EYES,
    EVENT_ACCESS_GRANTED_EGRESS_BUTTON,
    EVENT_ACCESS_GRANTED_COMMON_CARD,
    EVENT_ACCESS_GRANTED_CARD_BISTABLE,
    EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE,
    EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE,
    EVENT_ACCESS_DENIED_UNKNOWN_CARD,
    EVENT_ACCESS_DENIED_DISABLED_TOKEN,
    EVENT_ACCESS_DENIED_APB_NOT_GRANTED,
    EVENT_ACCESS_DENIED_BLACKLISTED_CARD,
    EVENT_ACCESS_DENIED_EXPIRED_BY_DATE,
    EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES,
    EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR,
    EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE,
    EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL,
    EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE,
    EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR,
    EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL,
    EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE,
    EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR,
    EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL,
    EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE,
    EVENT_ACCESS_DENIED_USER_PIN_UNSET,
    EVENT_OPERATION,
    EVENT_ALERT_ACKNOWLEDGE,
    EVENT_SET_PIN_FAILED,
    EVENT_DOOR_SET_CLOSE_CARD,
    EVENT_DOOR_SET_CLOSE_CARD_PIN,
    EVENT_DOOR_SET_CLOSE_GROUP_CODE,
    EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL,
    EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL,
    EVENT_DOOR_SET_BISTABLE_OPEN_PC,
    EVENT_DOOR_SET_BISTABLE_CLOSE_PC,
    EVENT_DOOR_REMOTE_OPEN_PC,
    EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL,
    EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL,
    EVENT_ALARM_ACTIVATION_STARTED,
    EVENT_ALARM_ACTIVATION_ABORTED,
    EVENT_ALARM_ACTIVATION_ABORTED_EGRESS,
    EVENT_ALARM_ACTIVATION_FAILED,
    EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK,
    EVENT_ALARM_DEACTIVATED,
    EVENT_ALARM_ACTIVATED_FROM_MAP,
    EVENT_ALARM_DEACTIVATED_FROM_MAP,
    EVENT_ALARM_ACTIVATED,
    EVENT_SYSTEM_TIME_CHANGE,
    EVENT_SYSTEM_LOGIN_GRANTED,
    EVENT_SYSTEM_LOGIN_DENIED,
    EVENT_SYSTEM_LOGOUT,
    EVENT_SYSTEM_LOGIN_HACK_ATTACK,
    EVENT_SYSTEM_DAP_ENTER_COMM,
    EVENT_SYSTEM_DAP_LEAVE_COMM,
    EVENT_EVENT_BUFFER_OVER_RUN,
    EVENT_DOOR_CONTROLLER_STARTED,
    EVENT_DOOR_CONTROLLER_DCIP_COMMSTART,
    EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP,
    EVENT_DOOR_TERMINAL_STARTED,
    EVENT_DOOR_TERMINAL_COMMSTART,
    EVENT_DOOR_TERMINAL_COMMSTOP,
    EVENT_ALARM_DEACTIVATE_ACK_FAILED,
    EVENT_TAMPER_EVENT,
    EVENT_LOCK_WARNING,
    EVENT_USER_DURESS,
    EVENT_ACCESS_DENIED_ALARM_STATE_CHANGED,
    EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL,
    EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE,
    EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE,
    EVENT_ACCESS_GRANTED_POSTAL_IR,
    EVENT_ENTRY_PHONE_INCOMING_CALL,
    EVENT_ENTRY_PHONE_CALL_RESULT,
    EVENT_ENTRY_PHONE_ACCESS_GRANTED,
    EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK,
    EVENT_ENTRY_PHONE_OPEN_DOOR,
    EVENT_MODULE_RESET,
    EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE,
    EVENT_CARD_INVALIDATED,
    EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON,
    EVENT_B60_RESTARTED,
    EVENT_DOOR_SOUND_UPDATED,
    EVENT_DOOR_FW_UPDATE_FAILED,
    EVENT_DOOR_NO_SOUND_FILE,
    EVENT_ACCESS_DENIED_INVALID_COUNTER_VAL,
    EVENT_RESERVATION_USED,
    EVENT_EMAIL_FAILED,
    EVENT_RESERVATION_NEVER_USED,
    EVENT_RESERVATION_BOOKED,
    EVENT_RESERVATION_UNBOOKED,
    EVENT_RESERVATION_DELETED_ON_ERROR,
    EVENT_DYNDNS_FAILED,
    EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL,
    EVENT_ENTRYPHONE_ERROR,
    EVENT_ALARM_DATABASE_ERROR,
    EVENT_ACCESS_DENIED_ZONE_FULL,
    EVENT_APB_VIOLATION_CLEARED,
    EVENT_TIMEZONE_CHANGED,
    EVENT_DYNDNS_UPDATED,
    EVENT_CLOCK_SYNC_SUCCESSFUL,
    EVENT_CLOCK_SYNC_FAILED,
    EVENT_CLEAR_ZONE_PERSONS,
    EVENT_HIGH_MEM_USAGE,
    EVENT_DOOR_UNLOCK_FAILED,
    EVENT_DB_BACKUP_DONE,
    EVENT_DB_BACKUP_FAILED,
    EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE,
    EVENT_DOOR_SET_CLOSE_PERSONAL_CODE,
    EVENT_LOCK_DOWN,
    EVENT_EMERGENCY_OPEN,
    EVENT_POWER_STATUS,
    EVENT_DOOR_SET_CLOSE_EXT_IN,
  };

  /**
   * Each constant's name() is the key handed to Localizer.translate, and getNative supplies the
   * declared English literal. Renaming a constant therefore changes its translation key. FMT
   * constants appear only in texts_fmt, which uses the plain constant wherever an event has no
   * formatted variant.
   */
  private static enum I18NStrings implements TranslationEnum {
    /**
     * These are category prefixes, not event labels. get_category_prefix translates them on every
     * call and appends a space, so "using card" is shown as "Access granted using card".
     */
    STR_CATEGORY_PREFIX_ACCESS_GRANTED("Access granted"),
    STR_CATEGORY_PREFIX_ACCESS_DENIED("Access denied"),
    // Door and access granted events
    STR_EVENT_DOOR_DID_NOT_LOCK("Door did not lock"),
    STR_EVENT_DOOR_HELD_OPEN("Door held open"),
    STR_EVENT_DOOR_FORCED_OPEN("Door forced open"),
    STR_EVENT_DOOR_LOCKED("Door locked"),
    STR_EVENT_DOOR_CLOSED("Door closed"),
    STR_EVENT_DOOR_MECHANICALLY_UNLOCKED("Door mechanically unlocked"),
    STR_EVENT_DOOR_NEVER_OPENED("Door never opened"),
    STR_EVENT_TAMPER_EVENT("Tamper alarm"),
    /**
     * The whole formatted label is a single placeholder, so the argument passed when formatting
     * becomes the entire text for tamper events.
     */
    STR_FMT_EVENT_TAMPER_EVENT("%s"),
    STR_EVENT_OPERATION("Operation"),
    STR_EVENT_LOCK_WARNING("Failed to lock the door"),
    STR_EVENT_DOOR_UNLOCK_FAILED("Failed to unlock"),
    STR_EVENT_ACCESS_GRANTED_GROUP_CODE("using group code"),
    STR_EVENT_ACCESS_GRANTED_CARD("using card"),
    /**
     * Formatted and plain variants come in pairs where an event carries extra detail. The FMT
     * variant sits in texts_fmt at the same index the plain one occupies in texts_nofmt.
     */
    STR_FMT_EVENT_ACCESS_GRANTED_CARD("using card (%s)"),
    STR_EVENT_ACCESS_GRANTED_CARD_PIN("using card + PIN"),
    STR_EVENT_ACCESS_GRANTED_PERSONAL_CODE("using personal code"),
    STR_EVENT_ACCESS_PREREQUISITE_CARD_4EYES("4-eye prerequisite"),
    STR_EVENT_ACCESS_GRANTED_CARD_4EYES("4-eye access using card"),
    STR_EVENT_ACCESS_GRANTED_CARD_PIN_4EYES("4-eye access using card + PIN"),
    STR_EVENT_ACCESS_GRANTED_EGRESS_BUTTON("using egress button"),
    STR_EVENT_ACCESS_GRANTED_COMMON_CARD("common card (not used)"),
    STR_EVENT_ACCESS_GRANTED_GROUP_CARD("using group card"),
    STR_EVENT_ACCESS_GRANTED_CARD_BISTABLE("Door set open using card"),
    STR_EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE("Door set open using card + PIN"),
    STR_EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE("Door set open using group code"),
    STR_EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE("using temporary group code"),
    STR_FMT_EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE("using temporary group code (issued by %s)"),
    STR_EVENT_ACCESS_DENIED_USER_PIN_UNSET("User needs to define a PIN"),
    STR_EVENT_SET_PIN_FAILED("User failed to set PIN"),
    STR_EVENT_USER_DURESS("Duress code used"),
    STR_EVENT_ACCESS_GRANTED_POSTAL_IR("using IR-code"),
    /**
     * %d needs an integral argument. String.format throws IllegalFormatConversionException if it
     * receives a String, so the IR channel must be passed as a number.
     */
    STR_FMT_EVENT_ACCESS_GRANTED_POSTAL_IR("using IR-code (channel %d)"),
    STR_EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE("Access granted using personal code"),

    // Events access denied
    STR_EVENT_ACCESS_DENIED_UNKNOWN_CARD("Unknown card"),
    /**
     * Two %s placeholders, so formatting needs two arguments. String.format with only one throws
     * MissingFormatArgumentException.
     */
    STR_FMT_EVENT_ACCESS_DENIED_UNKNOWN_CARD("Unknown card (%s) (%s)"),
    STR_EVENT_ACCESS_DENIED_DISABLED_TOKEN("Disabled"),
    STR_FMT_EVENT_ACCESS_DENIED_DISABLED_TOKEN("Disabled %s"),
    STR_EVENT_ACCESS_DENIED_APB_NOT_GRANTED("APB violation"),
    STR_EVENT_ACCESS_DENIED_BLACKLISTED_CARD("Card blacklisted"),
    STR_EVENT_ACCESS_DENIED_EXPIRED_BY_DATE("Card has expired by date"),
    STR_FMT_EVENT_ACCESS_DENIED_EXPIRED_BY_DATE("%s has expired by date"),
    STR_EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES("Card entries has expired"),
    STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR("Personal code not authorized to this door"),
    STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE("Personal code used outside schedule"),
    STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL("Personal code not allowed by security level"),
    STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE("Card used outside schedule"),
    STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR("Card not authorized to this door"),
    STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL("Card not allowed by security level"),
    STR_EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE("Group code used outside schedule"),
    STR_EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR("Group code not authorized to this door"),
    STR_EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL("Group code not allowed by security level"),
    STR_EVENT_ACCESS_DENIED_ALARM_STATE_CHANGED("Access attempt interrupted due to alarm state change"),
    STR_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL("IR-code not allowed by security level"),
    STR_FMT_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL("IR-code (channel %d) not allowed by security level"),
    STR_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE("IR-code used outside schedule"),
    STR_FMT_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE("IR-code (channel %d) used outside schedule"),
    STR_EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE("Unknown IR-code"),
    STR_FMT_EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE("Unknown IR-code (channel %d)"),

    // Door control related access issues
    STR_EVENT_CARD_INVALIDATED("Card invalidated due to inactivity"),
    STR_EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON("Radio tag, undefined button"),

    // Door control related events
    STR_EVENT_DOOR_SET_CLOSE_CARD("Door set closed"),
    STR_EVENT_DOOR_SET_CLOSE_CARD_PIN("Door set closed using card + PIN"),
    STR_EVENT_DOOR_SET_CLOSE_GROUP_CODE("Door set closed using group code"),
    STR_EVENT_DOOR_SET_CLOSE_PERSONAL_CODE("Door set to closed using personal code"),
    /**
     * The bistable terminal formats take one expiry value each. Their plain counterparts declared
     * below are the ones used in texts_nofmt.
     */
    STR_FMT_EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL("Door set open from terminal, expires at %s"),
    STR_FMT_EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL("Door set closed from terminal, expires at %s"),
    STR_EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL("Door set open from terminal"),
    STR_EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL("Door set closed from terminal"),
    STR_EVENT_DOOR_SET_BISTABLE_OPEN_PC("Door set open remotely from PC"),
    STR_EVENT_DOOR_SET_BISTABLE_CLOSE_PC("Door set closed remotely from PC"),
    STR_EVENT_DOOR_REMOTE_OPEN_PC("Door opened remotely from PC"),
    STR_EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL("Temporary group code set"),
    STR_FMT_EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL("Temporary group code set, expires at %s"),
    STR_EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL("Temporary group code unset by caretaker"),
    STR_EVENT_DOOR_SET_CLOSE_EXT_IN("Door set closed from ext. in"),

    // Alarm events
    STR_EVENT_ALARM_ACTIVATION_STARTED("Alarm activation started"),
    STR_EVENT_ALARM_ACTIVATION_ABORTED("Alarm activation aborted by user"),
    STR_EVENT_ALARM_ACTIVATION_ABORTED_EGRESS("Alarm activation aborted by egress"),
    STR_EVENT_ALARM_ACTIVATION_FAILED("Alarm activation failed"),
    STR_EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK("Alarm activated acknowledged from intrusion alarm system"),
    STR_FMT_EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK("Alarm activated in zone %s acknowledged from intrusion alarm system"),
    STR_EVENT_ALARM_DEACTIVATED("Alarm deactivation started"),
    STR_EVENT_ALARM_ACTIVATED_FROM_MAP("Alarm activated from map"),
    STR_FMT_EVENT_ALARM_ACTIVATED_FROM_MAP("Alarm activated from map in zone %s"),
    STR_EVENT_ALARM_DEACTIVATED_FROM_MAP("Alarm deactivated from map"),
    STR_FMT_EVENT_ALARM_DEACTIVATED_FROM_MAP("Alarm deactivated from map in zone %s"),
    STR_EVENT_ALARM_ACTIVATED("Alarm activated"),
    STR_EVENT_ALARM_DEACTIVATE_ACK_FAILED("Alarm deactivation failed no acknowledge from alarm system"),
    STR_EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK("Alarm deactivated"),
    STR_FMT_EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK("Alarm deactivated in zone %s"),
    STR_EVENT_ALARM_DATABASE_ERROR("Database Error"),

    // System events
    STR_EVENT_SYSTEM_TIME_CHANGE("System time changed"),
    STR_FMT_EVENT_SYSTEM_TIME_CHANGE("System time changed to %s"),
    STR_EVENT_SYSTEM_LOGIN_GRANTED("User login granted"),
    STR_EVENT_SYSTEM_LOGIN_DENIED("Login denied"),
    STR_FMT_EVENT_SYSTEM_LOGIN_DENIED("Login denied from %s"),
    STR_EVENT_SYSTEM_LOGOUT("User logout"),
    STR_EVENT_SYSTEM_LOGIN_HACK_ATTACK("Login hack attack"),
    STR_EVENT_SYSTEM_DAP_ENTER_COMM("PC mode communication session started"),
    STR_EVENT_SYSTEM_DAP_LEAVE_COMM("PC mode communication session closed"),
    STR_EVENT_EVENT_BUFFER_OVER_RUN("Events may be missing in controller"),
    STR_EVENT_DOOR_CONTROLLER_STARTED("Control unit restarted"),
    /**
     * Two %s placeholders, filled in order: firmware first, then reason.
     */
    STR_FMT_EVENT_DOOR_CONTROLLER_STARTED("Control unit restarted (fw %s, reason %s)"),
    STR_EVENT_DOOR_CONTROLLER_DCIP_COMMSTART("Connection established to door/domain"),
    STR_FMT_EVENT_DOOR_CONTROLLER_DCIP_COMMSTART("Connection established to %s %s"),
    STR_EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP("Connection lost to door/domain"),
    STR_FMT_EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP("Connection lost to %s %s"),
    STR_EVENT_DOOR_TERMINAL_STARTED("Door terminal restarted"),
    STR_FMT_EVENT_DOOR_TERMINAL_STARTED("Door terminal restarted (reason %s)"),
    STR_EVENT_DOOR_TERMINAL_COMMSTART("Connection established to door terminal"),
    STR_FMT_EVENT_DOOR_TERMINAL_COMMSTART("Connection established to door terminal %s"),
    STR_EVENT_DOOR_TERMINAL_COMMSTOP("Connection lost to door terminal"),
    STR_FMT_EVENT_DOOR_TERMINAL_COMMSTOP("Connection lost to door terminal %s"),
    STR_EVENT_ALERT_ACKNOWLEDGE("Alert acknowledged"),
    STR_FMT_EVENT_ALERT_ACKNOWLEDGE("Alert acknowledged: %s"),
    STR_EVENT_ENTRY_PHONE_INCOMING_CALL("Incoming call to entry phone"),
    STR_FMT_EVENT_ENTRY_PHONE_INCOMING_CALL("Incoming call from %s"),
    STR_EVENT_ENTRY_PHONE_CALL_RESULT("Call from entry phone"),
    STR_FMT_EVENT_ENTRY_PHONE_CALL_RESULT("Call from entry phone: %s"),
    STR_EVENT_ENTRY_PHONE_ACCESS_GRANTED("issued from phone call"),
    STR_EVENT_ENTRY_PHONE_OPEN_DOOR("by incoming call using group code"),
    STR_EVENT_MODULE_RESET("Module restarted"),
    STR_FMT_EVENT_MODULE_RESET("Module %s restarted"),
    STR_EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE("issued from entry phone call"),
    STR_EVENT_B60_RESTARTED("B60 restarted"),
    /**
     * Mixed placeholders: firmware as text through %s and pid as an integer through %d, in that
     * order.
     */
    STR_FMT_EVENT_B60_RESTARTED("B60 restarted (fw %s, pid %d)"),
    STR_EVENT_DOOR_SOUND_UPDATED("Sound Updated"),
    STR_EVENT_DOOR_FW_UPDATE_FAILED("Update failed"),
    STR_EVENT_DOOR_NO_SOUND_FILE("No door sound file available"),
    STR_EVENT_ACCESS_DENIED_INVALID_COUNTER_VAL("Tag counter incorrect, but tag not yet blacklisted"),
    STR_EVENT_ENTRYPHONE_ERROR("Entry Phone"),
    STR_EVENT_ACCESS_DENIED_ZONE_FULL("Access denied zone full"),
    STR_EVENT_APB_VIOLATION_CLEARED("APB violation cleared"),
    STR_EVENT_TIMEZONE_CHANGED("Timezone changed"),
    STR_FMT_EVENT_TIMEZONE_CHANGED("Timezone changed for domain %s"),
    STR_EVENT_CLEAR_ZONE_PERSONS("Forgive/neutralize of APB zone violation"),
    STR_FMT_EVENT_CLEAR_ZONE_PERSONS("Forgive/neutralize of APB violation for zone %s"),
    STR_EVENT_HIGH_MEM_USAGE("High memory usage"),
    /**
     * Both placeholders are %d, so the total and kernel memory figures must both be integral
     * values.
     */
    STR_FMT_EVENT_HIGH_MEM_USAGE("High memory usage, total %d MB, kernel %d MB"),
    STR_EVENT_DB_BACKUP_DONE("Backup done"),
    STR_EVENT_DB_BACKUP_DONE_FAILED("Backup failed"),
    STR_EVENT_LOCK_DOWN("Increased security"),
    STR_EVENT_EMERGENCY_OPEN("Free access"),
    STR_EVENT_POWER_STATUS("Mains fall"),

    // Reservation events
    STR_EVENT_RESERVATION_USED("Reservation used"),
    STR_EVENT_EMAIL_FAILED("Email failed"),
    STR_EVENT_RESERVATION_NEVER_USED("Reservation never used"),
    STR_EVENT_RESERVATION_BOOKED("Reservation booked"),
    STR_FMT_EVENT_RESERVATION_BOOKED("Booked %s"),
    STR_EVENT_RESERVATION_UNBOOKED("Reservation unbooked"),
    STR_FMT_EVENT_RESERVATION_UNBOOKED("Unbooked %s"),
    STR_EVENT_RESERVATION_DELETED_ON_ERROR("Reservation deleted on error"),
    STR_EVENT_DYNDNS_FAILED("Dyndns error"),
    STR_EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL("Security level reset"),
    STR_EVENT_DYNDNS_UPDATED("Dyndns updated"),
    STR_EVENT_CLOCK_SYNC_SUCCESSFUL("System time synchronized"),
    STR_EVENT_CLOCK_SYNC_FAILED("System time synchronization failed"),
    ;

    /**
     * The untranslated literal returned by getNative. Only the constructor assigns it.
     */
    private String value;

    private I18NStrings(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      // Translates on every call. The text arrays below call this once during class initialisation
      // and keep whatever Localizer returned then, whereas get_category_prefix calls it afresh
      // each time.
      return Localizer.translate(name(), this);
    }

    @Override
    public String getNative() {
      // Exposes the declared literal through TranslationEnum. toString passes this enum to
      // Localizer.translate, so the literal is available there next to the name key.
      return value;
    }
  }

  /**
   * Plain labels, one for each ids entry at the same index, translated once when EventType is
   * initialised. Used by getObjects, getTextNoFmt and getText with TEXT_OPTION_EXCLUDE_FORMATTERS.
   * For example, index 8 matches EVENT_ACCESS_GRANTED_CARD and holds the translation of "using
   * card".
   */
  public static final String[]texts_nofmt = {
      I18NStrings.STR_EVENT_DOOR_DID_NOT_LOCK.toString(),
      I18NStrings.STR_EVENT_DOOR_HELD_OPEN.toString(),
      I18NStrings.STR_EVENT_DOOR_FORCED_OPEN.toString(),
      I18NStrings.STR_EVENT_DOOR_LOCKED.toString(),
      I18NStrings.STR_EVENT_DOOR_CLOSED.toString(),
      I18NStrings.STR_EVENT_DOOR_MECHANICALLY_UNLOCKED.toString(),
      I18NStrings.STR_EVENT_DOOR_NEVER_OPENED.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_GROUP_CODE.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_PIN.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_PERSONAL_CODE.toString(),
      I18NStrings.STR_EVENT_ACCESS_PREREQUISITE_CARD_4EYES.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_4EYES.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_PIN_4EYES.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_EGRESS_BUTTON.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_COMMON_CARD.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_BISTABLE.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_UNKNOWN_CARD.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_DISABLED_TOKEN.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_APB_NOT_GRANTED.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_BLACKLISTED_CARD.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_EXPIRED_BY_DATE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_USER_PIN_UNSET.toString(),
      I18NStrings.STR_EVENT_OPERATION.toString(),
      I18NStrings.STR_EVENT_ALERT_ACKNOWLEDGE.toString(),
      I18NStrings.STR_EVENT_SET_PIN_FAILED.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_CLOSE_CARD.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_CLOSE_CARD_PIN.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_CLOSE_GROUP_CODE.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_BISTABLE_OPEN_PC.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_BISTABLE_CLOSE_PC.toString(),
      I18NStrings.STR_EVENT_DOOR_REMOTE_OPEN_PC.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL.toString(),
      I18NStrings.STR_EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATION_STARTED.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATION_ABORTED.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATION_ABORTED_EGRESS.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATION_FAILED.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK.toString(),
      I18NStrings.STR_EVENT_ALARM_DEACTIVATED.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATED_FROM_MAP.toString(),
      I18NStrings.STR_EVENT_ALARM_DEACTIVATED_FROM_MAP.toString(),
      I18NStrings.STR_EVENT_ALARM_ACTIVATED.toString(),
      I18NStrings.STR_EVENT_SYSTEM_TIME_CHANGE.toString(),
      I18NStrings.STR_EVENT_SYSTEM_LOGIN_GRANTED.toString(),
      I18NStrings.STR_EVENT_SYSTEM_LOGIN_DENIED.toString(),
      I18NStrings.STR_EVENT_SYSTEM_LOGOUT.toString(),
      I18NStrings.STR_EVENT_SYSTEM_LOGIN_HACK_ATTACK.toString(),
      I18NStrings.STR_EVENT_SYSTEM_DAP_ENTER_COMM.toString(),
      I18NStrings.STR_EVENT_SYSTEM_DAP_LEAVE_COMM.toString(),
      I18NStrings.STR_EVENT_EVENT_BUFFER_OVER_RUN.toString(),
      I18NStrings.STR_EVENT_DOOR_CONTROLLER_STARTED.toString(),
      I18NStrings.STR_EVENT_DOOR_CONTROLLER_DCIP_COMMSTART.toString(),
      I18NStrings.STR_EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP.toString(),
      I18NStrings.STR_EVENT_DOOR_TERMINAL_STARTED.toString(),
      I18NStrings.STR_EVENT_DOOR_TERMINAL_COMMSTART.toString(),
      I18NStrings.STR_EVENT_DOOR_TERMINAL_COMMSTOP.toString(),
      I18NStrings.STR_EVENT_ALARM_DEACTIVATE_ACK_FAILED.toString(),
      I18NStrings.STR_EVENT_TAMPER_EVENT.toString(),
      I18NStrings.STR_EVENT_LOCK_WARNING.toString(),
      I18NStrings.STR_EVENT_USER_DURESS.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_ALARM_STATE_CHANGED.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_POSTAL_IR.toString(),
      I18NStrings.STR_EVENT_ENTRY_PHONE_INCOMING_CALL.toString(),
      I18NStrings.STR_EVENT_ENTRY_PHONE_CALL_RESULT.toString(),
      I18NStrings.STR_EVENT_ENTRY_PHONE_ACCESS_GRANTED.toString(),
      I18NStrings.STR_EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK.toString(),
      I18NStrings.STR_EVENT_ENTRY_PHONE_OPEN_DOOR.toString(),
      I18NStrings.STR_EVENT_MODULE_RESET.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE.toString(),
      I18NStrings.STR_EVENT_CARD_INVALIDATED.toString(),
      I18NStrings.STR_EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON.toString(),
      I18NStrings.STR_EVENT_B60_RESTARTED.toString(),
      I18NStrings.STR_EVENT_DOOR_SOUND_UPDATED.toString(),
      I18NStrings.STR_EVENT_DOOR_FW_UPDATE_FAILED.toString(),
      I18NStrings.STR_EVENT_DOOR_NO_SOUND_FILE.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_INVALID_COUNTER_VAL.toString(),
      I18NStrings.STR_EVENT_RESERVATION_USED.toString(),
      I18NStrings.STR_EVENT_EMAIL_FAILED.toString(),
      I18NStrings.STR_EVENT_RESERVATION_NEVER_USED.toString(),
      I18NStrings.STR_EVENT_RESERVATION_BOOKED.toString(),
      I18NStrings.STR_EVENT_RESERVATION_UNBOOKED.toString(),
      I18NStrings.STR_EVENT_RESERVATION_DELETED_ON_ERROR.toString(),
      I18NStrings.STR_EVENT_DYNDNS_FAILED.toString(),
      I18NStrings.STR_EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL.toString(),
      I18NStrings.STR_EVENT_ENTRYPHONE_ERROR.toString(),
      I18NStrings.STR_EVENT_ALARM_DATABASE_ERROR.toString(),
      I18NStrings.STR_EVENT_ACCESS_DENIED_ZONE_FULL.toString(),
      I18NStrings.STR_EVENT_APB_VIOLATION_CLEARED.toString(),
      I18NStrings.STR_EVENT_TIMEZONE_CHANGED.toString(),
      I18NStrings.STR_EVENT_DYNDNS_UPDATED.toString(),
      I18NStrings.STR_EVENT_CLOCK_SYNC_SUCCESSFUL.toString(),
      I18NStrings.STR_EVENT_CLOCK_SYNC_FAILED.toString(),
      I18NStrings.STR_EVENT_CLEAR_ZONE_PERSONS.toString(),
      I18NStrings.STR_EVENT_HIGH_MEM_USAGE.toString(),
      I18NStrings.STR_EVENT_DOOR_UNLOCK_FAILED.toString(),
      I18NStrings.STR_EVENT_DB_BACKUP_DONE.toString(),
      I18NStrings.STR_EVENT_DB_BACKUP_DONE_FAILED.toString(),
      I18NStrings.STR_EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_CLOSE_PERSONAL_CODE.toString(),
      I18NStrings.STR_EVENT_LOCK_DOWN.toString(),
      I18NStrings.STR_EVENT_EMERGENCY_OPEN.toString(),
      I18NStrings.STR_EVENT_POWER_STATUS.toString(),
      I18NStrings.STR_EVENT_DOOR_SET_CLOSE_EXT_IN.toString(),
    };

/**
 * Same order as texts_nofmt, but an FMT variant replaces the plain label where one exists. Index 8
 * holds "using card (%s)" here and "using card" in texts_nofmt. Entries without placeholders are
 * identical in both arrays, and String.format ignores surplus arguments, so formatting such an
 * entry leaves it unchanged.
 */
private final static String[]texts_fmt = {
    I18NStrings.STR_EVENT_DOOR_DID_NOT_LOCK.toString(),
    I18NStrings.STR_EVENT_DOOR_HELD_OPEN.toString(),
    I18NStrings.STR_EVENT_DOOR_FORCED_OPEN.toString(),
    I18NStrings.STR_EVENT_DOOR_LOCKED.toString(),
    I18NStrings.STR_EVENT_DOOR_CLOSED.toString(),
    I18NStrings.STR_EVENT_DOOR_MECHANICALLY_UNLOCKED.toString(),
    I18NStrings.STR_EVENT_DOOR_NEVER_OPENED.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_GROUP_CODE.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_GRANTED_CARD.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_PIN.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_PERSONAL_CODE.toString(),
    I18NStrings.STR_EVENT_ACCESS_PREREQUISITE_CARD_4EYES.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_4EYES.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_PIN_4EYES.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_EGRESS_BUTTON.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_COMMON_CARD.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_BISTABLE.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_DENIED_UNKNOWN_CARD.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_DENIED_DISABLED_TOKEN.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_APB_NOT_GRANTED.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_BLACKLISTED_CARD.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_DENIED_EXPIRED_BY_DATE.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_USER_PIN_UNSET.toString(),
    I18NStrings.STR_EVENT_OPERATION.toString(),
    I18NStrings.STR_FMT_EVENT_ALERT_ACKNOWLEDGE.toString(),
    I18NStrings.STR_EVENT_SET_PIN_FAILED.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_CLOSE_CARD.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_CLOSE_CARD_PIN.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_CLOSE_GROUP_CODE.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_BISTABLE_OPEN_PC.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_BISTABLE_CLOSE_PC.toString(),
    I18NStrings.STR_EVENT_DOOR_REMOTE_OPEN_PC.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL.toString(),
    I18NStrings.STR_EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL.toString(),
    I18NStrings.STR_EVENT_ALARM_ACTIVATION_STARTED.toString(),
    I18NStrings.STR_EVENT_ALARM_ACTIVATION_ABORTED.toString(),
    I18NStrings.STR_EVENT_ALARM_ACTIVATION_ABORTED_EGRESS.toString(),
    I18NStrings.STR_EVENT_ALARM_ACTIVATION_FAILED.toString(),
    I18NStrings.STR_FMT_EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK.toString(),
    I18NStrings.STR_EVENT_ALARM_DEACTIVATED.toString(),
    I18NStrings.STR_FMT_EVENT_ALARM_ACTIVATED_FROM_MAP.toString(),
    I18NStrings.STR_FMT_EVENT_ALARM_DEACTIVATED_FROM_MAP.toString(),
    I18NStrings.STR_EVENT_ALARM_ACTIVATED.toString(),
    I18NStrings.STR_FMT_EVENT_SYSTEM_TIME_CHANGE.toString(),
    I18NStrings.STR_EVENT_SYSTEM_LOGIN_GRANTED.toString(),
    I18NStrings.STR_FMT_EVENT_SYSTEM_LOGIN_DENIED.toString(),
    I18NStrings.STR_EVENT_SYSTEM_LOGOUT.toString(),
    I18NStrings.STR_EVENT_SYSTEM_LOGIN_HACK_ATTACK.toString(),
    I18NStrings.STR_EVENT_SYSTEM_DAP_ENTER_COMM.toString(),
    I18NStrings.STR_EVENT_SYSTEM_DAP_LEAVE_COMM.toString(),
    I18NStrings.STR_EVENT_EVENT_BUFFER_OVER_RUN.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_CONTROLLER_STARTED.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_CONTROLLER_DCIP_COMMSTART.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_TERMINAL_STARTED.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_TERMINAL_COMMSTART.toString(),
    I18NStrings.STR_FMT_EVENT_DOOR_TERMINAL_COMMSTOP.toString(),
    I18NStrings.STR_EVENT_ALARM_DEACTIVATE_ACK_FAILED.toString(),
    I18NStrings.STR_FMT_EVENT_TAMPER_EVENT.toString(),
    I18NStrings.STR_EVENT_LOCK_WARNING.toString(),
    I18NStrings.STR_EVENT_USER_DURESS.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_ALARM_STATE_CHANGED.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE.toString(),
    I18NStrings.STR_FMT_EVENT_ACCESS_GRANTED_POSTAL_IR.toString(),
    I18NStrings.STR_FMT_EVENT_ENTRY_PHONE_INCOMING_CALL.toString(),
    I18NStrings.STR_FMT_EVENT_ENTRY_PHONE_CALL_RESULT.toString(),
    I18NStrings.STR_EVENT_ENTRY_PHONE_ACCESS_GRANTED.toString(),
    I18NStrings.STR_FMT_EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK.toString(),
    I18NStrings.STR_EVENT_ENTRY_PHONE_OPEN_DOOR.toString(),
    I18NStrings.STR_FMT_EVENT_MODULE_RESET.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE.toString(),
    I18NStrings.STR_EVENT_CARD_INVALIDATED.toString(),
    I18NStrings.STR_EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON.toString(),
    I18NStrings.STR_FMT_EVENT_B60_RESTARTED.toString(),
    I18NStrings.STR_EVENT_DOOR_SOUND_UPDATED.toString(),
    I18NStrings.STR_EVENT_DOOR_FW_UPDATE_FAILED.toString(),
    I18NStrings.STR_EVENT_DOOR_NO_SOUND_FILE.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_INVALID_COUNTER_VAL.toString(),
    I18NStrings.STR_EVENT_RESERVATION_USED.toString(),
    I18NStrings.STR_EVENT_EMAIL_FAILED.toString(),
    I18NStrings.STR_EVENT_RESERVATION_NEVER_USED.toString(),
    I18NStrings.STR_FMT_EVENT_RESERVATION_BOOKED.toString(),
    I18NStrings.STR_FMT_EVENT_RESERVATION_UNBOOKED.toString(),
    I18NStrings.STR_EVENT_RESERVATION_DELETED_ON_ERROR.toString(),
    I18NStrings.STR_EVENT_DYNDNS_FAILED.toString(),
    I18NStrings.STR_EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL.toString(),
    I18NStrings.STR_EVENT_ENTRYPHONE_ERROR.toString(),
    I18NStrings.STR_EVENT_ALARM_DATABASE_ERROR.toString(),
    I18NStrings.STR_EVENT_ACCESS_DENIED_ZONE_FULL.toString(),
    I18NStrings.STR_EVENT_APB_VIOLATION_CLEARED.toString(),
    I18NStrings.STR_EVENT_TIMEZONE_CHANGED.toString(),
    I18NStrings.STR_EVENT_DYNDNS_UPDATED.toString(),
    I18NStrings.STR_EVENT_CLOCK_SYNC_SUCCESSFUL.toString(),
    I18NStrings.STR_EVENT_CLOCK_SYNC_FAILED.toString(),
    I18NStrings.STR_EVENT_CLEAR_ZONE_PERSONS.toString(),
    I18NStrings.STR_FMT_EVENT_HIGH_MEM_USAGE.toString(),
    I18NStrings.STR_EVENT_DOOR_UNLOCK_FAILED.toString(),
    I18NStrings.STR_EVENT_DB_BACKUP_DONE.toString(),
    I18NStrings.STR_EVENT_DB_BACKUP_DONE_FAILED.toString(),
    I18NStrings.STR_EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_CLOSE_PERSONAL_CODE.toString(),
    I18NStrings.STR_EVENT_LOCK_DOWN.toString(),
    I18NStrings.STR_EVENT_EMERGENCY_OPEN.toString(),
    I18NStrings.STR_EVENT_POWER_STATUS.toString(),
    I18NStrings.STR_EVENT_DOOR_SET_CLOSE_EXT_IN.toString(),
  };


  /**
   * Groups event codes into seven display categories. Its static map alone decides which category
   * an event belongs to, and therefore which text prefix it gets. Instances wrap a category id
   * through IdObject.
   */
  public static class EventCategory extends IdObject {
    public static final int CATEGORY_ACCESS_GRANTED_EVENTS = 0;
    public static final int CATEGORY_ACCESS_DENIED_EVENTS = 1;
    public static final int CATEGORY_SYSTEM_EVENTS = 2;
    public static final int CATEGORY_ALARM_EVENTS = 3;
    public static final int CATEGORY_DOOR_EVENTS = 4;
    public static final int CATEGORY_DOOR_CONTROL_EVENTS = 5;
    public static final int CATEGORY_RESERVATION_EVENTS = 6;

    /**
     * Category ids 0 to 6, in the same order as texts below, so lookups by id find the matching
     * heading.
     */
    private static final int[]ids = {
      CATEGORY_ACCESS_GRANTED_EVENTS,
      CATEGORY_ACCESS_DENIED_EVENTS,
      CATEGORY_SYSTEM_EVENTS,
      CATEGORY_ALARM_EVENTS,
      CATEGORY_DOOR_EVENTS,
      CATEGORY_DOOR_CONTROL_EVENTS,
      CATEGORY_RESERVATION_EVENTS
    };

    /**
     * Same translation scheme as the outer enum: name() is the key and getNative supplies the
     * English literal.
     */
    private static enum I18NStrings implements TranslationEnum {
      STR_EVENT_CATEGORY_ACCESS_GRANTED("Access Granted Events"),
      STR_EVENT_CATEGORY_ACCESS_DENIED("Access Denied Events"),
      STR_EVENT_CATEGORY_SYSTEM("System Events"),
      STR_EVENT_CATEGORY_ALARM("Alarm Events"),
      STR_EVENT_CATEGORY_DOOR("Door Events"),
      STR_EVENT_CATEGORY_DOOR_CONTROL("Door Control Events"),
      STR_EVENT_CATEGORY_RESERVATION("Reservation Events")
      ;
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
     * Headings translated once at class initialisation, indexed like ids. Index 0
     * (CATEGORY_ACCESS_GRANTED_EVENTS) holds the access granted heading.
     */
    private static final String[]texts = {
      I18NStrings.STR_EVENT_CATEGORY_ACCESS_GRANTED.toString(),
      I18NStrings.STR_EVENT_CATEGORY_ACCESS_DENIED.toString(),
      I18NStrings.STR_EVENT_CATEGORY_SYSTEM.toString(),
      I18NStrings.STR_EVENT_CATEGORY_ALARM.toString(),
      I18NStrings.STR_EVENT_CATEGORY_DOOR.toString(),
      I18NStrings.STR_EVENT_CATEGORY_DOOR_CONTROL.toString(),
      I18NStrings.STR_EVENT_CATEGORY_RESERVATION.toString()
    };

    /**
     * Category id to the array of event codes in that category, filled by the static block below.
     * The arrays are stored by reference, and getEventTypesFromCategory hands out these same
     * arrays.
     */
    private static final HashMap<Integer, int[]>eventCategoryMap = new HashMap<Integer, int[]>();
    /**
     * Events listed here get the "Access granted" prefix. Membership follows meaning rather than
     * name: EVENT_USER_DURESS (0x4C) is here and renders as "Access granted Duress code used".
     * EVENT_ACCESS_GRANTED_COMMON_CARD is not listed, so it gets no category and no prefix.
     */
    private static final int[]accessGrantedEvents = {
      EVENT_ACCESS_GRANTED_GROUP_CODE,
      EVENT_ACCESS_GRANTED_CARD,
      EVENT_ACCESS_GRANTED_CARD_PIN,
      EVENT_ACCESS_GRANTED_PERSONAL_CODE,
      EVENT_ACCESS_PREREQUISITE_CARD_4EYES,
      EVENT_ACCESS_GRANTED_CARD_4EYES,
      EVENT_ACCESS_GRANTED_CARD_PIN_4EYES,
      EVENT_ACCESS_GRANTED_EGRESS_BUTTON,
      EVENT_ACCESS_GRANTED_CARD_BISTABLE,
      EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE,
      EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE,
      EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE,
      EVENT_USER_DURESS,
      EVENT_ACCESS_GRANTED_POSTAL_IR,
      EVENT_ENTRY_PHONE_ACCESS_GRANTED,
      EVENT_ENTRY_PHONE_OPEN_DOOR,
      EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE,
      EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE
    };

    /**
     * Events listed here get the "Access denied" prefix. For example, EVENT_SET_PIN_FAILED renders
     * as "Access denied User failed to set PIN". Each code should appear in at most one category
     * array, because getEventCategory returns the first match in HashMap iteration order, which is
     * unspecified.
     */
    private static final int[]accessDeniedEvents = {
      EVENT_ACCESS_DENIED_UNKNOWN_CARD,
      EVENT_ACCESS_DENIED_DISABLED_TOKEN,
      EVENT_ACCESS_DENIED_APB_NOT_GRANTED,
      EVENT_ACCESS_DENIED_BLACKLISTED_CARD,
      EVENT_ACCESS_DENIED_EXPIRED_BY_DATE,
      EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES,
      EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR,
      EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE,
      EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL,
      EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE,
      EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR,
      EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL,
      EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE,
      EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR,
      EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL,
      EVENT_ACCESS_DENIED_USER_PIN_UNSET,
      EVENT_SET_PIN_FAILED,
      EVENT_ACCESS_DENIED_ALARM_STATE_CHANGED,
      EVENT_ACCESS_DENIED_POSTAL_IR_UNKNOWN_IRCODE,
      EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_SECURITYLEVEL,
      EVENT_ACCESS_DENIED_POSTAL_IR_WRONG_TIMEZONE,
      EVENT_CARD_INVALIDATED,
      EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON,
      EVENT_ACCESS_DENIED_INVALID_COUNTER_VAL,
      EVENT_ACCESS_DENIED_ZONE_FULL
    };

    /**
     * This and the later categories get no prefix, since get_category_prefix special-cases only
     * the two access categories. The list includes codes whose names lack SYSTEM, such as
     * EVENT_DOOR_CONTROLLER_STARTED, EVENT_ALERT_ACKNOWLEDGE and EVENT_DB_BACKUP_FAILED.
     */
    private static final int[]systemEvents = {
      EVENT_SYSTEM_TIME_CHANGE,
      EVENT_SYSTEM_LOGIN_GRANTED,
      EVENT_SYSTEM_LOGIN_DENIED,
      EVENT_SYSTEM_LOGOUT,
      EVENT_SYSTEM_LOGIN_HACK_ATTACK,
      EVENT_SYSTEM_DAP_ENTER_COMM,
      EVENT_SYSTEM_DAP_LEAVE_COMM,
      EVENT_EVENT_BUFFER_OVER_RUN,
      EVENT_DOOR_CONTROLLER_STARTED,
      EVENT_DOOR_CONTROLLER_DCIP_COMMSTART,
      EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP,
      EVENT_DOOR_TERMINAL_STARTED,
      EVENT_DOOR_TERMINAL_COMMSTART,
      EVENT_DOOR_TERMINAL_COMMSTOP,
      EVENT_ALERT_ACKNOWLEDGE,
      EVENT_MODULE_RESET,
      EVENT_B60_RESTARTED,
      EVENT_DOOR_SOUND_UPDATED,
      EVENT_DOOR_FW_UPDATE_FAILED,
      EVENT_DOOR_NO_SOUND_FILE,
      EVENT_DYNDNS_FAILED,
      EVENT_ENTRYPHONE_ERROR,
      EVENT_APB_VIOLATION_CLEARED,
      EVENT_TIMEZONE_CHANGED,
      EVENT_DYNDNS_UPDATED,
      EVENT_CLOCK_SYNC_SUCCESSFUL,
      EVENT_CLOCK_SYNC_FAILED,
      EVENT_CLEAR_ZONE_PERSONS,
      EVENT_HIGH_MEM_USAGE,
      EVENT_DB_BACKUP_DONE,
      EVENT_DB_BACKUP_FAILED,
      EVENT_LOCK_DOWN,
      EVENT_EMERGENCY_OPEN,
      EVENT_POWER_STATUS
    };

    /**
     * EVENT_ALARM_DATABASE_ERROR (0x69) is here although its value lies among the later codes. The
     * category comes from membership in an array, not from a numeric range.
     */
    private static final int[]alarmEvents = {
      EVENT_ALARM_ACTIVATION_STARTED,
      EVENT_ALARM_ACTIVATION_ABORTED,
      EVENT_ALARM_ACTIVATION_ABORTED_EGRESS,
      EVENT_ALARM_ACTIVATION_FAILED,
      EVENT_ALARM_ACTIVATED_ALARM_CENTRAL_ACK,
      EVENT_ALARM_DEACTIVATED,
      EVENT_ALARM_DEACTIVATED_ALARM_CENTRAL_ACK,
      EVENT_ALARM_ACTIVATED_FROM_MAP,
      EVENT_ALARM_DEACTIVATED_FROM_MAP,
      EVENT_ALARM_ACTIVATED,
      EVENT_ALARM_DEACTIVATE_ACK_FAILED,
      EVENT_ALARM_DATABASE_ERROR
    };

    /**
     * Besides the door-state codes 0x01 to 0x07, this holds the generic EVENT_OPERATION and the
     * entry-phone codes 0x52 and 0x53.
     */
    private static final int[]doorEvents = {
      EVENT_DOOR_DID_NOT_LOCK,
      EVENT_DOOR_HELD_OPEN,
      EVENT_DOOR_FORCED_OPEN,
      EVENT_DOOR_LOCKED,
      EVENT_DOOR_CLOSED,
      EVENT_DOOR_MECHANICALLY_UNLOCKED,
      EVENT_DOOR_NEVER_OPENED,
      EVENT_TAMPER_EVENT,
      EVENT_OPERATION,
      EVENT_LOCK_WARNING,
      EVENT_ENTRY_PHONE_CALL_RESULT,
      EVENT_ENTRY_PHONE_INCOMING_CALL,
      EVENT_DOOR_UNLOCK_FAILED
    };

    /**
     * Door open/closed mode changes from terminal, PC, codes or ext. in.
     * EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL (0x67) is counted here as well.
     */
    private static final int[]doorControlEvents = {
      EVENT_DOOR_SET_CLOSE_CARD,
      EVENT_DOOR_SET_CLOSE_CARD_PIN,
      EVENT_DOOR_SET_CLOSE_GROUP_CODE,
      EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL,
      EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL,
      EVENT_DOOR_SET_BISTABLE_OPEN_PC,
      EVENT_DOOR_SET_BISTABLE_CLOSE_PC,
      EVENT_DOOR_REMOTE_OPEN_PC,
      EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL,
      EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL,
      EVENT_DOOR_SECURITYLEVEL_RESET_TERMINAL,
      EVENT_DOOR_SET_CLOSE_PERSONAL_CODE,
      EVENT_DOOR_SET_CLOSE_EXT_IN
    };

    /**
     * EVENT_EMAIL_FAILED (0x61) sits numerically among the reservation codes and is classed with
     * them.
     */
    private static final int[]reservationEvents = {
      EVENT_RESERVATION_USED,
      EVENT_EMAIL_FAILED,
      EVENT_RESERVATION_NEVER_USED,
      EVENT_RESERVATION_BOOKED,
      EVENT_RESERVATION_UNBOOKED,
      EVENT_RESERVATION_DELETED_ON_ERROR
    };

    static {
      // Must stay below the array declarations, because static initialisers run in textual order.
      // The order of these puts has no effect on lookups, since HashMap does not keep insertion
      // order.
      eventCategoryMap.put(CATEGORY_ACCESS_DENIED_EVENTS, accessDeniedEvents);
      eventCategoryMap.put(CATEGORY_ACCESS_GRANTED_EVENTS, accessGrantedEvents);
      eventCategoryMap.put(CATEGORY_ALARM_EVENTS, alarmEvents);
      eventCategoryMap.put(CATEGORY_DOOR_CONTROL_EVENTS, doorControlEvents);
      eventCategoryMap.put(CATEGORY_DOOR_EVENTS, doorEvents);
      eventCategoryMap.put(CATEGORY_SYSTEM_EVENTS, systemEvents);
      eventCategoryMap.put(CATEGORY_RESERVATION_EVENTS, reservationEvents);
      }
    
    /**
     * Both constructors defer to IdObject, so the category id lives there.
     */
    public EventCategory() {
      super();
    }

    public EventCategory(int id) {
      super(id);
    }

    /**
     * Builds one IdObject entry for each category from the parallel ids and texts arrays.
     */
    @Override public IdObject[]getObjects() {
      return getObjects(ids, texts);
    }

    /**
     * Looks up a category heading by id in the same parallel arrays.
     */
    @Override public String getText(int id) {return lookupText(id, ids, texts);}

    /**
     * Scans every category array in turn and returns the first category that contains eventType. A
     * code listed nowhere, such as 0xFF, returns Integer.MIN_VALUE. That value matches no
     * CATEGORY_ constant, so get_category_prefix falls to its default and adds nothing.
     */
    public static int getEventCategory(int eventType) {
      for ( Iterator<Integer> iter = eventCategoryMap.keySet().iterator(); iter.hasNext(); ) {
        // Unboxes the key. It cannot be null, because every key was put from an int constant.
        int category = iter.next();
        int[] eventtypesincategory = eventCategoryMap.get(category);
        for (int i = 0; i < eventtypesincategory.length; i++) {
          if (eventType == eventtypesincategory[i]) return category;
        }
      }
      // Sentinel meaning "no category". Callers must compare against it rather than assume a
      // category between 0 and 6.
      return Integer.MIN_VALUE;
    }

    /**
     * Returns the map's own array, not a copy, so callers must treat it as read-only: writing into
     * it changes the category map for everyone. An unknown category returns null from HashMap.get.
     */
    public static int[] getEventTypesFromCategory(int category) {
      return eventCategoryMap.get(category);
    }
  }


  /** Who/what is the actor/business or person related to the Eventtype id? */
  public static enum EventUserReferenceType {none, person, accessGroup, methodDependent, administrator, dcu, organisationGroup};

  /** Who or what have or has been involved in the related event? */
  public static class EventMethod {
    /**
     * Method ids run from 0 to 13. getMethodReferenceType classifies them, and
     * getEventMethodAsString names only card, card+PIN and personal code.
     */
    public static final int METHOD_NO_METHOD = 0;
    public static final int METHOD_CARD      = 1;
    public static final int METHOD_CARD_PIN  = 2;
    public static final int METHOD_GROUP_CODE= 3;
    public static final int METHOD_PERSONAL_CODE=4;
    public static final int METHOD_USING_PC  = 5;
    public static final int METHOD_POSTAL_IR = 6;
    public static final int METHOD_RADIO_TAG = 7;
    public static final int METHOD_MIFARE_CARD = 8;
    public static final int METHOD_MIFARE_CARD_PIN = 9;
    public static final int METHOD_EGRESS_BUTTON = 10;
    public static final int METHOD_CID_PERSONAL = 11;
    public static final int METHOD_CID_ORGANISATION = 12;
    public static final int METHOD_EXT_IN = 13;
  
    /**
     * Translated method names, keyed by constant name() like the other enums in this class.
     */
    private static enum I18NStrings implements TranslationEnum {
        STR_METHOD_CARD("Card"),
        STR_METHOD_CARD_PIN("Card Pin"),
        STR_METHOD_GROUP_CODE("Group code"),
        STR_METHOD_PERSONAL_CODE("Personal code"),
        STR_METHOD_USING_PC("using pc")
        ;
  
        private String value;
  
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
  }

  /**
   * Returns a translated name for METHOD_CARD, METHOD_CARD_PIN and METHOD_PERSONAL_CODE. Every
   * other id, valid (such as METHOD_RADIO_TAG, 7) or not, yields "". Callers therefore cannot tell
   * an unnamed method from an unknown one by the result.
   */
  public static String getEventMethodAsString(int eventmethod) {
    switch(eventmethod) {
      case EventMethod.METHOD_CARD:
        return EventMethod.I18NStrings.STR_METHOD_CARD.toString();
      case EventMethod.METHOD_CARD_PIN:
        return EventMethod.I18NStrings.STR_METHOD_CARD_PIN.toString();
      case EventMethod.METHOD_PERSONAL_CODE:
        return EventMethod.I18NStrings.STR_METHOD_PERSONAL_CODE.toString();
      default:
        return "";
    }
  }

  /**
   * Each reason is a single bit inside the low byte selected by REBOOT_INFO_REASON_MASK, so each
   * can be tested with &. For example, 0x48 has both POWER_ON and LOWVOLTAGE_RESET set. 0x10 is
   * not named.
   */
  public static class ControllerRebootReason {
    public static final int LOSSOFLOCK_RESET = 0x01;
    public static final int LOSSOFCLOCK_RESET = 0x02;
    public static final int EXTERNAL_RESET = 0x04;
    public static final int POWER_ON = 0x08;
    public static final int SOFTWARE_RESET = 0x20;
    public static final int LOWVOLTAGE_RESET = 0x40;
    public static final int WATCHDOG_RESET = 0x80;
  }

  /**
   * Decodes entry-phone call outcome codes. Two codes sit at 0x20 and 0x21 and two at 0x1000 and
   * 0x1001, so they are matched by value through ids, not used as indexes.
   */
  public static class EntryPhoneCallResult extends IdObject {
    public static final int CALL_RESULT_LINE_BUSY = 0x20;
    public static final int CALL_RESULT_CALL_DECLINED = 0x21;
    public static final int CALL_RESULT_ANSWER = 0x1000;
    public static final int CALL_RESULT_NO_ANSWER = 0x1001;

    /**
     * Parallel to texts: the four ids and the four labels share indexes.
     */
    private static final int[]ids = {
        CALL_RESULT_LINE_BUSY,
        CALL_RESULT_CALL_DECLINED,
        CALL_RESULT_ANSWER,
        CALL_RESULT_NO_ANSWER
    };
    /**
     * STR_CALL_RESULT_STR_UNKNOWN has no id and no slot in texts. getTextNoFmt uses it only as the
     * fallback format.
     */
    private static enum I18NStrings implements TranslationEnum {
        STR_CALL_RESULT_STR_LINE_BUSY("The line was busy"),
        STR_CALL_RESULT_STR_CALL_DECLINED("Call was declined"),
        STR_CALL_RESULT_STR_ANSWER("Call answered"),
        STR_CALL_RESULT_STR_NO_ANSWER("No answer"),
        /**
         * 0x%x prints the int in lowercase hex after a literal "0x", e.g. 42 becomes "0x2a".
         */
        STR_CALL_RESULT_STR_UNKNOWN("Unsuccessfull error code: 0x%x")
        ;
  
        private String value;
  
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
     * Translated once at class initialisation, in ids order. The fallback text, by contrast, is
     * translated on each use.
     */
    private static final String[]texts = {
        I18NStrings.STR_CALL_RESULT_STR_LINE_BUSY.toString(),
        I18NStrings.STR_CALL_RESULT_STR_CALL_DECLINED.toString(),
        I18NStrings.STR_CALL_RESULT_STR_ANSWER.toString(),
        I18NStrings.STR_CALL_RESULT_STR_NO_ANSWER.toString()
    };
    
    public EntryPhoneCallResult() {
      super();
    }

    public EntryPhoneCallResult(int id) {
      super(id);
    }

    @Override public IdObject[]getObjects() {
      return getObjects(ids, texts);
    }

    /**
     * Instance text and static text come from one path, so both get the same fallback.
     */
    @Override public String getText(int id) {return getTextNoFmt(id);}
    /**
     * Unlike EventType.getTextNoFmt, an unknown code is never returned as null or "". The lookup
     * result is checked for null, and the code is formatted into the fallback: id 0x22 gives
     * "Unsuccessfull error code: 0x22" in the native text.
     */
    public static String getTextNoFmt(int id) {
      String text = lookupText(id, ids, texts);
      if(text == null) {
        text = String.format(I18NStrings.STR_CALL_RESULT_STR_UNKNOWN.toString(), id);
      }
      return text;
    }
  }

  /**
   * Tamper cause ids 0 to 3. Value 3 is lid-open (1) combined with vibration (2), matching its
   * label.
   */
  public static class TamperCause extends IdObject {
    public static final int TAMPER_RESET = 0;
    public static final int TAMPER_LID_OPEN = 1;
    public static final int TAMPER_VIBRATION = 2;
    public static final int TAMPER_LID_OPEN_VIBRATION = 3;

    private static final int[]ids = {
        TAMPER_RESET,
        TAMPER_LID_OPEN,
        TAMPER_VIBRATION,
        TAMPER_LID_OPEN_VIBRATION
    };
    /**
     * Labels for the four tamper ids, keyed by constant name() for Localizer.
     */
    private static enum I18NStrings implements TranslationEnum {
        STR_TAMPER_RESET("Tamper reset"),
        STR_TAMPER_LID_OPEN("Tamper alarm lid opened"),
        STR_TAMPER_VIBRATION("Tamper alarm vibration detected"),
        STR_TAMPER_LID_OPEN_VIBRATION("Tamper alarm lid opened/vibration detected")
        ;
  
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
     * Indexed like ids, so id 3 maps to the combined lid-open/vibration label.
     */
    private static final String[]texts = {
        I18NStrings.STR_TAMPER_RESET.toString(),
        I18NStrings.STR_TAMPER_LID_OPEN.toString(),
        I18NStrings.STR_TAMPER_VIBRATION.toString(),
        I18NStrings.STR_TAMPER_LID_OPEN_VIBRATION.toString()
    };

    
    public TamperCause() {
      super();
    }

    public TamperCause(int id) {
      super(id);
    }

    @Override public IdObject[]getObjects() {
      return getObjects(ids, texts);
    }

    @Override public String getText(int id) {return getTextNoFmt(id);}
    /**
     * No fallback here. For ids outside 0 to 3 the result is whatever lookupText gives, which
     * EntryPhoneCallResult treats as possibly null.
     */
    public static String getTextNoFmt(int id) {
      return lookupText(id, ids, texts);
    }
  }


  /**
   * Both constructors hand the event code, or none, to IdObject.
   */
  public EventType() {
    super();
  }

  public EventType(int id) {
    super(id);
  }

  /**
   * Lists every event with its plain label and no category prefix. EVENT_ACCESS_GRANTED_CARD
   * appears as "using card", whereas getText returns "Access granted using card (%s)".
   */
  @Override public IdObject[]getObjects() {
    return getObjects(ids, texts_nofmt);
  }

  /**
   * Default rendering: the texts_fmt entry with the category prefix.
   */
  @Override public String getText(int id) {return getText(id, TEXT_OPTION_NONE);}

  /**
   * Plain label plus prefix. A null lookup becomes "", and an unknown id also has no category, so
   * it returns an empty string.
   */
  public static String getTextNoFmt(int id) {
    String result  = lookupText(id, ids, texts_nofmt);
    if (result == null) {
      result = "";
    }
    result = get_category_prefix(id) + result;
    return result;
  }
  /**
   * Same two steps as getTextNoFmt, but from texts_fmt and without the null replacement. For 0x09
   * it returns "Access granted using card (%s)", ready for String.format with the card argument.
   */
  public static String getTextFmt(int id) {
    String result = lookupText(id, ids, texts_fmt);
    result = get_category_prefix(id) + result;
    return result;
  }

  /**
   * Picks the text array first and then adds the prefix. For 0x14, options 0x00 give "Access
   * denied Unknown card (%s) (%s)", 0x02 gives "Unknown card (%s) (%s)", and 0x03 gives "Unknown
   * card".
   */
  public static String getText(int id, int options) {
    String result;
    if (FlagsHelper.isFlagSet(options, TEXT_OPTION_EXCLUDE_FORMATTERS)) result = lookupText(id, ids, texts_nofmt);
    else result = lookupText(id, ids, texts_fmt);

    // The prefix is added unless EXCLUDE_CATEGORY is set. Events outside the two access categories
    // get "" here either way.
    if (!FlagsHelper.isFlagSet(options, TEXT_OPTION_EXCLUDE_CATEGORY)) result = get_category_prefix(id) + result;

    return result;
  }

  /**
   * Only the two access categories produce a prefix, and the trailing space separates it from the
   * label. The first call causes EventCategory's static map to be built.
   */
  private static String get_category_prefix(int id) {
    switch(EventType.EventCategory.getEventCategory(id)) {
      case EventType.EventCategory. CATEGORY_ACCESS_DENIED_EVENTS:
        return I18NStrings.STR_CATEGORY_PREFIX_ACCESS_DENIED.toString() + " ";
      case EventType.EventCategory. CATEGORY_ACCESS_GRANTED_EVENTS:
        return I18NStrings.STR_CATEGORY_PREFIX_ACCESS_GRANTED.toString() + " ";
      default:
        return "";
    }
  }

  /** Determines who/what does the related the event method id reference to? */
  public static EventUserReferenceType getMethodReferenceType(int eventmethod) {
    // Method ids not listed fall out of the switch and throw IllegalArgumentException, whereas
    // getUserReferenceType defaults to none. METHOD_POSTAL_IR (6), METHOD_EGRESS_BUTTON (10),
    // METHOD_EXT_IN (13) and any out-of-range id take that path, so callers must pre-check or
    // catch.
    switch(eventmethod) {
      case EventMethod.METHOD_NO_METHOD:
      case EventMethod.METHOD_USING_PC:
        // No method and PC-driven actions name no party.
        return EventUserReferenceType.none;
      case EventMethod.METHOD_CARD:
      case EventMethod.METHOD_CARD_PIN:
      case EventMethod.METHOD_PERSONAL_CODE:
      case EventMethod.METHOD_MIFARE_CARD:
      case EventMethod.METHOD_MIFARE_CARD_PIN:
      case EventMethod.METHOD_RADIO_TAG:
      case EventMethod.METHOD_CID_PERSONAL:
        // Token and code methods tied to an individual, card, radio tag or personal code, all
        // refer to a person.
        return EventUserReferenceType.person;
      case EventMethod.METHOD_GROUP_CODE:
        return EventUserReferenceType.accessGroup;
      case EventMethod.METHOD_CID_ORGANISATION:
        // METHOD_CID_ORGANISATION maps to the same organisationGroup value that
        // getUserReferenceType gives EVENT_ENTRY_PHONE_CALL_RESULT.
        return EventUserReferenceType.organisationGroup;
    }
    throw new IllegalArgumentException();
  }

  /** Determines who/what does the related the event type id reference to? */
  public static EventUserReferenceType getUserReferenceType(int eventtype) {
    // methodDependent means the event type alone does not settle the party; getMethodReferenceType
    // maps a method id to the same enum. Codes not listed, including unknown ones, fall to the
    // default and return none rather than throwing.
    switch(eventtype) {
      case EVENT_ALARM_ACTIVATION_STARTED:
      case EVENT_ALARM_ACTIVATION_ABORTED:
      case EVENT_ALARM_DEACTIVATED:
      case EVENT_OPERATION:
        // Alarm start/abort/deactivation and the generic operation code are the first
        // methodDependent group. The entry-phone pair below returns the same value.
        return EventUserReferenceType.methodDependent;
      case EVENT_USER_DURESS:
      case EVENT_ACCESS_GRANTED_CARD:
      case EVENT_ACCESS_GRANTED_CARD_PIN:
      case EVENT_ACCESS_GRANTED_PERSONAL_CODE:
      case EVENT_ACCESS_PREREQUISITE_CARD_4EYES:
      case EVENT_ACCESS_GRANTED_CARD_4EYES:
      case EVENT_ACCESS_GRANTED_CARD_PIN_4EYES:
      case EVENT_ACCESS_GRANTED_PERSONAL_CODE_BISTABLE:
      case EVENT_ACCESS_GRANTED_CARD_PIN_BISTABLE:
      case EVENT_ACCESS_GRANTED_CARD_BISTABLE:
      case EVENT_ACCESS_GRANTED_TEMPORARY_GROUP_CODE:
      case EVENT_ACCESS_DENIED_BLACKLISTED_CARD:
      case EVENT_ACCESS_DENIED_DISABLED_TOKEN:
      case EVENT_ACCESS_DENIED_EXPIRED_BY_DATE:
      case EVENT_ACCESS_DENIED_PERSONAL_CODE_UNAUTHORIZED_DOOR:
      case EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_TIMEZONE:
      case EVENT_ACCESS_DENIED_PERSONAL_CODE_WRONG_SECURITYLEVEL:
      case EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_TIMEZONE:
      case EVENT_ACCESS_DENIED_REGISTRATED_CARD_UNAUTHORIZED_DOOR:
      case EVENT_ACCESS_DENIED_REGISTRATED_CARD_WRONG_SECURITYLEVEL:
      case EVENT_ACCESS_DENIED_EXPIRED_PERSONAL_ENTRIES:
      case EVENT_ACCESS_DENIED_APB_NOT_GRANTED:
      case EVENT_ACCESS_GRANTED_INCOMING_CALL_PERSONAL_CODE:
      case EVENT_CARD_INVALIDATED:
      case EVENT_REGISTERED_RADIO_TAG_UNDEFINED_BUTTON:
      case EVENT_DOOR_SET_CLOSE_CARD:
      case EVENT_DOOR_SET_CLOSE_CARD_PIN:
      case EVENT_DOOR_SET_CLOSE_PERSONAL_CODE:
      case EVENT_DOOR_SET_BISTABLE_OPEN_TERMINAL:
      case EVENT_DOOR_SET_BISTABLE_CLOSE_TERMINAL:
      case EVENT_ACCESS_DENIED_USER_PIN_UNSET:
      case EVENT_SET_PIN_FAILED:
      case EVENT_DOOR_SET_TEMP_GROUP_CODE_TERMINAL:
      case EVENT_DOOR_UNSET_TEMP_GROUP_CODE_TERMINAL:
      case EVENT_APB_VIOLATION_CLEARED:
        // Person covers granted and denied card, PIN and personal-code events. It also covers the
        // bistable terminal and temporary-group-code terminal actions and
        // EVENT_APB_VIOLATION_CLEARED.
        return EventUserReferenceType.person;
      case EVENT_ACCESS_GRANTED_GROUP_CODE:
      case EVENT_DOOR_SET_CLOSE_GROUP_CODE:
      case EVENT_ACCESS_GRANTED_GROUP_CODE_BISTABLE:
      case EVENT_ENTRY_PHONE_OPEN_DOOR:
      case EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_TIMEZONE:
      case EVENT_ACCESS_DENIED_GROUP_CODE_UNAUTHORIZED_DOOR:
      case EVENT_ACCESS_DENIED_GROUP_CODE_WRONG_SECURITY_LEVEL:
        // Group-code events, including EVENT_ENTRY_PHONE_OPEN_DOOR, point to an access group, not
        // a person.
        return EventUserReferenceType.accessGroup;
      case EVENT_ENTRY_PHONE_INCOMING_CALL:
      case EVENT_ENTRY_PHONE_ACCESS_GRANTED:
        // The second methodDependent group, kept apart from the first but returning the same
        // value.
        return EventUserReferenceType.methodDependent;
      case EVENT_B60_RESTARTED:
      case EVENT_DOOR_SOUND_UPDATED:
      case EVENT_DOOR_FW_UPDATE_FAILED:
      case EVENT_DOOR_NO_SOUND_FILE:
        // Device-maintenance codes are listed explicitly even though the default would also return
        // none.
        return EventUserReferenceType.none;
      case EVENT_ENTRY_PHONE_CALL_RESULT:
        // A call result refers to an organisation group.
        return EventUserReferenceType.organisationGroup;
      case EVENT_SYSTEM_TIME_CHANGE:
      case EVENT_TIMEZONE_CHANGED:
      case EVENT_DOOR_REMOTE_OPEN_PC:
      case EVENT_DOOR_SET_BISTABLE_OPEN_PC:
      case EVENT_DOOR_SET_BISTABLE_CLOSE_PC:
      case EVENT_ALERT_ACKNOWLEDGE:
      case EVENT_SYSTEM_LOGIN_GRANTED:
      case EVENT_SYSTEM_LOGOUT:
        // Time/timezone changes, PC-driven door actions, alert acknowledgement, login and logout
        // refer to an administrator. EVENT_SYSTEM_LOGIN_DENIED is not listed and falls to none.
        return EventUserReferenceType.administrator;
      case EVENT_DOOR_CONTROLLER_DCIP_COMMSTART:
      case EVENT_DOOR_CONTROLLER_DCIP_COMMSTOP:
        // Controller connection start and stop refer to a dcu.
        return EventUserReferenceType.dcu;
      default:
        // Unknown codes and all unlisted known ones land here.
        return EventUserReferenceType.none;
    }
  }

  /** Returns true if the event type carries an explicit security token. */
  public static boolean hasExplicitSecurityToken(int eventtype, boolean isfactor100) {
    // Unknown-card events always carry a token. EVENT_ACCESS_GRANTED_CARD carries one only when
    // isfactor100 is true. Every other code, including EVENT_ACCESS_GRANTED_CARD_PIN, returns
    // false.
    switch(eventtype) {
      case EVENT_ACCESS_DENIED_UNKNOWN_CARD:
        return true;
      case EVENT_ACCESS_GRANTED_CARD:
        return isfactor100;
      default:
        return false;
    }
  }

  /**
   * True only for codes listed in ids: 0x7A passes, while 0 and 0x7B fail. Each key maps to
   * itself, so a present key never yields null and the null test works as a membership test.
   */
  public static boolean validateEventId(int eventtype) {
    return idMap.get(eventtype) != null;
  }

  /**
   * Used as a set of valid codes. The static block below must stay after this declaration, since
   * static initialisers run in textual order.
   */
  private static final HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
  static {
    // A duplicate code in ids would just rewrite the same key, so duplicates do not change the
    // result of validateEventId.
    for (int eventid : ids) {
      idMap.put(eventid, eventid);
    }
  }
}
