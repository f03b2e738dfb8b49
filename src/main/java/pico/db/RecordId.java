package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.DataObject;

/**
 * The identification of a record within Itzam.
 * <p>
 * A record id has both a type and a value. The type decides how the value is
 * serialized: as an unsigned short (2 bytes) or as a signed int (4 bytes).
 * Values that do not fit into the type are stored as INVALID_RECORD_ID.
 */
public class RecordId extends DataObject
	implements Comparable< RecordId>
{
///////////////////////////////////////////////////////////////////

	public	static final int  MAX_VALUE_AS_UNSIGNED_SHORT = 65535;

	/**
	 * This is 2147483646, so Integer.MAX_VALUE itself is stored as INVALID_RECORD_ID.
	 */
	static final int  MAX_VALUE_AS_SIGNED_INT = Integer.MAX_VALUE - 1;


/**
 * Construction method based on data type and a byte buffer.
 *
 * @param t the data type and size of the record id.
 * @param b the byte buffer from which to create the record id.
 * @throws NullPointerException if <code>t</code> or <code>b</code> is nulled.
 */
public RecordId(RecordIdDataType t, ByteBuffer b)
	throws IOException
{
	// The data type must be set before initFromBuffer, because readObject picks the width from it.
	if(t != null && b != null){
		this.dataType = t;
		initFromBuffer(b);
	} else {
		throw new NullPointerException();
	}
}

/**
 * Construction method based on data type and record id

 * @param t the data type and size of the record id.
 * @param id the default value to set after construction
 */
public RecordId(RecordIdDataType t, int id){

	if(t == null){
		throw new NullPointerException();
	} else {		
		this.dataType = t;
		internalSetId(id);
	}
}


/**
 * Construction method based on data type and record id

 * @param t the data type and size of the record id.
 */
public RecordId(RecordIdDataType t){
	// For UnsignedShort, -1 passes the upper-bound check and is stored as -1.
	this(t, INVALID_RECORD_ID);
}


private void internalSetId(int id){
	switch (dataType)
	{
                
		case  UnsignedShort:			
                        // Only the upper bound is checked, so negative ids are stored unchanged.
                        // For example, 70000 becomes -1 while 65535 is kept.
                        if(id > MAX_VALUE_AS_UNSIGNED_SHORT)
                            this.idValue = INVALID_RECORD_ID;
                        else
                            this.idValue = id;
			break;

		case  SignedInt:
                        if(id > MAX_VALUE_AS_SIGNED_INT)
                            this.idValue = INVALID_RECORD_ID;    
                        else
                            this.idValue = id;
                        break;

		// This is reached by neither current enum constant. Any added type stores the id with no
		// range check.
		default:this.idValue = id;
	}
}

/**
 * Compares this object with the specified object for order.
 * <p>
 * The value of each record id will be treated as a signed long integer.
 * The comparison will be based on this signed long integer, for all data types. 
 *
 * @param obj the specified record id object, to be compared to this one.
 * @return <ul><li>negative integer, if this records id value is less than the other's record id value.</li>
 * <li>zero, if this records id value is equal to the other's record id value.</li>
 * <li>positive integer, if this records id value is greater than the other's record id value.</li></ul>
 * @throws NullPointerException if parameter <code>obj</code> is nulled.
 */
@Override
public int compareTo(RecordId obj) {
	// The values are widened to long and compared rather than subtracted, so the result cannot
	// overflow.
	long thisval = this.idValue;
	long otherval = obj.idValue;
	return (thisval<otherval ? -1 : (thisval==otherval ? 0 : 1));
}

/**
 * Gets the data type of the record id.
 *
 * @return that data type.
 */
public RecordIdDataType getDataType(){
	return dataType;
}

/**
 * Gets the value of the record id.
 *
 * For the unsigned short data type, the maximum unsigned short value
 * is returned as INVALID_RECORD_ID.
 *
 * @return the object's value.
 */
public int getId(){
    
        // Both an in-memory -1 and 65535 read from a buffer report INVALID_RECORD_ID here. equals,
        // compareTo, hashCode and toString still use the raw value, so those two are not equal.
        if((dataType == RecordIdDataType.UnsignedShort) && (idValue == MAX_VALUE_AS_UNSIGNED_SHORT))
            return INVALID_RECORD_ID;
        else
            return idValue;
}

/**
 * This method will return the size of a certain data type in bytes.
 *
 * @param t the data type.
 * @return the size in bytes.
 */
public static int getSize(RecordIdDataType t)
{
        switch (t)
        {
                case  UnsignedShort:		return 2;
                                
		case  SignedInt:			return 4; 
		// A type without a known size reports 0 bytes.
		default:			return 0;
        }
}

/**
 * Sets the value of the record id.
 * <p>
 * A value above the maximum of the data type is stored as INVALID_RECORD_ID.
 *
 * @param value the value to set.
 */
public void setId(int value){
	internalSetId(value);
}

/**
 * Compares this object to the specific object
 *
 * @param obj the reference object to which this object is compared.
 * @return <code>true</code> if the objects are the same, <code>false</code> otherwise.
 */
@Override
public boolean equals(Object obj) {
	// The data type is ignored, so a short id and an int id with the same value are equal.
	boolean isequal = false;

	// only record ids can be equal
	if(obj instanceof RecordId)
        {
		// then compare values, the data type is not taken into account
		isequal = idValue == ((RecordId)obj).idValue;
        }
	return isequal;
}

/**
 * Returns a hash code value for the object.
 *
 * @return the object's hash code.
 */
@Override
public int hashCode() {
	int hash = 3;
	// The hash uses only idValue, which keeps it consistent with equals.
	hash = 67 * hash + this.idValue;
	return hash;
}

/**
 * Returns a string representation of the object.
 *
 * @return the object's string presentation.
 */
@Override
public String toString(){
	return Integer.toString(this.idValue);
}

//
// SERIALIZATION


@Override public void readObject(ByteBuffer b) throws IOException
{
	// The id read from the buffer goes through the same range check as setId.
	switch (dataType)
        {
		case  UnsignedShort:
			internalSetId(TypeReader.readUnsignedShort(b));
			break;

		case  SignedInt:
			internalSetId(b.getInt());
			break;
                default:
                    // A data type with no wire format cannot be read.
                    throw new IllegalStateException();
        }
}

@Override public void writeObject( ByteBuffer b)
{
	switch (dataType)
        {
		case  UnsignedShort:
			// The raw idValue is written, including -1 or 65535.
			TypeWriter.writeUnsignedShort(idValue, b);
			break;

		case  SignedInt:
			b.putInt( idValue);
			break;
                default:                          
                        throw new IllegalStateException();
        }
}

/**
 * This is the marker for "no record", and it is also the result of out-of-range ids.
 */
public static final int  INVALID_RECORD_ID = -1;


///////////////////////////////////////////////////////////////////
// INTERNAL FIELDS
///////////////////////////////////////////////////////////////////

/**
 * The data type of this record id.
 */
private RecordIdDataType dataType;

/**
 * The value of this record id.
 */
private int idValue;

}
