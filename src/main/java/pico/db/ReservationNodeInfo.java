/*
 * Carries only the name of a reservation node record, type code 14, reading or writing it after
 * the base info fields only while isValid() holds, so both directions skip the name for invalid
 * records.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class ReservationNodeInfo
extends DBInfoRecord
{
	public ReservationNodeInfo( SystemContext c , int recnbr )
	{
		super( c , (short) 14 , recnbr );
	}
	public ReservationNodeInfo( SystemContext c , ByteBuffer serialized )
	throws IOException
	{
		super( c , (short) 14 , serialized );
	}
	public void readObject( ByteBuffer b )
	throws IOException
	{
		super.readObject( b );
		if(isValid())
		{
			setName( TypeReader.readStr( b , 33 , false ) );
		}
	}
	public void writeObject( ByteBuffer b )
	{
		super.writeObject( b );
		if(isValid())
		{
			TypeWriter.writeStr( getName() , b , 0 );
		}
	}
}
