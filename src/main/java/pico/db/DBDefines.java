/*
 * Shared numeric and text limits and defaults for the database records, kept as static constants
 * with no behavior.
 */
package pico.db;

/**
 * Database defines
 * 
 *
 */
public class DBDefines {
    public static final int DOMAIN_MAX_DOORS = 50; 

    public static final int MAX_PIN_LENGTH = 4;
    public static final int MAX_GROUP_CODE_LENGTH = 4;
    
    public static final int MAX_SECURITYTOKEN_BIT_LENGTH = 64;
    
    // ADMINS
    public static final int DOMAIN_MAX_ADMINS = 5;

    // ODD_DAYS
    public static final int DOMAIN_MAX_ODD_DAYS = 9;

    // RED DAYS
    public static final int DOMAIN_MAX_RED_DAYS = 16;

    // HOLIDAYS
    public static final int DOMAIN_MAX_HOLIDAYS = 5;

    // Specific DBRecord const.
    public static final int MIN_RECORD_NUMBER = 0;

    /**
     * Largest unsigned 32-bit value, 4294967295, held in a long so it stays positive.
     */
    public static final long INFINITE_TIMESTAMP = 0xffffffffL;

    public static final String DEFAULT_PIN = "0000";
    
    public static final int MAX_RELAY_MODULES_IN_SYSTEM = 20;

    public static final int TOKENID_BYTESIZE = 8; 
    public static final int MAX_TOKENID_LENGTH = 8;
}
