package com.melbezo.vaka.client.api.exceptions;

/**
 * This exception is thrown if the specified ID's are outside of
 * previously established range.
 */
public class InvalidRecordNumberException extends IllegalArgumentException {

	/**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = -2034586439591723259L;

    /**
     * create the exception
     */
    public InvalidRecordNumberException(String msg) {
        // Extends IllegalArgumentException, so handlers for bad arguments also catch an
        // out-of-range record number.
        super(msg);
    }
}
