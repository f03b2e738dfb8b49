package com.melbezo.vaka.client.backend.system;

/**
 * InternalErrorException is intended to wrap any caught exception
 * which can't be expected and handled. The reference number
 * identifies where the error occurred and can be reported
 * for troubleshooting.
 */
public class InternalErrorException extends RuntimeException {
	/**
	 * A fixed id keeps serialized instances readable across recompiles.
	 */
	private static final long serialVersionUID = -4399661012957117001L;
	private int reference;
	private static final String STR_ERROR_MSG = "Internal error (reference: %d).";
	
	/**
	 * @param reference reference number identifying the error
	 * @param cause the wrapped exception, may be null
	 */
	public InternalErrorException(int reference, Throwable cause) {
		// Reference 42 gives the message "Internal error (reference: 42)."
		super(String.format(STR_ERROR_MSG, reference), cause);
		this.reference = reference;
	}
	
	/**
	 * @param reference reference number identifying the error
	 */
	public InternalErrorException(int reference) {
		// Leaves the cause null, so getCause() returns null.
		this(reference, null);
	}
	
	public int getReference() {
		return reference;
	}
}
