package pico.db;

/**
 * Fixed size limits used by the database objects. The key sizes must stay in step: 128 bits / 8 =
 * 16 bytes.
 */
public class SystemMetrics {

	// The length of the crypt key in bits
    public static final int				CRYPT_KEY_BIT_SIZE			= 128;

    // The length of the crypt key in bytes
    public static final int				CRYPT_KEY_BYTE_SIZE			= 16;

    // Maximum length for the system name
    public static final int				MAX_NAME_LEN				= 32;
    
	// The system ID length
	public static final int				SYSTEMIDKEY_SIZE            = 6;
	
	// The maximum amount of letters in the free fields (0-2) of the user system.
	public static final int				MAX_FREEFIELD_LEN				= 16;
	
	// The maximum amount of letters in the organisation group naming fields.
	public static final int				MAX_ORGANISATIONGROUP_NAMING_LEN				= 16;
	
	// The maximum amount of letters in the location name of the vaka system.
	public static final int				VAKA_LOCATION_NAME_MAX_LENGTH				= 64;
}
