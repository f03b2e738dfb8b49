package com.melbezo.vaka.client.api.data;

/**
 * Description setters return Location for chaining. The domain id is read-only through this
 * interface.
 */
public interface Location extends NameAndId {
	
	/**
	 * Returns the domain id of this object. 
	 *
	 */
	public int getDomainId();

	/**
	 * Gets the description1
	 *
	 */
	public String getDescription1();
	
	/**
	 * Sets description1
	 *
	 */
	public Location setDescription1(String description);
	
	/**
	 * Gets the description2
	 *
	 */
	public String getDescription2();
	
	/**
	 * Sets description2
	 *
	 */
	public Location setDescription2(String description);
	
	/**
	 * Gets the description3
	 *
	 */
	public String getDescription3();
	
	/**
	 * Sets description3
	 *
	 */
	public Location setDescription3(String description);
}
