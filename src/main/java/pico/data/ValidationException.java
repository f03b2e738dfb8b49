package pico.data;

/**
 * Reports a failed validation by field name and a reason code from the REASON_ constants. The
 * reason is stored as passed, without a range check.
 */
public class ValidationException extends Exception {

    private final String name;
    private final int reason;

    public static final int REASON_NULL_VALUE = 0;
    public static final int REASON_NO_VALUE = REASON_NULL_VALUE;             /* value is NULL */
    public static final int REASON_INVALID_LENGTH = 1;       /* string length exceeds specified length */
    public static final int REASON_NOT_EXCLUSIVE = 2;        /* e.g. a field that is not NULL and not zero: both property must not exist at the same time */

    public static final int REASON_INVALID_CHAR = 3;         /* string contains invalid character(s) */
    public static final int REASON_INVALID_VALUE = 4;        /* single value is not allowed */
    public static final int REASON_MISSING_QUOTE = 5;        /* a quote mark was not found or not expected */
    public static final int REASON_PARSING_ERROR = 6;
    public static final int REASON_ENCODING_NOT_SUPPORTED = 7;

    /**
     * Without msg, getMessage() returns null.
     */
    public ValidationException(int reason, String name) {
        super();
        this.name = name;
        this.reason = reason;
    }

    public ValidationException(int reason, String name, String msg) {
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
