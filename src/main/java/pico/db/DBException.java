/*
 * Database error carrying a numeric code and optional cause and data, whose getErrorDescription
 * turns the code into a readable message. Templates with a placeholder are filled from the cause's
 * message or from the first data item; codes not handled here go to PicoException's own
 * description.
 */
package pico.db;

import pico.utils.PicoException;

public class DBException extends PicoException {

    // Common.
    public static final int ERROR_DATABASE_OPEN_FAILED = 0x0200;
    public static final int ERROR_DATABASE_DAMAGED = 0x0201;
    public static final int ERROR_DATABASE_INCONSISTENT = 0x0202;
    public static final int ERROR_DATABASE_IO_FAILED = 0x0203;
    public static final int ERROR_DATABASE_NEEDS_UPGRADE = 0x0204;
    public static final int ERROR_DATABASE_UNSUPPORTED_VERSION = 0x0205;
    public static final int ERROR_DATABASE_INVALID_RECORDNUMBER = 0x0208;
    public static final int ERROR_DATABASE_INVALID_FILETYPE = 0x0209;
    public static final int ERROR_DATABASE_LOCK_REQUEST_FAILED = 0x020a;
    public static final int ERROR_DATABASE_UPGRADE_FAILED = 0x020b;

    // END of common.
    public static final int ERROR_DATABASE_STORE_RECORD_FAILED = 0x020c;

    public static final int REF_UPGRADE_REMOVE_FILE = 1;

    /**
     * The trailing %s receives the cause's message, or an empty string when there is no cause.
     */
    public static final String STR_ERROR_DATABASE_OPEN_FAILED = "The local event database could not opened. " +
                    "This can be an result of unsufficient privileges accessing the Pico homefolder or that the files is corrupted.\n\n%s";
    public static final String STR_ERROR_DATABASE_DAMAGED = "The database contains unrecoverable errors.";
    public static final String STR_ERROR_DATABASE_INCONSISTENT = "The database contains inconsistency errors.";
    public static final String STR_ERROR_DATABASE_IO_FAILED = "A database read or write operation failed.\n\n%s";
    public static final String STR_ERROR_DATABASE_NEEDS_UPGRADE = "The database needs to be upgraded.";
    public static final String STR_ERROR_DATABASE_UNSUPPORTED_VERSION = "The database version is unsupported. The firmware has to be upgraded or a new database has to be created.";
    public static final String STR_ERROR_DATABASE_INVALID_RECORDNUMBER = "Invalid record number (%s).";
    public static final String STR_ERROR_DATABASE_INVALID_FILETYPE = "Invalid file type (%s).";
    public static final String STR_ERROR_DATABASE_LOCK_REQUEST_FAILED = "Lock request failed.";
    public static final String STR_ERROR_DATABASE_UPGRADE_FAILED = "Upgrading the database failed.\nReference: %d.";

    public DBException(int errorcode) {
        super(errorcode);
    }

    public DBException(int errorcode, Object[] data) {
        super(errorcode, data);
    }

    public DBException(int errorcode, Throwable cause, Object[] data) {
        super(errorcode, cause, data);
    }

    /**
     * Returns an empty string when there is no cause, so the templates then end with their text
     * and the two newlines only.
     */
    private String getCauseMessage(){
        return getCause() != null ? getCause().getMessage() : "";
    }
    
    @Override
    public String getErrorDescription(int errorcode) {
        switch (errorcode) {
        case ERROR_DATABASE_OPEN_FAILED:
            // For example, a cause with message "disk full" gives the template text followed by
            // two newlines and "disk full".
            return String.format(STR_ERROR_DATABASE_OPEN_FAILED, getCauseMessage());

        case ERROR_DATABASE_DAMAGED:
            return STR_ERROR_DATABASE_DAMAGED;

        case ERROR_DATABASE_INCONSISTENT:
            return STR_ERROR_DATABASE_INCONSISTENT;

        case ERROR_DATABASE_IO_FAILED:
            return String.format(STR_ERROR_DATABASE_IO_FAILED, getCauseMessage());

        case ERROR_DATABASE_NEEDS_UPGRADE:
            return STR_ERROR_DATABASE_NEEDS_UPGRADE;

        case ERROR_DATABASE_UNSUPPORTED_VERSION:
            return STR_ERROR_DATABASE_UNSUPPORTED_VERSION;

        case ERROR_DATABASE_INVALID_RECORDNUMBER:
            // Formats the first data item through its toString.
            return String.format(STR_ERROR_DATABASE_INVALID_RECORDNUMBER, (getData(0).toString()));

        case ERROR_DATABASE_INVALID_FILETYPE:
            // A null first data item gives an empty string in the message, so "Invalid file type
            // ()." is produced.
            Object data0 = getData(0);
            return String.format(STR_ERROR_DATABASE_INVALID_FILETYPE, data0 != null ? data0.toString() : "");

        case ERROR_DATABASE_LOCK_REQUEST_FAILED:
            return STR_ERROR_DATABASE_LOCK_REQUEST_FAILED;

        case ERROR_DATABASE_UPGRADE_FAILED:
            // The %d placeholder accepts only integral values, so the first data item must be an
            // integral number or String.format throws IllegalFormatConversionException.
            return String.format(STR_ERROR_DATABASE_UPGRADE_FAILED, getData(0));
        }
        // Any code not handled by this switch, including ERROR_DATABASE_STORE_RECORD_FAILED, falls
        // back to the parent's description.
        return super.getErrorDescription(errorcode);
    }

}
