package com.melbezo.vaka.client.api.connection;

import java.util.EventListener;

/**
 * An interface for listening connection events. These events deal about if the connection attempt 
 * was success or a failure, and if the connection terminated suddenly. This interface can be used for
 * reacting on these events, for example notifying the user about connection status or possibly trying 
 * to reconnect. To receive connection events, one needs to implement this interface and added as a listener to 
 * an existing connection ({@link Connection#addConnectionListener(com.melbezo.vaka.client.api.connection.ConnectionEventListener)}); 
 */
public interface ConnectionEventListener extends EventListener {
	
	/**
	 * Called when the connection was successfully made. 
	 */
	public void onConnect (Connection connection);
	
	/**
	 * Called when the connection failed or terminated.
	 */
	public void onDisconnect (Connection connection, ConnectionErrorReason reason);
	
	
	/**
	 * Reason passed to onDisconnect; NO_ERROR is the value for code 0.
	 */
	public enum ConnectionErrorReason {
		
		NO_ERROR,
		
		UNSUPPORTED_CLEVEL,
		
		CONNECTION_DENIED,
		
		CONNECTION_CLOSED,
		
		CONNECTION_TIMEOUT,
		
		UNSUPPORTED_SYSTEM_TYPE,
		
		UNKNOWN;
		
		/**
		 * Codes 0 to 5 map in declaration order. Any other code, including negatives, becomes
		 * UNKNOWN instead of throwing, unlike the create methods in DoorController.
		 */
		public static ConnectionErrorReason create (int id) {
			switch (id) {
				case 0:
					return NO_ERROR;
				case 1: 
					return UNSUPPORTED_CLEVEL;
				case 2:
					return CONNECTION_DENIED;
				case 3:
					return CONNECTION_CLOSED;
				case 4:
					return CONNECTION_TIMEOUT;
				case 5:
					return UNSUPPORTED_SYSTEM_TYPE;
				default:
					return UNKNOWN;
			}
		}
	}
}
