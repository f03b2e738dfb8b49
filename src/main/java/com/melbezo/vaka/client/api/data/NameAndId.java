package com.melbezo.vaka.client.api.data;

/**
 * setName returns void, so unlike the subinterface setters it cannot be chained.
 */
public interface NameAndId {

	/**
	 * Gets the id
	 *
	 */
	public int getId();

	/**
	 * Gets the name
	 *
	 */
	public String getName();
	
	/**
	 * Sets name
	 *
	 */
	public void setName(String name);
}
