package com.melbezo.vaka.client.api.data;

/**
 * Represents a holiday which is specified by a name and a date. 
 */

public class Holiday {
	
	/**
	 * Name of the holiday object. 
	 */
	private String name;
	
	/**
	 * Date defining the holidays. 
	 */
	private CalendarDatePeriod date;

	/**
	 * Creates new holiday using given date and name. 
	 */
	public Holiday(String name, CalendarDatePeriod date) {
		// Both fields can be changed later through the setters.
		this.name = name;
		this.date = date;
	}
	
	/**
	 * Gets the period defined by this holiday. 
	 */
	public CalendarDatePeriod getDate() {
		return date;
	}

	/**
	 * Gets the name of this holiday. 
	 * @return 
	 *		Name of this holiday. 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the period defined by this holiday. 
	 */
	public void setDate(CalendarDatePeriod date) {
		this.date = date;
	}

	/**
	 * Sets the name of this holiday. 
	 * @param name 
	 *		Name for this holiday.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int hashCode() {
		int hash = 5;
		// Seed 5 and multiplier 17, with null fields adding 0. With both null the result is 17 *
		// (17 * 5) = 1445.
		hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 17 * hash + (this.date != null ? this.date.hashCode() : 0);
		return hash;
	}

	/**
	 * Since setName and setDate change the fields used here and in hashCode, mutating a Holiday
	 * used as a HashMap key or a HashSet element hides it from lookups.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		final Holiday other = (Holiday) obj;
		
		if (this.name == null ? other.getName() != null : !this.name.equals(other.getName())) {
			return false;
		}
		
		if (this.date == null ? other.getDate() != null : !this.date.equals(other.getDate())) {
			return false;
		}
		
		return true;
	}
}
