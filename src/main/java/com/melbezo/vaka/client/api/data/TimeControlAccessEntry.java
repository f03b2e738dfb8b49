package com.melbezo.vaka.client.api.data;

/**
 * Inherits the module enable flags from TimeControl and adds per-user access flags. Always-access
 * can be read but has no setter here.
 */
public interface TimeControlAccessEntry extends TimeControl{

	/**
	 * Returns the id of this object
	 */
	public int getId();
	
	/**
	 * Returns whether the User has access at TimeGroup1.
	 *
	 */
	boolean hasAccessAtTimegroup1();

	/**
	 * Returns whether the User has access at TimeGroup2.
	 *
	 */
	boolean hasAccessAtTimegroup2();

	/**
	 * Returns whether the User has access at 'OtherTime'.
	 *
	 */
	boolean hasAccessAtOtherTime();

	/**
	 * Returns whether the User has always access.
	 *
	 */
	boolean hasAlwaysAccess();

	/**
	 * Sets whether the User has access at time group 1.
	 *
	 */
	void setAccessAtTimegroup1(boolean access);

	/**
	 * Sets whether the User has access at time group 2.
	 *
	 */
	void setAccessAtTimegroup2(boolean access);

	/**
	 * Sets whether the User has access at 'OtherTime', i.e. outside Time Group 1 / 2.
	 *
	 */
	void setAccessAtOtherTime(boolean access);

	
}
