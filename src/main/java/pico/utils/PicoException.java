package pico.utils;

/**
 * This class serves as a container of error codes and strings tag for an exception
 * object. The class provides error codes together with a description for error 
 * and the containing data of the exception.
 * 
 * All error codes are defined as static int that represents the exception to occur.
 * 
 * To further enhance the error description, additional data can be added
 * to the exception constructor.
 */
public class PicoException extends Exception {
    /**
     * The error code for this exception.
     */    
    private int errorCode;
    /**
     * The data provided for this exception.
     */
    private Object[] data;
    /**
     * General "the operation was a success" return value.
     */
    public final static int ERROR_NONE = 0;
    /**
     * An unexpected, internal error occurred.
     */    
    public final static int ERROR_INTERNAL_ERROR = 0x0001;
    /**
     * The firmware image was invalid.
     */    
    public final static int CORRUPT_FIRMWARE = 0x0002;
    /**
     * The application needs to run as a trusted application.
     */
    public final static int ERROR_APPLICATION_NOT_TRUSTED = 0x0003;
    /**
     * Could not create a folder.
     */
    public final static int ERROR_CREATE_FOLDER_FAILED = 0x0004;
    /**
     * Downloading of a file failed. The checksums was invalid.
     */
    public static final int ERROR_DOWNLOAD_INVALID_CHECKSUM = 0x0005;
    /**
     * Read or write data failed.
     */
    public static final int ERROR_IO = 0x0006;    
    /**
     * The operation was aborted.
     */
    public final static int ERROR_ABORTED = 0x0007;
    /**
     * A timeout occurred.
     */
    public final static int ERROR_IO_TIMEOUT = 0x0008;
    /**
     * The module was not found.
     */
    public final static int ERROR_MODULE_NOT_FOUND = 0x0014;
    /**
     * The requested operation was not allowed.
     */
    public final static int ERROR_OPERATION_NOT_ALLOWED = 0x0015;         
    /**
     * Downloading of a file failed.
     */
    public final static int ERROR_DOWNLOAD_FILE_FAILED = 0x0101;
    /**
     * The firmware installation is incomplete. 
     */    
    public final static int ERROR_VERSION_INTEGRITY = 0x0102;
    /**
     * The firmware installation is damaged.
     */
    public final static int ERROR_DAMAGED_INSTALLATION = 0x0103;
    /**
     * The Java platform does not support the expected functionality in the current environment.
     */
    public final static int ERROR_JAVA_PLATFORM_CONFIGURATION = 0x0104;    
    /**
     * Invalid manifest file
     */
    public final static int ERROR_MANIFEST_INVALID = 0x0105;
    /**
     * Invalid module class.
     */
    public final static int ERROR_INVALID_MODULE_CLASS = 0x0107;    
    /**
     * No login.
     */
    public final static int ERROR_NO_LOGIN = 0x010E;
    /**
     * The user could not be authenicated.
     */
    public final static int ERROR_ACCESS_DENIED = 0x010F;
    /**
     * The password was not allowed to be used.
     */
    public final static int ERROR_PASSWORD_DENIED = 0x0110;      
    /**
     * No more objects can be created.
     */
    public final static int ERROR_NO_MORE_OBJECTS = 0x0118;
    /**
     * A file could not be found.
     */
    public final static int ERROR_FILE_NOT_FOUND = 0x0119;
    /**
     * An object could not be found in the database.
     */
    public final static int ERROR_OBJECT_NOT_FOUND = 0x035D;
    /**
     * System id did not created properly.
     */
    public final static int ERROR_CREATE_SYSTEM_ID_FAILED = 0x035E;

    // Strings used to map with those error code above.
    
