package com.melbezo.vaka.client.api.data;

public class ValidationException extends java.lang.Exception {

	private static final long serialVersionUID = -4354782303665352343L;

	/*
	 * Reason codes
	 */
	/**
	 * Means that the string value supplied is null.
	 */
	public static final int REASON_NULL_VALUE = 0;
	/**
	 * Means that no string value was supplied.
	 */
	public static final int REASON_NO_VALUE = 1;
	/**
	 * Means that the string has an invalid length.
	 */
	public static final int REASON_INVALID_LENGTH = 8;
	/**
	 * Means that the string value is not exclusive.
	 */
	public static final int REASON_NOT_EXCLUSIVE = 2;
	/**
	 * Means that the string contains invalid characters.
	 */
	public static final int REASON_INVALID_CHAR = 3;
	/**
	 * Means that the string value is invalid because of some other reason.
	 */
	public static final int REASON_INVALID_VALUE = 4;
	/**
	 * Means that a quote is missing.
	 */
	public static final int REASON_MISSING_QUOTE = 5;
	/**
	 * A value could not be parsed correctly.
	 */
	public static final int REASON_PARSING_ERROR = 6;
	public static final int REASON_ENCODING_NOT_SUPPORTED = 7;
	/**
	 * The name of the attribute that caused the exception.
	 */
	private String name;
	/**
	 * A number describing the reason for the failure.
	 */
	private int reason;

	/**
	 * With no message, getMessage returns null. reason, one of the REASON_ constants above, and
	 * name still identify the failure.
	 */
	public ValidationException(int reason, String name) {
		this.name = name;
		this.reason = reason;
	}

	/**
	 * Same as above, with msg passed on as the detail message.
	 */
	public ValidationException(int reason,String name, String msg) {
		super(msg);
		this.name = name;
		this.reason = reason;
	}

	public String getName() {
		return name;
	}
	public int getReason() {
		return reason;
	}
}
