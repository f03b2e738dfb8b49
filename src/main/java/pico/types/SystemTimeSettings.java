package pico.types;

import pico.data.DataObject;
import pico.data.annotation.Published;

/**
 * Class for holding system time settings
 */
public class SystemTimeSettings extends DataObject
{
	/**
	 * Time threshold value minimum
	 */
	public static final byte TIME_DIFFERENCE_MIN = 1;

	/**
	 * Time threshold value maximum
	 */
	public static final byte TIME_DIFFERENCE_MAX = 60;

	/**
	 * Default alert if out of sync
	 */
	public static final boolean DEFAULT_ALERT_IF_OUT_OF_SYNC = true;

	/**
	 * Default time threshold
	 */
	public static final byte DEFAULT_TIME_DIFFERENCE = 10;

	private boolean alertIfOutOfSync = true;
	private int daylightSavingTimeOffset;
	private boolean timeIsOutOfSync;
	/**
	 * Starts at DEFAULT_TIME_DIFFERENCE (10), widened from byte. setMaxTimeDifference stores any
	 * int, so keeping within TIME_DIFFERENCE_MIN to TIME_DIFFERENCE_MAX (1 to 60) is left to
	 * callers.
	 */
	private int maxTimeDifference = DEFAULT_TIME_DIFFERENCE;
	/**
	 * Seconds counted from the start of 2000, advanced by one on each tickTime call; getLocalTime
	 * turns it into a date.
	 */
	private long time;
	private int timezoneId;
	private int timezoneOffset;
	/**
	 * The NTP server names start empty rather than null, so the getters return a string until a
	 * setter stores something else.
	 */
	private String ntpServer1 = "";
	private String ntpServer2 = "";
	private String ntpServer3 = "";
	private boolean useNtp;

	/**
	 * Constructor
	 */
	public SystemTimeSettings()
	{
		// Runs after the field initialisers, so defaults such as maxTimeDifference 10 and the
		// empty NTP server names are already in place when store() is called.
		store();
	}

	/**
	 * Returns the value for the alertIfOutOfSync variable
	 * @return the correct value for the alertIfOutOfSync variable.
	 */
	@Published
	public boolean getAlertIfOutOfSync()
	{
		return alertIfOutOfSync;
	}

	/**
	 * Returns the correct value for the daylight saving time offset.
	 * @return the correct value of the daylightSavingTimeOffset variable.
	 */
	@Published
	public int getDaylightSavingTimeOffset()
	{
		return daylightSavingTimeOffset;
	}

	/**
	 * Returns the value of the timeIsOutOfSync variable.
	 * @return the correct value for the timeIsOutOfSync variable.
	 */
	@Published
	public boolean getTimeIsOutOfSync()
	{
		return timeIsOutOfSync;
	}

	/**
	 * Returns the value of the maxTimeDifference variable.
	 * @return the correct value of the maxTimeDifference variable.
	 */
	@Published
	public int getMaxTimeDifference()
	{
		return maxTimeDifference;
	}

	/**
	 * Returns the value of the time variable.
	 * @return the correct value of the time variable.
	 */
	@Published
	public long getTime()
	{
		return time;
	}

	/**
	 * Returns the value of the timezoneId variable.
	 * @return the correct value for the timezoneId variable.
	 */
	@Published
	public int getTimezoneId()
	{
		return timezoneId;
	}

	/**
	 * Returns the value of the timezoneOffset variable.
	 * @return the correct value of the timezoneOffset variable.
	 */
	@Published
	public int getTimezoneOffset()
	{
		return timezoneOffset;
	}

	/**
	 * Sets the value of the alertIfOutOfSync variable.
	 * @param value the value to set the alertIfOutOfSync variable to.
	 */
	@Published
	public void setAlertIfOutOfSync(boolean value)
	{
		alertIfOutOfSync = value;
	}

	/**
	 * Sets the correct daylight saving time offset.
	 * @param value the value to set the daylightSavingTimeOffset variable to.
	 */
	@Published
	public void setDaylightSavingTimeOffset(int value)
	{
		daylightSavingTimeOffset = value;
	}