    public final static String STR_ERROR_ABORTED = "The operation was aborted.";
    /**
     * Each STR_ constant is chosen by the matching code in getErrorDescription. Those with %s or
     * %d are filled from getData(0).
     */
    public final static String STR_ERROR_NONE = "No error.";
    public final static String STR_ERROR_INTERNAL_ERROR = "Internal error.";          
    /**
     * Fallback for unhandled codes. For example, 0x999 yields "No error description available
     * (2457)."
     */
    public final static String STR_NO_ERROR_DESCRIPTION = "No error description available (%d).";
    public final static String STR_ERROR_APPLICATION_NOT_TRUSTED = "Insufficient system privileges.";
    public final static String STR_ERROR_CREATE_FOLDER_FAILED = "Could not create a folder (%s).";    
    /**
     * Filled from getData(0) under ERROR_DOWNLOAD_INVALID_CHECKSUM, whose name differs from this
     * constant's.
     */
    public final static String STR_ERROR_DOWNLOAD_FILE_INVALID_CHECKSUM = "Downloading file %s failed. The checksum of the"
                                                                           + " file is not valid. This means that either the file has been"
                                                                           + " corrupted during download, the firmware is corrupt or has"
                                                                           + " been tampered with in some way.";
    public final static String STR_ERROR_MODULE_NOT_FOUND = "The module %s could not be found.";
    public final static String STR_ERROR_DOWNLOAD_FILE_FAILED = "Downloading file %s failed. A connection could not be"
                                                                 + " established or was unexpectedly closed.";    
    public final static String STR_ERROR_NO_MORE_OBJECTS = "No more objects can be created.";
    public final static String STR_ERROR_ACCESS_DENIED = "Access denied.";
    public final static String STR_ERROR_PASSWORD_DENIED = "The password can not be used.";
    public final static String STR_ERROR_IO_TIMEOUT = "Timed out waiting for a response.";	
    public final static String STR_ERROR_JAVA_PLATFORM_CONFIGURATION = "The Java platform does not support the expected"
                                                                        + " functionality in the current environment.";
    public final static String STR_ERROR_FILE_NOT_FOUND = "File %s not found.";
    /**
     * Contains <br> markup, so it reads correctly only where the message is rendered as HTML.
     */
    public final static String STR_ERROR_VERSION_INTEGRITY = "Vaka has not been updated correctly."
                                                              + " A cached version that don't match the version installed"
                                                              + " in the system probably remains on the computer.<br><br>Please"
                                                              + " clear the Java application cache and restart your web browser.<br>";
    public final static String STR_ERROR_OBJECT_NOT_FOUND = "The object could not be found.";
    /**
     * Paired with ERROR_CREATE_SYSTEM_ID_FAILED despite the shorter name.
     */
    public final static String STR_CREATE_SYSTEM_ID_FAILED = "System ID could not be created.";
    
    /**
     * Error Code based exception constructor.
     * This constructor only requires the error code to provide enough description 
     * to the exception.
     * 
     * @param errorcode
     */
    public PicoException(final int errorcode) {
        // No data is given, so getData returns null for every index and placeholders print "null".
        this(errorcode, (Object[])null);
    }
    
    /**
     * Message driven exception constructor.
     * 
     * @param msg 
     */
    public PicoException(final String msg) {
        // Leaves errorCode at 0 (ERROR_NONE), and getMessage() ignores msg, so this reports "No
        // error." with "Error: 0.".
        super(msg);
    }
    
    /**
     * Default exception constructor requiring error code and some data to be 
     * carried in the exception. Data can be zero, one or multiple depending 
     * on the requirements and usage of the exception.
     * 
     * @param errorcode
     * @param data
     */
    public PicoException(final int errorcode, final Object[] data) {
        // No message or cause reaches Throwable here; the text comes only from the code.
        this.errorCode = errorcode;
        this.data = data;
    }


    /**
     * An exception constructor that need a message to be associated to an
     * exception object.
     * 
     * @param errorcode
     * @param msg
     * @param data 
     */
    public PicoException(final int errorcode, final String msg, final Object[] data) {
        // msg is kept by Throwable but hidden by the getMessage() override below.
        super(msg);
        this.errorCode = errorcode;
        this.data = data;        
    }

    /**
     * Exception constructor for exception that needs to carry exception object
     * so as to give a clear definition of the error.
     * 
     * @param errorcode
     * @param msg
     * @param cause
     * @param data 
     */
    public PicoException(final int errorcode, final String msg, final Throwable cause, final Object[] data) {
        // cause is returned by getCause() and printed after this exception's stack trace.
        super(msg, cause);
        this.errorCode = errorcode;
        this.data = data;
    }
    
    /**
     * Specific case where an exception cause is enclosed in the exception.
     * It doesn't provide any message string for the exception but still able
     * to provide clear definition of the error.
     * 
     * @param errorcode
     * @param cause
     * @param data 
     */
    public PicoException(final int errorcode, final Throwable cause, final Object[] data) {
        // Passing "" keeps Throwable from deriving a message from cause.
        super("", cause);
        this.errorCode = errorcode;
        this.data = data;
    }
    
    // get data from the element given its index.
    public Object getData(int index) {
        // Missing data or an index past the end gives null. The index must still be non-negative,
        // because a negative index throws ArrayIndexOutOfBoundsException.
        if (data == null || index >= data.length) {
            return null;
        }
        // Returns the element itself, so formatting it with %d needs an integral number.
        return data[index];
    }
    
    // get the error code.
    public int getErrorCode() {
        return errorCode;
    }    
    
