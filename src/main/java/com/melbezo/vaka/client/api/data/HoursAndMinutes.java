package com.melbezo.vaka.client.api.data;

/** 
 * HoursAndMinutes can be used to convert 
 * number of minutes to corresponding hours and minutes and other way around. 
 */
public class HoursAndMinutes {
	
	private int hours;
	private int minutes;
	
	/**
	 * Creates a new HoursAndMinutes using given number of minutes. 
	 * @param timeMinutes 
	 *		Number of minutes which will be converted to this object. 
	 */
	public HoursAndMinutes (int timeMinutes) {
		// Integer division already truncates, so 135 gives 2 h 15 min. 1440 or more gives 24+
		// hours and is rejected. Negative input such as -30 gives 0 h -30 min and is also
		// rejected.
		int hours = (int)Math.floor(timeMinutes / 60);
		
		int minutes = timeMinutes - (hours * 60);
		
		init(hours, minutes);
	}
	
	/**
	 * Creates a new HoursAndMinutes using given number of hours and minutes. 
	 * @param hours 
	 *		Number of hours which will be converted to this object. 
	 * @param minutes 
	 *		Number of minutes which will be converted to this object. 
	 */
	public HoursAndMinutes (int hours, int minutes) {
		init(hours, minutes);
	}
	
	private void init(int hours, int minutes) {
		// Only times within one day, 00:00 to 23:59, are accepted. Hours are checked first, so
		// when both are out of range the hours message is thrown.
		if((0 <= hours) && (hours < 24)) {
			if((0 <= minutes) && (minutes < 60)) {
				this.hours = hours;
				this.minutes = minutes;
			} else {
				throw new IllegalArgumentException("Number of minutes must be in range of 0-59.");
			}
		} else {
			throw new IllegalArgumentException("Number of hours must be in range of 0-23.");
		}
	}
	
	/**
	 * Gets the number of hours of this object. 
	 */
	public int getHours() {
		return hours;
	}

	/**
	 * Gets the number of minutes within the hour of this object. 
	 */
	public int getMinutes() {
		return minutes;
	}
	
	/**
	 * Gets the total number of minutes of this object. 
	 */
	public int getTimeMinutes() {
		// Inverse of the minute constructor; the result always lies in 0 to 1439.
		return (hours * 60) + minutes;
	}
}
