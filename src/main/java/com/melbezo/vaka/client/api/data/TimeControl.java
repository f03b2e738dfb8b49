package com.melbezo.vaka.client.api.data;

/**
 * Interface with methods for TimeControl in an RF Module.
 * 
 */
public interface TimeControl {
	
	/**
	 * Returns whether this RF module is enabled
	 * at time group one.
	 *
	 */
	public boolean isEnabledAtTimegroup1();
	
	/**
	 * Returns whether this RF module is enabled
	 * at time group two.
	 *
	 */
	public boolean isEnabledAtTimegroup2();
	
	/**
	 * Returns whether this RF module is enabled
	 * at 'OtherTime'.
	 *
	 */
	public boolean isEnabledAtOtherTime();
	
	/**
	 * Returns whether this RF module is always
	 * enabled.
	 *
	 */
	public boolean isAlwaysEnabled();
	
	/**
	 * Sets whether this RF module should be enabled
	 * at time group one.
	 * @param enabled if true sets RF Module to be enabled at time group one,
	 * otherwise disabled
	 *
	 */
	public void setEnabledAtTimegroup1(boolean enabled);
	
	/**
	 * Sets whether this RF module should be enabled
	 * at time group two.
	 * @param enabled if true sets RF Module to be enabled at time group two,
	 * otherwise disabled
	 *
	 */
	public void setEnabledAtTimegroup2(boolean enabled);
	
	/**
	 * Sets whether this RF module should be enabled
	 * at 'OtherTime'.
	 * @param enabled if true sets RF Module to be enabled at 'OtherTime',
	 * otherwise disabled
	 * 
	 */
	public void setEnabledAtOtherTime(boolean enabled);
}
