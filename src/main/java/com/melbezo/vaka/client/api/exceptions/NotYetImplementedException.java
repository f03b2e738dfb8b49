package com.melbezo.vaka.client.api.exceptions;

/**
 * Thrown if called method is not yet supported.
 */
public class NotYetImplementedException extends RuntimeException {

	/**
	 * Used by java.io.Serializable
	 */
	private static final long serialVersionUID = -3000912200524691669L;

    /**
     * Creates the exception with empty message.
     */
    public NotYetImplementedException() {}

    /**
     * Create the exception with string as reason.
     * 
     * @param msg Message relating to exception.
     */
    public NotYetImplementedException(final String msg) {
        // The no-argument constructor leaves getMessage() null, so handlers must not assume a
        // message is present.
        super(msg);
    }
}
