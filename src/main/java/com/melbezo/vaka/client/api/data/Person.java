package com.melbezo.vaka.client.api.data;

import com.melbezo.vaka.client.api.global.FreeFieldId;

import java.util.List;

import pico.db.DBException;

/**
 * API Crossreference: Person -> person
 * 
 */
public interface Person extends NameAndId {
	
	
	/**
	 * Adds access entry for this Person.
	 *
	 * @param entry an AccessEntry object
	 */
	public boolean addAccessEntry(AccessEntry entry);
	
	/**
	 * Adds a new additional security token (card)
	 * to this Person. If a token with the same key as
	 * the added token exists, that token will be replaced.
	 * If a token with the same type as the added token
	 * exists, they will both be kept for this person.
	 * @param securityToken
	 */
	public boolean addAdditionalSecurityToken(SecurityToken securityToken);

	/**
	 * Gets all access entries for this person.
	 *
	 */
	public List<AccessEntry> getAccessEntries() throws DBException;

	/**
	 * Gets all valid additional security tokens for this person.
	 * Only returns SecurityTokens of type ProximityTag and RF.
	 * The returned SecurityTokens are cloned and should be set
	 * with setAdditionalSecurityToken before the data is changed.
	 *
	 */
	public List<SecurityToken> getAdditionalSecurityTokens();
	
	/**
	 * Gets free field. Returns a free field with null-value if
	 * it doesn't exist.
	 *
	 * @param fieldId the id of the free field to get. Valid id:s are
	 * <code>FreeFieldId.FREE_FIELD_COLOR</code> or
	 * <code>FreeFieldId.FREE_FIELD_FLAG</code>
	 */
	public String getFreeField(FreeFieldId fieldId);
	
	/**
	 * Gets the main security token of this person. If none exist,
	 * returns null.
	 *
	 */
	public SecurityToken getMainSecurityToken();
	
	/**
	 * Returns the hash calculated private PIN for this
	 * Person. Note that the hash is unique per database.
	 */
	public String getPIN();
	
	/**
	 * Returns the start time of this persons validity period. If no value has
	 * been set, or the person has never been valid, returns -1.
	 * @return Timestamp for start time of valid period in milliseconds,
	 * i.e. milliseconds after 1st of January 1970
	 */
	public long getValidityStartTime();

	/**
	 * Returns the end time of this persons validity period.
	 * If no value has been set or the person is always valid, returns -1.
	 * @return Timestamp for end time of valid period in milliseconds,
	 * i.e. milliseconds after 1st of January 1970
	 */
	public long getValidityStopTime();
	
	/**
	 * Returns whether this person has a non-null
	 * main security token object.
	 *
	 */
	public boolean hasMainSecurityToken();

	/**
	 * Returns whether this person has a private Pin.
	 *
	 */
	public boolean hasPrivatePIN();
	
	/**
	 * Removes an access entry from this Person. The reference to the
	 * object that the method argument is referring to will become void,
	 * and hence == entry will not return true anymore.
	 *
	 * @param entry the entry to remove
	 * @return true if the entry was removed
	 */
	public boolean removeAccessEntry(AccessEntry entry);
	
	/**
	 * Removes an access entry from this Person.
	 *
	 * @param entryId the id of the entry to remove
	 * @return true if the entry was removed
	 */
	public boolean removeAccessEntry(int entryId);
	
	/**
	 * Removes the organisation group from this Person. After this call
	 * getOrganisationGroup will return <code>null</code>.
	 *
	 */
	public void removeOrganisationGroup();
	
	/**
	 * Removes the supplied security token from this person.
	 */
	public boolean removeSecurityToken(SecurityToken token);
	
	/**
	 * Generates a new random private PIN for this Person.
	 * The pin is stored in a format which is unique for this database,
	 * so the database is not able to work with the same pin stored elsewhere.
	 *
	 */
	public void resetPIN() throws DBException;
	
	/**
	 * Sets a new PIN for this Person. The PIN must be supplied as
	 * plain text and will be run through md5-hash to be compatible
	 * with the rest of the system. 
	 *
	 */
	public void resetPIN(String plainTextPIN) throws DBException;
	
	/**
	 * Sets free field. If the specified free field does not exist, it
	 * will be created. 
	 *
	 * @param fieldId the id of the free field to set. Valid id:s are
	 * <code>FreeFieldId.FREE_FIELD_COLOR</code> or
	 * <code>FreeFieldId.FREE_FIELD_FLAG</code>
	 * @param value the value to set the free field to
	 */
	public void setFreeField(FreeFieldId fieldId, String value);

	/**
	 * Sets the the security token as this persons main security token.
	 * The class of the argument must be the same as the class returned by
	 * getMainSecurityToken for the supplied security token to be set.
	 *
	 */
	public void setMainSecurityToken(SecurityToken mainSecurityToken);
	
	/**
	 * Sets the organisation group of this person.
	 * @param organisationGroupId
	 */
	public void setOrganisationGroup(int organisationGroupId);
	
	/**
	 * Returns the id of the organisation group of this person.
	 * @return 
	 */
	public Integer getOrganisationGroup();

	/**
	 * Sets the start time of this persons validity period. All users are
	 * default not valid, until this value is set to be anything greater than
	 * -1, i.e. a valid timestamp in milliseconds for the start time of the
	 * valid period. Alternatively, a user can be set as always valid by
	 * calling setValidityTime(-1, -1);
	 * @param validityStartTime Timestamp for start time of valid period
	 * in milliseconds, i.e. milliseconds after 1st of January 1970
	 */
	public void setValidityStartTime(long validityStartTime);

	/**
	 * Sets the end time of this persons validity period.
	 * @param validityStopTime Timestamp for end time of valid period in
	 * milliseconds, i.e. milliseconds after 1st of January 1970.
	 */
	public void setValidityStopTime(long validityStopTime);
	
	/**
	 * Sets the start time and end time of this persons validity period.
	 * All users are default not valid, until this method has been called
	 * with either automatic times (-1 and -1), or set times.
	 * @param validityStartTime Timestamp for start time of valid period in
	 * milliseconds, i.e. milliseconds after 1st of January 1970.
	 * A special value of -1 sets this person to be always valid.
	 * @param validityStopTime Timestamp for end time of valid period in
	 * milliseconds, i.e. milliseconds after 1st of January 1970.
	 * A special value of -1 sets this person to be always valid.
	 */
	public void setValidityTime(long validityStartTime, long validityStopTime);
	
	/**
	 * Gets the dial route of this person
	 *
	 */
	public int getDialRoute();

	/**
	 * Sets the dial route of this person
	 *
	 * @param dialRoute (0=RfDialRouteLocalSip, 1=RfDialRouteAnalogLine, 2=RfDialRouteExternalSip)
	 */
	public void setDialRoute(int dialRoute);
}
