package com.melbezo.vaka.client.api.data;

import com.melbezo.vaka.client.api.data.collections.HolidayCollection;
import com.melbezo.vaka.client.api.data.collections.OddDayCollection;
import com.melbezo.vaka.client.api.data.collections.RedDayCollection;

/**
 * Interface for calendars. Calendar manages a set of holidays, red days and odd days.
 */
public interface Calendar extends NameAndId {
	
	/**
	 * List of holidays in current calendar. 
	 */
	public HolidayCollection getHolidays ();

	/**
	 * List of odd days in current calendar. 
	 */
	public OddDayCollection getOddDays ();

	/**
	 * List of red days in current calendar. 
	 */
	public RedDayCollection getRedDays ();

	/**
	 * Creates a new odd day object. 
	 */
	public OddDay createOddDay();
}
