/*
 * Info record for a zone that carries only the name, and only when isValid() is true.
 * Zone.convertToInfoRecord creates one from a zone's record number and name.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

/**
 * Der InfoRecord für Zonen.
 */
public class ZoneInfo extends DBInfoRecord
{
	
	private int domainId = -1;
	
	public ZoneInfo(SystemContext c, int recnbr)
	{
		super(c, (short)5, recnbr);
	}
	
	public ZoneInfo(SystemContext c, ByteBuffer serialized) throws IOException
	{
		super(c, (short)5, serialized);
	}

	//
	// read
	//
	
	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		super.readObject(b);
		
		// For an invalid record nothing beyond the base part is read, so the name stays unset.
		if ( isValid() )
		{
			setName(TypeReader.readStr(b, 33, false));
		}
	}
	
	//
	// write
	//
	
	@Override
	public void writeObject(ByteBuffer b)
	{
		super.writeObject(b);
		
		if ( isValid() )
		{
			TypeWriter.writeStr(getName(), b, 0);
		}
	}
}
