package com.melbezo.vaka.client.api.data;

/**
 * Represents shared capabilities of {@link AccessGroup} and {@link PersonalDoor} classes. 
 */
public interface AccessEntry extends NameAndId {
	/**
	 * Gets the entry type. 
	 */
	public EntryType getEntryType ();
	
	@Override
	public int getId ();
	
	/**
	 * Tells which concrete kind an entry is: PersonalDoor or AccessGroup.
	 */
	public static enum EntryType {
		PERSONAL_DOOR,
		ACCESS_GROUP;
	}
}
