package com.melbezo.vaka.client.api.exceptions;

/**
 * Exception used when no covered code can explain what happened. This should never happen
 * and can be taken as a mark of possible errors in underlying database implementation.
 *
 */
public class BugInVakaAPIException extends RuntimeException {

	/**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = 6750648327319541773L;

    /**
     * create the exception
     */
    public BugInVakaAPIException(String msg) {
        // Unchecked, so any API method can throw it without declaring it, and callers are not
        // forced to catch it.
        super(msg);
    }
}
