package com.melbezo.vaka.client.api.exceptions;

/**
 * Exception thrown when a service other than those included in
 * the imported VakaAPI feature is attempted used.
 *
 */
public class NoSuchServiceException extends RuntimeException {
    /**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = -3024942886408023376L;

    /**
     * create the exception
     */
    public NoSuchServiceException(String serviceName) {
        // The service name alone becomes the message. Subclasses pass a full sentence in its
        // place.
        super(serviceName);
    }
}
