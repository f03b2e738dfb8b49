package com.melbezo.vaka.client.api.connection.session;

import com.melbezo.vaka.client.api.exceptions.NoSuchServiceException;
import com.melbezo.vaka.client.api.services.Service;

/**
 * An interface for managing a login session on the connected ACS
 * system. After the user have entered his/her credentials, a new session
 * is made and returned to the used. This session can be used to logout of the 
 * system.
 */
public interface Session {
	
	/**
	 * Default login credentials that can be passed to Connection#getSession(String, String).
	 */
	public static final String DEFAULT_USERNAME = "admin";
	public static final String DEFAULT_PASSWORD = "password";
	
	public void logout ();
	
	/**
	 * Throws NoSuchServiceException when the requested service cannot be provided.
	 */
	public Service getService (Service.AvailableServices service) throws NoSuchServiceException;
}
