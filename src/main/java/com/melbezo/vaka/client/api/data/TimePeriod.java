package com.melbezo.vaka.client.api.data;

/**
 * Represents a time period.
 */
public class TimePeriod {

	/**
	 * Both fields are minutes since midnight, e.g. 08:30 is 510.
	 */
	int startTime;
	int stopTime;

	/**
	 * Constructs a <code>TimePeriod</code> object. 
	 *
	 * @param startTime the start time of the new time period
	 * @param stopTime the stop time of the new time period
	 */
	public TimePeriod(HoursAndMinutes startTime, HoursAndMinutes stopTime) {
		this.startTime = startTime.getTimeMinutes();
		this.stopTime = stopTime.getTimeMinutes();
		// An equal start and stop is allowed and gives length 0. A stop before the start throws.
		// Only the constructors make this check.
		if (getLength() < 0) {
			throw new IllegalArgumentException("startTime must be less or " +
					"equal to stopTime.");
		}
	}

	/**
	 * Constructs a <code>TimePeriod</code> object. 
	 *
	 * @param startTime the start time of the new time period in
	 * minutes since midnight
	 * @param stopTime the stop time of the new time period in
	 * minutes since midnight
	 */
	public TimePeriod(int startTime, int stopTime) {
		this.startTime = startTime;
		this.stopTime = stopTime;
		if (getLength() < 0) {
			throw new IllegalArgumentException("startTime must be less or " +
					"equal to stopTime.");
		}
	}

	/**
	 * Returns the length of the TimePeriod in minutes.
	 *
	 */
	public final int getLength() {
		// Example: 480 to 1020 (08:00 to 17:00) gives 540.
		return stopTime - startTime;
	}

	/**
	 * Returns the startTime of this <code>TimePeriod</code>
	 * in a new <code>HoursAndMinutes</code> object.
	 *
	 */
	public HoursAndMinutes getStartTimeHoursMinutes() {
		return new HoursAndMinutes(startTime);
	}

	/**
	 * Returns the startTime of this <code>TimePeriod</code>
	 * in minutes since midnight.
	 *
	 */
	public int getStartTimeMinutes() {
		return startTime;
	}

	/**
	 * Returns the stopTime of this <code>TimePeriod</code>
	 * in a new <code>HoursAndMinutes</code> object.
	 *
	 */
	public HoursAndMinutes getStopTimeHoursMinutes() {
		return new HoursAndMinutes(stopTime);
	}

	/**
	 * Returns the stopTime of this <code>TimePeriod</code>
	 * in minutes since midnight.
	 *
	 */
	public int getStopTimeMinutes() {
		return stopTime;
	}

	/**
	 * Sets the startTime of this <code>TimePeriod</code>.
	 *
	 * @param newStartTime the new start time of this <code>TimePeriod</code>
	 */
	public void setStartTime(HoursAndMinutes newStartTime) {
		startTime = newStartTime.getTimeMinutes();
	}

	/**
	 * Sets the stopTime of this <code>TimePeriod</code>.
	 *
	 * @param newStopTime the new stop time of this <code>TimePeriod</code>
	 */
	public void setStopTime(HoursAndMinutes newStopTime) {
		stopTime = newStopTime.getTimeMinutes();
	}

	/** 
	 *  Please note that this <code>TimePeriod</code> can still be "equals" to another
	 * <code>TimePeriod</code> although it has overlapping time periods.
	 *
	 * @param o the Object to compare this to
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof TimePeriod) {
			TimePeriod tP = (TimePeriod) o;
			// Both ends must match exactly, so two periods that merely overlap are not equal.
			if (this.startTime == tP.startTime && this.stopTime == tP.stopTime) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = 3;
		// Example: 480 and 1020 give (71 * 3 + 480) * 71 + 1020 = 50223.
		hash = 71 * hash + this.startTime;
		hash = 71 * hash + this.stopTime;
		return hash;
	}
}
