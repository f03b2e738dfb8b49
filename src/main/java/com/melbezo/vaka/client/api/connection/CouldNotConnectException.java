package com.melbezo.vaka.client.api.connection;

import java.io.IOException;

/**
 * Thrown when the blocking version of opening a {@link Connection} (with a timeout)
 * failed for some reason.
 */
@SuppressWarnings("serial")
public class CouldNotConnectException extends IOException {
	
	/**
	 * Constructs a new exception with the specified detail message.  The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
	 */
	public CouldNotConnectException (String msg) {
		// Being an IOException, this is caught by any IOException handler placed around openTry.
		super(msg);
	}

}
