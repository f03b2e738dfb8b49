package pico.utils;

/**
 * Application level PicoException implementation.
 * All generic error codes stay in PicoException. All error codes for this
 * application only are defined here.
 */
public class PicoAppException extends PicoException {
    /**
     * Install failed due to an error while openning the config storage.
     */
    public final static int ERROR_OPEN_CONFIGSTORAGE = 0x300;
    /**
     * Install failed due to error in reading the previous system settings.
     */    
    public final static int ERROR_READ_SETUPINFO_FAILED = 0x301;
    /**
     * Restoring failed since local files, database of previous system has not been found.
     */
    public final static int ERROR_RESTORE_LOCAL_FILES = 0x302;
    /**
     * Failed to acquire lock file, or lock file acquired by another application.
     */
    public final static int ERROR_INSTANCE_LOCK_FAILED = 0x303;
    /**
     * Tried to perform setup machine on non-empty DB.
     */
    public final static int ERROR_SETUP_DB_NOT_EMPTY = 0x30C;    
    /**
     * Cannot commit firmware image.
     */
    public final static int ERROR_FIRMWARE_COMMIT_DENIED = 0x320;
    /**
     * Failed to commit firmware image
     */
    public final static int ERROR_FIRMWARE_COMMIT_FAILED = 0x321;
    /**
     * Invalid firmware type
     */
    public final static int ERROR_INVALID_FIRMWARE_TYPE = 0x322;
    /**
     * Firmware package was not valid.
     */
    public final static int ERROR_CORRUPT_FIRMWARE_PACKAGE = 0x323;
    /**
     * File upload failed.
     */
    public final static int ERROR_FILE_UPLOAD_FAILED = 0x324;
    /**
     * An invalid node address was used in an operation
     */
    public final static int ERROR_INVALID_NODE_ADDRESS = 0x32A;
    /**
     * This is not a valid storage - the system is missing.
     */
    public final static int ERROR_BAD_VFSSTORAGE = 0x334;
    /**
     * The storage to create a file on/in is read-only.
     */
    public final static int ERROR_STORAGE_READ_ONLY = 0x335;    
    /**
     * The filename is above the maximum limit.
     */
    public final static int ERROR_STORAGE_FILENAME_TO_LONG = 0x336;
    /**
     * Too many files in the storage.
     */
    public final static int ERROR_STORAGE_TO_MANY_FILES = 0x337;
    /**
     * Codes here must not reuse a value from PicoException. This switch is consulted first, so a
     * shared value would hide the base description.
     */
    public final static int ERROR_PACKAGE_NOT_APPLICABLE_ON_DEVICE = 0x338;
    /**
     * Both package codes map to fixed texts and take no data.
     */
    public final static int ERROR_UNSUPPORTED_PACKAGE_TYPE = 0x339;
    /**
     * A security error occurred when trying to establish a connection
     */
    public final static int ERROR_WEB_CONNECTION_SECURITY_ERROR = 0x352;
    /**
     * A general communication error occurred when trying to establish a connection
     */
    public final static int ERROR_WEB_CONNECTION_ERROR = 0x353;
    /**
     * Tried to install a device that is disallowed.
     */
    public final static int ERROR_DEVICE_INSTALL_DISALLOWED = 0x35C;
    
    // ...and their mapping strings used in getErrorDescription
    public static final String STR_ERROR_OPEN_CONFIGSTORAGE = "Failed to open the local configuration storage: %s";
    /**
     * Texts with a placeholder are filled from getData(0) in getErrorDescription. Without data the
     * placeholder prints as "null".
     */
    public static final String STR_ERROR_READ_SETUPINFO_FAILED = "Failed to open or read setup information.";
    public static final String STR_ERROR_RESTORE_LOCAL_FILES = "Restoring local data files failed.";
    public static final String STR_ERROR_INSTANCE_LOCK_FAILED = "Another instance of the Vaka PC-Client is already running targeting"
                                                                + " the same system. Ensure that all previous instances has been closed"
                                                                + " and try again."; 
    public static final String STR_ERROR_FIRMWARE_COMMIT_DENIED = "The firmware image can not be committed.";
    public static final String STR_ERROR_FIRMWARE_COMMIT_FAILED = "Failed to commit firmware image.";
    public static final String STR_ERROR_INVALID_FIRMWARE_TYPE = "Invalid firmware type.";
    public static final String STR_ERROR_CORRUPT_FIRMWARE_PACKAGE = "The firmware package is corrupt";
    /**
     * %d needs an integral number such as Integer or Long in data[0]. Any other non-null type
     * makes String.format throw IllegalFormatConversionException.
     */
    public static final String STR_ERROR_FILE_UPLOAD_FAILED = "File upload failed. Reason: %d";
    public static final String STR_ERROR_INVALID_NODE_ADDRESS = "Invalid node address.";
    public static final String STR_ERROR_BAD_STORAGE = "The storage is not a valid storage.";
    public static final String STR_ERROR_STORAGE_READ_ONLY = "The storage is read-only.";
    public static final String STR_ERROR_STORAGE_TO_MANY_FILES = "No more can be added to the storage.";
    public static final String STR_ERROR_STORAGE_FILENAME_TO_LONG = "Filename is to long.";
    /**
     * The %s receives whatever getData(0) holds, formatted with toString.
     */
    public static final String STR_ERROR_WEB_CONNECTION_SECURITY_ERROR = "Failed to establish a secure connection to %s.";
    public static final String STR_ERROR_WEB_CONNECTION_ERROR = "The connection to %s failed.";
    public static final String STR_ERROR_DEVICE_INSTALL_DISALLOWED = "The device could not be installed. It is not allowed"
                                                                      + " in the current configuration.";
    public static final String STR_ERROR_SETUP_DB_NOT_EMPTY = "Could not setup the system because the database is not empty";
    public static final String STR_ERROR_PACKAGE_NOT_APPLICABLE_ON_DEVICE = "This package is not applicable on this device";
    public static final String STR_ERROR_UNSUPPORTED_PACKAGE_TYPE = "This package is not supported";