    /**
    * Get the exception message.
    * 
    * @param includeerrorcode when set to true the error code is included in the message.
    * @return message 
    */
    public String getMessage(boolean includeerrorcode) {
         
        if (includeerrorcode) {
            // For example, ERROR_ACCESS_DENIED (0x010F) gives "Access denied.\n Error: 271."; the
            // code is printed in decimal.
            return getErrorDescription(errorCode) + "\n " + String.format("Error: %d.", 
                                                                          errorCode);
        }
        else {
            // Gives the description only. getMessage() always asks for the code as well.
            return getErrorDescription(errorCode);
        }
    }

    /**
     * Throwable's getLocalizedMessage() and toString() go through this, so they also show the code
     * description rather than any constructor message.
     */
    @Override
    public String getMessage() {
        return getMessage(true);
    }
    
    // Returns the description of the error code.
    // Overridden by subclasses to describe their own error codes.
    public String getErrorDescription(int errorcode) {                
         
        // Subclasses handle their own codes first and pass the rest here. Codes with no case, such
        // as ERROR_IO or ERROR_NO_LOGIN, reach the default.
        switch (errorcode) {
            case ERROR_NONE:
                return STR_ERROR_NONE;
            case ERROR_INTERNAL_ERROR:
            {
                String datastr = "";
                // Joins all data with ", ", so data {"disk", 3} gives "Internal error. disk, 3".
                // Without data the text ends in a single space.
                if (data != null && data.length > 0) {
                    for (Object data1 : data) {
                        if (!datastr.isEmpty()) {
                            datastr += ", ";
                        }
                        // A null element throws NullPointerException here.
                        datastr += data1.toString();
                    }
                }
                return STR_ERROR_INTERNAL_ERROR + " " + datastr;

            }
            case ERROR_APPLICATION_NOT_TRUSTED:
                return STR_ERROR_APPLICATION_NOT_TRUSTED;
            case ERROR_CREATE_FOLDER_FAILED:
                // getData(0) fills %s; with no data the folder shows as "null".
                return String.format(STR_ERROR_CREATE_FOLDER_FAILED, getData(0));
            case ERROR_DOWNLOAD_INVALID_CHECKSUM:
                return String.format(STR_ERROR_DOWNLOAD_FILE_INVALID_CHECKSUM, getData(0));
            case ERROR_ABORTED:
                return STR_ERROR_ABORTED;
            case ERROR_IO_TIMEOUT:
                return STR_ERROR_IO_TIMEOUT;                
            case ERROR_MODULE_NOT_FOUND:
                // With data {"net"} this gives "The module net could not be found."
                return String.format(STR_ERROR_MODULE_NOT_FOUND, getData(0));
            case ERROR_DOWNLOAD_FILE_FAILED:
                return String.format(STR_ERROR_DOWNLOAD_FILE_FAILED, getData(0));
                                                

            case ERROR_VERSION_INTEGRITY:
                return STR_ERROR_VERSION_INTEGRITY;
                                                                  
            case ERROR_JAVA_PLATFORM_CONFIGURATION:
                return STR_ERROR_JAVA_PLATFORM_CONFIGURATION;                
            case ERROR_ACCESS_DENIED:
                return STR_ERROR_ACCESS_DENIED;
            case ERROR_PASSWORD_DENIED:
                return STR_ERROR_PASSWORD_DENIED;
            case ERROR_NO_MORE_OBJECTS:
                return STR_ERROR_NO_MORE_OBJECTS;            
                
            case ERROR_FILE_NOT_FOUND:
                // data[0] fills the file slot, so {"x.cfg"} gives "File x.cfg not found."
                return String.format(STR_ERROR_FILE_NOT_FOUND, getData(0));
                
            case ERROR_OBJECT_NOT_FOUND:
                return STR_ERROR_OBJECT_NOT_FOUND;
            
            case ERROR_CREATE_SYSTEM_ID_FAILED:
                return STR_CREATE_SYSTEM_ID_FAILED;               
                                
                
            default: // no more managed errors, return an error description string holding the errorcode inside
                // The number is printed in decimal, matching getMessage(true).
                return String.format(STR_NO_ERROR_DESCRIPTION, errorcode);                            
                    
       }
                                                                         
    }
                    
    /**
     * Create an object array from the argument list.
     * This method is to serve as a shortcut for appending data to an exception
     * occurrence.
     * 
     * @param data data will be the object array(s) to be passed to the exception.
     * @return an object array
     */
    public static Object[] toObjectArray(Object... data) {
        // Varargs already builds the array. toObjectArray("a.bin", 5) returns {"a.bin", 5}, and no
        // arguments give an empty array rather than null.
        return data;
    }    
        
}
