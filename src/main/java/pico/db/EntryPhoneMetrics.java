/*
 * Holds fixed limits and defaults for entry phone records: talking and calling times in seconds
 * with millisecond equivalents, DTMF key defaults, flags, call counts and short-number range
 * selectors.
 */
package pico.db;

public class EntryPhoneMetrics {

	public static final int DEFAULT_ENTRYPHONE_RECORD_NUMBER = 0;

	public static final int MIN_TALKING_TIME = 1;
	public static final int MAX_TALKING_TIME = 255;

	/**
	 * The millisecond bounds are the second bounds times 1000, so 1..255 s becomes 1000..255000
	 * ms; the calling-time pair below follows the same rule.
	 */
	public static final int MIN_TALKING_TIME_MS = (1000 * MIN_TALKING_TIME);
	public static final int MAX_TALKING_TIME_MS = (1000 * MAX_TALKING_TIME);
	

	public static final int MIN_CALLING_TIME = 1;
	public static final int MAX_CALLING_TIME = 255;

	public static final int MIN_CALLING_TIME_MS = (1000 * MIN_CALLING_TIME);
	public static final int MAX_CALLING_TIME_MS = (1000 * MAX_CALLING_TIME);

	public static final int DEFAULT_TALKING_TIME = 60;
	public static final int DEFAULT_CALLING_TIME = 60;

	public static final int DEFAULT_DTMF_EXTEND_TALKING_TIME = 2;
	public static final int DEFAULT_DTMF_OPEN_UP = 5;
	public static final int DEFAULT_DTMF_HANG_UP = 0;

	public static final boolean DEFAULT_ACCEPT_AREA_CODE = false;
	public static final boolean DEFAULT_ALLOW_EXTENDED_TALKTIME = false;
	public static final boolean DEFAULT_ANSWER_USING_OPENUP_KEY = false;

	public static final int MIN_MAX_CALLS = 1;
	public static final int MAX_MAX_CAllS = 5;
	public static final int DEFAULT_MAX_CALLS = 5;

	// Misc data
	public static final int MAX_STR_LEN = 32;

    // Short number ranges: 0..9, 0..99 and 0..999.
    public static final int MAX_SHORT_NUMBERS_99 = 1;
    /**
     * These are selector codes, not counts: 0 picks 0..9, 1 picks 0..99 and 2 picks 0..999.
     */
    public static final int MAX_SHORT_NUMBERS_9 = 0;
    public static final int MAX_SHORT_NUMBERS_999 = 2;
    public static final int DEFAULT_MAX_SHORT_NUMBERS = MAX_SHORT_NUMBERS_99;
}
