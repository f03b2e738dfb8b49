/*
 * Constant limits and defaults for door settings: times in seconds with millisecond counterparts,
 * volume and microphone ranges, tamper sensitivity, counts of subterminals and submodules, and the
 * byte layout of IR channel timezone masks. There is no state and there are no methods. Each MIN
 * and MAX pair bounds a setting, and each DEFAULT_ value gives its starting value.
 */
package pico.db;

public class DoorMetrics {

    public static final int DEFAULT_UNLOCK_TIME = 10;
    public static final int MAX_UNLOCK_TIME = 1800;
    /**
     * Millisecond limits multiply the second limit by 1000, so 1800 s becomes 1,800,000 ms; the
     * minima are zero in both units.
     */
    public static final int MAX_UNLOCK_TIME_MS = MAX_UNLOCK_TIME*1000;
    public static final int MIN_UNLOCK_TIME = 0;
    public static final int MIN_UNLOCK_TIME_MS = 0;

    public static final int DEFAULT_PROLONGED_UNLOCK_TIME = 60;
    public static final int MAX_PROLONGED_UNLOCK_TIME = 240;
    /**
     * With 240 seconds this is 240,000 ms, and it follows any change to MAX_PROLONGED_UNLOCK_TIME.
     */
    public static final int MAX_PROLONGED_UNLOCK_TIME_MS = MAX_PROLONGED_UNLOCK_TIME*1000;
    public static final int MIN_PROLONGED_UNLOCK_TIME = 0;
    public static final int MIN_PROLONGED_UNLOCK_TIME_MS = 0;

    public static final int DEFAULT_OPEN_TIME = 30;
    public static final int MAX_OPEN_TIME = 1800;
    public static final int MAX_OPEN_TIME_MS = MAX_OPEN_TIME*1000;
    public static final int MIN_OPEN_TIME = 0;
    public static final int MIN_OPEN_TIME_MS = 0;

    /**
     * The 120-second default lies inside the same 0 to 1800 range used by the unlock and open
     * times.
     */
    public static final int DEFAULT_HELD_OPEN_WARNING_TIME = 120;
    public static final int MAX_HELD_OPEN_WARNING_TIME = 1800;
    public static final int MAX_HELD_OPEN_WARNING_TIME_MS = MAX_HELD_OPEN_WARNING_TIME*1000;
    public static final int MIN_HELD_OPEN_WARNING_TIME = 0;
    public static final int MIN_HELD_OPEN_WARNING_TIME_MS = 0;

	public static final int MIN_VOLUME = 0;
	public static final int MAX_VOLUME = 5;

	public static final int MIN_MICLEVEL = 1;
	public static final int MAX_MICLEVEL = 10;

	public static final int DEFAULT_SPOKEN_MESSAGES_VOLUME = 1;
	public static final int DEFAULT_WARNING_VOLUME = 1;
	public static final int DEFAULT_ALERT_VOLUME = 1;
	public static final int DEFAULT_KEYPRESS_VOLUME = 1;
	public static final int DEFAULT_ALARM_PRE_WARNING_VOLUME = 3;
	public static final int DEFAULT_ENTRYPHONE_VOLUME = 4;
	public static final int DEFAULT_ALARM_MESSAGES_VOLUME = 4;
	/**
	 * The default microphone level is the top of its 1 to 10 range, while every volume default
	 * lies within 0 to 5.
	 */
	public static final int DEFAULT_MICLEVEL = 10;

    public static final int MAX_SUBTERMINALS = 2;

    public static final int MAX_SUBMODULES = 2;

    public static final boolean DEFAULT_DELAYED_DOOR_OPENER_ON_EGRESS = true;

	public static final int SERIALNUMBER_BYTE_SIZE = 6;

    public static final int MAX_TERMINAL_CLICK_SOUND = 4;

	public static final int MIN_TAMPER_SENSIVITY = 0;
	public static final int MAX_TAMPER_SENSIVITY = 16;
	/**
	 * The default equals the maximum, 16.
	 */
	public static final int DEFAULT_TAMPER_SENSIVITY = 16;

	public static final boolean DEFAULT_DOOR_CONTACT_NORMALLY_CLOSED = false;
	public static final boolean DEFAULT_LOCK_CONTACT_NORMALLY_CLOSED = false;

	public static final boolean DEFAULT_LOCK_ON_SECOND_EDGE = false;
	public static final boolean DEFAULT_POE_VOUT_24V_OPERATION = false;
	public static final boolean DEFAULT_MOTORLOCK_LOCK_ON_AAWT_START = false;
	public static final boolean DEFAULT_SPOKEN_MESSAGES_ON_EGRESS = false;

    public static final int MIN_DOOR_OPENER_DELAY_TIME = 0;	// Seconds
    public static final int MAX_DOOR_OPENER_DELAY_TIME = 30;	// Seconds
    /**
     * The default is the minimum, so out of the box the door opener waits 0 seconds.
     */
    public static final int DEFAULT_DOOR_OPENER_DELAY_TIME = 0;	// Seconds

	// IR Custom Programming Channel Timezones
    public static final int IR_CHANNEL_TZ_0_BYTE_INDEX = 0;
	public static final int IR_CHANNEL_TZ_1_BYTE_INDEX = 1;
	public static final int IR_CHANNEL_TZ_OTHERTIME_BYTE_INDEX = 2;
	/**
	 * Each channel's mask takes three bytes, one per index above; for 6 channels that is 18 bytes.
	 */
	public static final int IR_CHANNEL_TZ_MASK_BYTE_SIZE = 3;
	public static final int IR_CHANNEL_COUNT = 6;

	/**
	 * 0x07 sets bits 0, 1 and 2, and 0x00 clears them all.
	 */
	public static final int TZMASK_ALWAYS = 0x07;
	public static final int TZMASK_NEVER = 0x00;

	public static final boolean DEFAULT_LOCK_CONTACT_OPENS_DAYLOCK = false;

    public static final boolean DEFAULT_AUX_RELAY_NC = false;

	public static final boolean DEFAULT_EGRESS_IMPULSE_TRIGGERED = true;
}
