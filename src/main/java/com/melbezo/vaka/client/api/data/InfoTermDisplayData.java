package com.melbezo.vaka.client.api.data;

import pico.types.DateTime;

/**
 * Display settings: a start/stop time window, two VakaUri targets, a view time and a full-screen
 * flag.
 */
public interface InfoTermDisplayData {
	
	public boolean getFullScreen();

	/**
	 * Setters return InfoTermDisplayData so calls can be chained.
	 */
	public InfoTermDisplayData setFullScreen (boolean value);
	
	public int getViewTime();

	public InfoTermDisplayData setViewTime (int value);
	
	/**
	 * Gets the start date for this display data. 
	 */
	public DateTime getStartTime();

	/**
	 * Sets the start date for this display data. 
	 */
	public InfoTermDisplayData setStartTime (DateTime value);
	
	/**
	 * Gets the stop date for this display data. 
	 */
	public DateTime getStopTime();

	/**
	 * Sets the stop date for this display data. 
	 */
	public InfoTermDisplayData setStopTime (DateTime value);
	
	/**
	 * Gets the first URI for this display data. 
	 */
	public VakaUri getUri1();

	/**
	 * Sets the first URI for this display data. 
	 */
	public InfoTermDisplayData setUri1 (VakaUri value);
	
	/**
	 * Gets the second URI for this display data. 
	 */
	public VakaUri getUri2();

	/**
	 * Sets the second URI for this display data. 
	 */
	public InfoTermDisplayData setUri2 (VakaUri value);
}
