package com.melbezo.vaka.client.backend.validators;

/**
 * The backend form of the API ValidationException: the reason is given as a Reason constant and
 * stored as the matching REASON_ code.
 */
public class ValidationException extends com.melbezo.vaka.client.api.data.ValidationException {

    private static final long serialVersionUID = 1L;

    public enum Reason {
        NULL_VALUE(REASON_NULL_VALUE),
        NO_VALUE(REASON_NO_VALUE),
        INVALID_LENGTH(REASON_INVALID_LENGTH),
        NOT_EXCLUSIVE(REASON_NOT_EXCLUSIVE),
        INVALID_CHAR(REASON_INVALID_CHAR),
        INVALID_VALUE(REASON_INVALID_VALUE),
        MISSING_QUOTE(REASON_MISSING_QUOTE),
        PARSING_ERROR(REASON_PARSING_ERROR),
        ENCODING_NOT_SUPPORTED(REASON_ENCODING_NOT_SUPPORTED);

        private final int value;

        Reason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ValidationException(Reason reason, String name, String msg) {
        super(reason.getValue(), name, msg);
    }
}
