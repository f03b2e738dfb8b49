/*
 * Holds one person's timestamp and local-time offset read from a buffer, plus a zone id supplied
 * by the caller.
 */
package pico.types;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.io.TypeReader;
import pico.io.DateTypeConverter;

public class PersonState extends pico.data.DataObject
{

	private int personId;
	private int timestamp;
	private int localTimeOffset;
	private final int zoneId;
	
	public PersonState(int zoneid, ByteBuffer serialized) throws IOException
	{
		initFromBuffer(serialized);
		// zoneId is assigned after the buffer is read; readObject does not use it.
		zoneId = zoneid;
	}
	
	public int getPersonId()
	{
		return personId;
	}
	
	public int getTimestamp()
	{
		return timestamp;
	}
	
	public int getLocalTimeOffset()
	{
		return localTimeOffset;
	}
	
	public int getZoneId()
	{
		return zoneId;
	}
	
	/**
	 * calculates date time in local time of this PersonState
	 * @return DateTime in local time
	 */
	public DateTime getLocalTime()
	{
		// An offset of 1 adds 3600 to the raw timestamp before conversion.
		return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(timestamp + localTimeOffset * 3600));
	}
	
	
	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		// Unsigned ints are cast to int, so values above Integer.MAX_VALUE become negative.
		personId = (int) TypeReader.readUnsignedInt(b);
		timestamp = (int) TypeReader.readUnsignedInt(b);
		localTimeOffset = b.get();
	}
	
	
}
