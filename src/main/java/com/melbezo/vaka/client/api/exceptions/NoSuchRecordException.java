package com.melbezo.vaka.client.api.exceptions;

/**
 * This exception is thrown when an attempt to retrieve an object
 * failed, but no more concrete problems could be found.
 */
public class NoSuchRecordException extends RuntimeException {

	private static final long serialVersionUID = -5761940122556157295L;

	/**
	 * Unchecked; getDomain names it in its throws clause only as documentation.
	 */
	public NoSuchRecordException(String msg) {
        super(msg);
    }
}
