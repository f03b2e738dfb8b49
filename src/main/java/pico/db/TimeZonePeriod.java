package pico.db;

import pico.data.DataObject;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

/**
 *	A single time period for a time group, represented by a start time and a stop time. 
 *	The granularity of the time range is 1 min,
 *	as the internal storage type is integer minutes.
 */
public class TimeZonePeriod extends DataObject {


	//************************************************************************
	// Members.
	//************************************************************************
	private long	startTime;		// In minutes from midnight
	/**
	 * Can exceed 1440 when set through setStopTimeNextDay.
	 */
	private long	stopTime; 		// In minutes from midnight

	// Disabling representation
	public static final long	DISABLED_TIME_VALUE = 4294967295l;



	//************************************************************************
	// Constructor
	//************************************************************************

	/**
	 * Create
	 */
	public TimeZonePeriod()	{
		init();
	}


	//************************************************************************
	// Getters with @Published annotations.
	//************************************************************************
	@Published
	public long getStartTimeMin() {
		return startTime;
	}

	@Published
	public long getStopTimeMin() {
		return stopTime;
	}

	//************************************************************************
	// Setters with @Published annotations.
	//************************************************************************
	@Published
	public void setStartTimeMin(long startTimeMin) {
		this.startTime = startTimeMin;
	}

	@Published
	public void setStopTimeMin(long stopTimeMin) {
		this.stopTime = stopTimeMin;
	}


	//************************************************************************
	// Nice getters that use minutes.
	//************************************************************************
	
	/**
	 * Returns the start time from a timezone period
	 * @return The time as DateTime
	 */
	public DateTime getStartTime () {
		// Minutes × 60 gives seconds, e.g. 90 min → 5400.
		return DateTypeConverter.systemTimeToDateTime(startTime * 60);
	}
	
	
	/**
	 * Returns the stop time from a timezone period
	 * @return
	 */
	public DateTime getStopTime () {
		return DateTypeConverter.systemTimeToDateTime(stopTime * 60);
	}

	
	/**
	 * Sets start time for a timezone
	 * @param value
	 */
	public void setStartTime (DateTime value) {		
		// Whole minutes since midnight, with seconds dropped, e.g. 08:30:59 → 510.
		startTime = DateTime.milliSecondsBetween(value, DateTime.startOfDay(value)) / (60l * 1000l);
	}
	
	/**
	 * Sets stop time for a timezone
	 * @param value
	 */
	public void setStopTime (DateTime value) {		
		stopTime = DateTime.milliSecondsBetween(value, DateTime.startOfDay(value)) / (60l * 1000l);
	}

	/**
	 * Sets stop time for a timezone to next day. 
	 * Use this where stopping wants to be a lower number 
	 * than starttime, i.e. possibility to get a timezone 
	 * from 22pm - 04am.
	 * @param value
	 */
	public void setStopTimeNextDay (DateTime value) {		
		// Adds one day of minutes, e.g. 04:00 → 240 + 1440 = 1680.
		stopTime = DateTime.milliSecondsBetween(value, DateTime.startOfDay(value)) / (60l * 1000l) + 1440l;
	}
	
	public void setStartTime (int value) {
		startTime = value;
	}
	
	public void setStopTime (int value) {
		stopTime = value;
	}
	

	//************************************************************************
	// Public methods.
	//************************************************************************
	@Override
	public void init() {	
		startTime = 4294967295l; // 32 bits of ones give the time outside of a day.
		stopTime = 0;
	}


	/**
	 * Returns false when the whole time period is disabled.
	 */
	public boolean isEnabled() {
		// Only the start time decides. The stop time is ignored.
		if (startTime == 4294967295l) {
			return false;
		}
		return true;
	}

	/**
	 * Disable the time period by setting the start time to
	 * <code>DISABLED_TIME_VALUE</code> and the stop time
	 * to 0.
	 */
	public void disable() {
		startTime = 4294967295l;
		stopTime = 0;
	}
	
	@Override
	public boolean equals(Object obj) {
		return 	obj instanceof TimeZonePeriod &&
				startTime == ((TimeZonePeriod) obj).startTime &&
				stopTime == ((TimeZonePeriod) obj).stopTime;
	}
	
	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal periods hash alike. The cast keeps only the
		// low 32 bits.
		return (int) (17 * startTime + 19 * stopTime);			
	}
	
	@Override
	public String toString() {
		return "[" + startTime + ", " + stopTime + "]";
	}

	public String toShortTimeString() {
		return this.getStartTime().toShortTimeString() + "-" + this.getStopTime().toShortTimeString();
	}
}
