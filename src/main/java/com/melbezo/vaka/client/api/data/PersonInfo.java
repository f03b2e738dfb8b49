package com.melbezo.vaka.client.api.data;

import java.util.List;

/**
 * A class for getting basic info about a person.
 * @see Person
 */
public interface PersonInfo extends NameAndId {
       
    /**
	 * Gets all valid additional security tokens for this person.
	 * Only returns SecurityTokens of type ProximityTag and RF.
	 * The returned SecurityTokens are cloned and should be set
	 * with setAdditionalSecurityToken before the data is changed.
	 *
	 */
	public List<SecurityToken> getAdditionalSecurityTokens();
    
    /**
	 * Gets the main security token of this person. If none exist,
	 * returns null.
	 *
	 */
	public SecurityToken getMainSecurityToken();
}