	/**
	 * Sets the timeIsOutOfSync variable to the correct value.
	 * @param value the value to set the timeIsOutOfSync variable to.
	 */
	@Published
	public void setTimeIsOutOfSync(boolean value)
	{
		timeIsOutOfSync = value;
	}

	/**
	 * Sets the maxTimeDifference variable to the correct value.
	 * @param value the value to set the maxTimeDifference variable to.
	 */
	@Published
	public void setMaxTimeDifference(int value)
	{
		maxTimeDifference = value;
	}

	/**
	 * Sets the value of the time variable.
	 * @param value the value to assign to the time variable.
	 */
	@Published
	public void setTime(long value)
	{
		time = value;
	}

	/**
	 * Sets the value of the timezoneId variable.
	 * @param value the value to assign to the timezoneId variable.
	 */
	@Published
	public void setTimezoneId(int value)
	{
		timezoneId = value;
	}

	/**
	 * Sets the value of the timezoneOffset variable.
	 * @param value the value to assign to the timezoneOffset variable.
	 */
	@Published
	public void setTimezoneOffset(int value)
	{
		timezoneOffset = value;
	}

	/**
	 * @return the useNtp flag
	 */
	@Published
	public boolean getUseNtp()
	{
		return useNtp;
	}

	/**
	 * @param value the useNtp flag to set
	 */
	@Published
	public void setUseNtp(boolean value)
	{
		useNtp = value;
	}

	/**
	 * @return the first NTP server
	 */
	@Published
	public String getNtpServer1()
	{
		return ntpServer1;
	}

	/**
	 * @return the second NTP server
	 */
	@Published
	public String getNtpServer2()
	{
		return ntpServer2;
	}

	/**
	 * @return the third NTP server
	 */
	@Published
	public String getNtpServer3()
	{
		return ntpServer3;
	}

	/**
	 * @param value the first NTP server to set
	 */
	@Published
	public void setNtpServer1(String value)
	{
		ntpServer1 = value;
	}

	/**
	 * @param value the second NTP server to set
	 */
	@Published
	public void setNtpServer2(String value)
	{
		ntpServer2 = value;
	}


	/**
	 * @param value the third NTP server to set
	 */
	@Published
	public void setNtpServer3(String value)
	{
		ntpServer3 = value;
	}


	/**
	 * Returns the local time with the time zone and daylight saving time offsets added.
	 * The stored time counts seconds from the year 2000.
	 * @see TimezoneInfo#getDstOffset
	 * @return the current local time
	 */
	public DateTime getLocalTime()
	{
		// 946684800 is the number of seconds between the Unix epoch and the start of 2000. Adding
		// it moves the count to the epoch, and the multiply by 1000 gives milliseconds. Both
		// offsets enter this sum as seconds. Example: time 0 with zero offsets gives 946684800000
		// ms.
		return new DateTime((time + timezoneOffset + daylightSavingTimeOffset + 946684800L) * 1000L);
	}

	/**
	 * Converts the given date and time from local to system time.
	 * @param d the date and time to convert
	 * @return the same point in time as the incoming date and time, but as set in the system time settings
	 */
	public DateTime localToSystemTime(DateTime d)
	{
		// The offset passed is the fixed zone offset plus any daylight saving offset at d, in
		// milliseconds. For the UTC+1 groups that is 3600000 in winter and 7200000 in summer.
		return DateTime.normalize(d, TimezoneInfo.getEffectiveTimezoneOffset(d, timezoneId));
	}

	/**
	 * Converts the given date and time from system to local time.
	 * @param d the date and time to convert
	 * @return the same point in time as the incoming date and time, but as set in the system time settings
	 */
	public DateTime systemToLocalTime(DateTime d)
	{
		// Passes the same effective offset as localToSystemTime, negated, so the two methods
		// convert in opposite directions.
		return DateTime.normalize(d, -TimezoneInfo.getEffectiveTimezoneOffset(d, timezoneId));
	}

	/**
	 * Counts up the current time with one second
	 */
	public void tickTime()
	{
		// Adds one second per call, so the stored time only stays current if this runs once a
		// second.
		time += 1L;
	}
}
