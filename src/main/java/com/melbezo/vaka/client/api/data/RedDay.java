/*
 * Holds a named calendar date as a plain mutable pair, with equality and hashing both based on
 * name and date.
 */
package com.melbezo.vaka.client.api.data;

public class RedDay
{

	private String name;
	private CalendarDate date;
	
	public RedDay(String name, CalendarDate date) {
		this.name = name;
		this.date = date;
	}
	
	public CalendarDate getDate() {
		return date;
	}
	
	public String getName() {
		return name;
	}
	
	public void setDate(CalendarDate value) {
		date = value;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	@Override
	public int hashCode()
	{
		// Changing name or date through the setters changes this hash, so an instance must not be
		// modified while held in a hash-based set or map.
		int hash = 5;
		hash = 61 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 61 * hash + (this.date != null ? this.date.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RedDay other = (RedDay) obj;
		// Two null dates match each other, and a null date never matches a non-null one; otherwise
		// CalendarDate.equals decides.
		if (this.date != other.getDate() && (this.date == null || !this.date.equals(other.getDate()))) {
			return false;
		}
		if ((this.name == null) ? (other.getName() != null) : !this.name.equals(other.getName())) {
			return false;
		}
		return true;
	}
	



}