    /**
     * Carries no data, so codes whose text has a placeholder show "null" there.
     */
    public PicoAppException(int errorcode) {
        super(errorcode);
    }

    /**
     * getData(i) returns null for any index past the end of data.
     */
    public PicoAppException(int errorcode, Object[] data) {
        super(errorcode, data);
    }

    /**
     * msg is stored by Throwable, but PicoException overrides getMessage(), so callers see the
     * code description, not msg.
     */
    public PicoAppException(int errorcode, String msg, Object[] data) {
        super(errorcode, msg, data);
    }

    /**
     * cause is returned by getCause() and printed in stack traces.
     */
    public PicoAppException(int errorcode, String msg, Throwable cause, Object[] data) {
        super(errorcode, msg, cause, data);
    }

    /**
     * The message stays empty and the description comes from the code.
     */
    public PicoAppException(int errorcode, Throwable cause, Object[] data) {
        super(errorcode, cause, data);
    }
    
    /**
     * Return the description from errorcode of the exception.
     */
    @Override
    public String getErrorDescription(int errorcode) {
        

        // Only codes defined in this class are handled here. Everything else, including the
        // generic codes, falls through to the base switch.
        switch (errorcode) {
            
            case ERROR_OPEN_CONFIGSTORAGE:
                // Only data[0] is used; further entries are ignored.
                return String.format(STR_ERROR_OPEN_CONFIGSTORAGE, getData(0));                              
                                
            case ERROR_READ_SETUPINFO_FAILED:                
                return STR_ERROR_READ_SETUPINFO_FAILED;
                
            case ERROR_RESTORE_LOCAL_FILES:
                return STR_ERROR_RESTORE_LOCAL_FILES;                
                
            case ERROR_INSTANCE_LOCK_FAILED:
                return STR_ERROR_INSTANCE_LOCK_FAILED;
                
            case ERROR_SETUP_DB_NOT_EMPTY:                
                return STR_ERROR_SETUP_DB_NOT_EMPTY;
                
            case ERROR_FIRMWARE_COMMIT_DENIED:
                return STR_ERROR_FIRMWARE_COMMIT_DENIED;
                
            case ERROR_FIRMWARE_COMMIT_FAILED:
                return STR_ERROR_FIRMWARE_COMMIT_FAILED;

            case ERROR_INVALID_FIRMWARE_TYPE:
                return STR_ERROR_INVALID_FIRMWARE_TYPE;
            
            case ERROR_CORRUPT_FIRMWARE_PACKAGE:
                return STR_ERROR_CORRUPT_FIRMWARE_PACKAGE;
            case ERROR_FILE_UPLOAD_FAILED:
                // For example, data {404} gives "File upload failed. Reason: 404".
                return String.format(STR_ERROR_FILE_UPLOAD_FAILED, getData(0));
            case ERROR_INVALID_NODE_ADDRESS:
                return STR_ERROR_INVALID_NODE_ADDRESS;
            // ERROR_BAD_VFSSTORAGE pairs with STR_ERROR_BAD_STORAGE even though the names differ.
            case ERROR_BAD_VFSSTORAGE:                
                return STR_ERROR_BAD_STORAGE;
            
            case ERROR_PACKAGE_NOT_APPLICABLE_ON_DEVICE:                
                return STR_ERROR_PACKAGE_NOT_APPLICABLE_ON_DEVICE;
                
            case ERROR_UNSUPPORTED_PACKAGE_TYPE:
                return STR_ERROR_UNSUPPORTED_PACKAGE_TYPE;
            
            case ERROR_STORAGE_READ_ONLY:                
                return STR_ERROR_STORAGE_READ_ONLY;
                
            case ERROR_STORAGE_TO_MANY_FILES:                
                return STR_ERROR_STORAGE_TO_MANY_FILES;
                
            case ERROR_STORAGE_FILENAME_TO_LONG:                
                return STR_ERROR_STORAGE_FILENAME_TO_LONG;
                
            case ERROR_WEB_CONNECTION_SECURITY_ERROR:
                // With data {"host"} the text reads "Failed to establish a secure connection to
                // host."
                return String.format(STR_ERROR_WEB_CONNECTION_SECURITY_ERROR, getData(0));
                
            case ERROR_WEB_CONNECTION_ERROR:
                return String.format(STR_ERROR_WEB_CONNECTION_ERROR, getData(0));
                
            case ERROR_DEVICE_INSTALL_DISALLOWED:
                return STR_ERROR_DEVICE_INSTALL_DISALLOWED;
                    
            default:
                // Unknown codes end in PicoException's fallback text, which still shows the
                // numeric code.
                return super.getErrorDescription(errorcode);
    
        }                                
    }            
}
