package com.melbezo.vaka.client.api.data;

/**
 * Represents a date range which is specified by two 
 * calendar dates.
 */

public class CalendarDatePeriod {
	
	/**
	 * Start date defined by the object. 
	 */
	CalendarDate startDate;
	
	/**
	 * Stop date defined by the object. 
	 */
	CalendarDate stopDate;
	
	/**
	 * Creates new periods using given dates. There is no restrictions 
	 * defined for order of the given dates.
	 */
	public CalendarDatePeriod(CalendarDate startDate, CalendarDate stopDate) {
		// Dates are stored as given. Neither order nor null is checked here.
		this.startDate = startDate;
		this.stopDate = stopDate;
	}

	/**
	 * Gets the start date defined by this period. 
	 */
	public CalendarDate getStartDate() {
		return startDate;
	}

	/**
	 * Gets the stop date defined by this period. 
	 */
	public CalendarDate getStopDate() {
		return stopDate;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// Seed 7 and multiplier 83, with a null date adding 0. With both dates null the result is
		// 83 * (83 * 7) = 48223.
		hash = 83 * hash + (this.startDate != null ? this.startDate.hashCode() : 0);
		hash = 83 * hash + (this.stopDate != null ? this.stopDate.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		final CalendarDatePeriod other = (CalendarDatePeriod) obj;
		
		// Start is compared with start and stop with stop, so a period with its dates swapped is
		// not equal to the original.
		if (this.startDate == null ? other.getStartDate() != null : !this.startDate.equals(other.getStartDate())) {
			return false;
		}
		
		if (this.stopDate == null ? other.getStopDate() != null : !this.stopDate.equals(other.getStopDate())) {
			return false;
		}
		
		return true;
	}
}
