/*
 * Carries only the name of a reservation object record, type code 9, reading and writing it after
 * the base info fields only while isValid() holds.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class ReservationObjectInfo
extends DBInfoRecord
{
	public ReservationObjectInfo( SystemContext c , int recnbr )
	{
		super( c , (short) 9 , recnbr );
	}
	public ReservationObjectInfo( SystemContext c , ByteBuffer serialized )
	throws IOException
	{
		super( c , (short) 9 , serialized );
	}
	public int getDomainId()
	{
		// A record number of -1 gives domain -1; otherwise the number is divided by
		// ReservationObject.MAX_NODES, so 17 gives 2.
		if(getRecordNumber() != -1 )
		{
			return(getRecordNumber() / ReservationObject.MAX_NODES);
		}
		
		return -1;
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
