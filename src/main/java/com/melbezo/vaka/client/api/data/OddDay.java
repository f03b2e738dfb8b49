package com.melbezo.vaka.client.api.data;

import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;

/**
 * Unlike RedDay, an odd day holds a TimePeriodCollection for each TimeSchedule.TimeGroupType as
 * well as its name and date.
 */
public interface OddDay {

	/**
	 * Gets the day name of this object.
	 */
	public String getName();
	
	/**
	 * Sets the day name of this object.
	 * @param name the name of this object.
	 */
	public void setName(String name);
	
	/**
	 * Returns the date object of this object.
	 */
	public CalendarDate getDate();
	
	/**
	 * Sets the date object of this object.
	 * @param date the date to set.
	 */
	public void setDate(CalendarDate date);
	
	/**
	 * Returns the TimePeriodCollection for the given TimeGroupType of this
	 * object.
	 * @param type the TimeGroupType to get the TimePeriodCollection for.
	 */
	public TimePeriodCollection getTimePeriods(TimeSchedule.TimeGroupType type);
	
}
