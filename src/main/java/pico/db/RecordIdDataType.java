package pico.db;

/**
 * The data type of the RecordId object.
 */
public enum RecordIdDataType
{

    
        /**
         * The data type is 2 unsigned bytes.
         */
        UnsignedShort,
        
	/**
	 * The data type is a signed integer of 4 bytes.
	 */
	SignedInt;


}
