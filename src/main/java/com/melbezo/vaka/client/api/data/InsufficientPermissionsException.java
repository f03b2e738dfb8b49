package com.melbezo.vaka.client.api.data;

/**
 * Unchecked, so User.setRole and setDisplayName can throw it without declaring it.
 */
public class InsufficientPermissionsException extends RuntimeException {
    
    private static final long serialVersionUID = 4973362370974763546L;

    /**
     * Creates a new instance of <code>InsufficientPermissionsException</code>
     * with the specified detail message.
     */
    public InsufficientPermissionsException(String msg) {
        super(msg);
    }
}
