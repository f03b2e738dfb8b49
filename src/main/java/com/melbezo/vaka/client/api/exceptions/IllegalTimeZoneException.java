package com.melbezo.vaka.client.api.exceptions;

/**
 *This exception is thrown if time zone specified is outside of previously established range.
 */
public class IllegalTimeZoneException extends IllegalArgumentException {
    /**
	 * used by java.io.Serializable
	 */
	private static final long serialVersionUID = 476274805692029182L;

    /**
     * create the exception
     */
    public IllegalTimeZoneException (String msg) {
        // Unchecked through IllegalArgumentException, so existing handlers for bad arguments also
        // catch it.
        super(msg);
    }
}
