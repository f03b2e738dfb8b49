package com.melbezo.vaka.client.api.services;

/**
 * Exception thrown if operation can't be performed.
 */
public class CouldNotPreformOperationException extends RuntimeException {

    /**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = -6829037225255444367L;

    /**
     * create the exception
     */
    public CouldNotPreformOperationException(String msg) {
        // Unchecked, so service methods can throw it without declaring it in their signatures.
        super(msg);
    }
}
