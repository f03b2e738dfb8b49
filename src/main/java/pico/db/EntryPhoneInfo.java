package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;

/**
 * 
 * The EntryPhoneInfo class stores the reduced information of an EntryPhone database record.
 *
 */
public class EntryPhoneInfo extends DBInfoRecord
{
	public EntryPhoneInfo(SystemContext context, int recnbr)
	{
		super(context, (short) 13, recnbr);
	}


	public EntryPhoneInfo(SystemContext context, ByteBuffer serialized)
			throws IOException
	{
		super(context, (short) 13, serialized);
	}

	@Override
	public void readObject(ByteBuffer b)
	throws IOException
	{
		super.readObject(b);
		// One byte following the base record fields is consumed and discarded, moving the buffer
		// position past it.
		b.get(); // skipped byte
	}
	
	@Override
	public void writeObject(ByteBuffer b)
	{
		super.writeObject(b);
		b.put((byte) 0); // byte skipped by readObject
	}
	
	


	
}
