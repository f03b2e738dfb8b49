package com.melbezo.vaka.client.api.data;

/**
 * An immutable calendar date: year, month (1-12) and day of month.
 */
public class CalendarDate {

	private final int year;
	private final int month;
	private final int day;

	/**
	 * Creates a date. The month is 1-based (1 = January). The values are not checked.
	 */
	public CalendarDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Returns the month, 1 to 12.
	 */
	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 31 * hash + this.year;
		hash = 31 * hash + this.month;
		hash = 31 * hash + this.day;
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
		final CalendarDate other = (CalendarDate) obj;
		return this.year == other.year && this.month == other.month && this.day == other.day;
	}
}
