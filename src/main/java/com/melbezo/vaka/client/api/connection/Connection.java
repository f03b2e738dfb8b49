package com.melbezo.vaka.client.api.connection;

import com.melbezo.vaka.client.api.connection.session.Session;
import com.melbezo.vaka.client.api.exceptions.LoginFailedException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A VAKA 3 cp connection. Connections can used to create user sessions to VAKA
 * services.
 */
public interface Connection {
	
	/**
	 * opens the connection is it was not already opened. Unlike the
	 * {@link #openTry(int)} method, this method returns immediately. If there were an
	 * existing connection, this do nothing (but is not a error). 
	 * <p>
	 * If you want to know if
	 * this connection was successful or not, you need to add a {@link ConnectionEventListener} 
	 * to this connection. The connection event listener will be called when
	 * the connection tries and finishes to open (both in success and failure cases). 
	 */
	public void open();
	
	/**
	 * opens a new connection is not open yet. If there is an already open
	 * connection, does nothing (and does not report an error). 
	 * @throws CouldNotConnectException If connection failed.
	 */
	public void openTry(int timeoutMillis) throws CouldNotConnectException;
	
	/**
	 * Closes the connection.
	 */
	public void close();
	
	/**
	 * Listeners are the only way to learn the outcome of open(); each attempt ends in onConnect or
	 * onDisconnect.
	 */
	public void addConnectionListener (ConnectionEventListener listener);
	
	public void removeConnectionListener (ConnectionEventListener listener);
	
	public String getAddress ();
	
	/**
	 * @return true if the connection is currently enabled (and can create sessions), false otherwise.
	 */
	public boolean isOpen ();
	
	/**
	 * @return true if the connection is currently in the process of trying to open, false otherwise. 
	 */
	public boolean isTryingToOpen ();
	
	/**
	 * Default port is 80
	 */
	public final static int DEFAULT_PORT = 80;
	
	
	/**
	 * Takes the password text as ISO-8859-1 bytes.
	 */
	public Session getSession (String username, byte [] password) throws LoginFailedException, IOException;
	
	/**
	 * Plain-text variant; UnsupportedEncodingException signals that the password could not be
	 * encoded into bytes.
	 */
	public Session getSession (String username, String password) throws LoginFailedException, UnsupportedEncodingException, IOException;
	
}
