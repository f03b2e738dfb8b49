/*
 * Holds one reservation object record: eight node slots, a name, and timing, quantity and message
 * settings, with defaults from init and conversion to and from a ByteBuffer. readObject and
 * writeObject follow the same field order, and getClevel() decides how postEndAccess is encoded
 * and whether the last two fields are present. The record number gives a domain id by dividing by
 * MAX_NODES, the same rule ReservationObjectInfo uses, and convertToInfoRecord produces that
 * lighter record holding only the name.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

public class ReservationObject
extends DBRecord
{
	private int[]			objectNodes;

	private String			name;

	private short type;

	private short			aheadTime;

	private short concurrent;

	private boolean randomAssignment;

	private short nodeCounter;

	private short simultaneousQty;

	private short simultaneousPeriod;

	private short postStartAccess;

	private short postEndAccess;

	private boolean identityTypePerson;

	private int minTime;

	private int reminderAhead;

	private int confirmationMessage;

	private int remindMessage;

	private int cancelMessage;

	private short messageType;

	private short activeReservationQuantity;

	private boolean displayName;

	public static final int MAX_NODES = 8;

	public ReservationObject( SystemContext c )
	{
		// Type code 9 matches the one ReservationObjectInfo passes.
		super( c , (short) 9 , -1 );

	}
	public ReservationObject( SystemContext c , ByteBuffer b )
	throws IOException
	{
		super( c , (short) 9 , -1 , b );

	}

	public int getDomainId()
	{
		// Integer division: record numbers 0 to 7 give domain 0, and 19 gives 2.
		return(getRecordNumber() / MAX_NODES);
	}

	public DBInfoRecord convertToInfoRecord()
	{
		ReservationObjectInfo	r = new ReservationObjectInfo( getSystemContext() , getRecordNumber() );
		r.setName( name );
		r.store();
		
		return r;
	}

	public void init()
	{
		super.init();
		name = "";
		// Every node slot starts at -1, and readObject reads exactly eight ints, so the array must
		// keep eight entries for the rest of the record to line up.
		objectNodes = new int[8];
		for(int i=0; i<8; i++)
			objectNodes[i] = -1;

		randomAssignment = true;
		identityTypePerson = true;
		// Defaults are one simultaneous reservation over a period of 7, ahead time 30, minimum
		// time 15, reminder 15 ahead and -1 for each message id.
		simultaneousQty = 1;
		simultaneousPeriod = 7;
		activeReservationQuantity = 1;

		aheadTime = 30;
		minTime = 15;

		postStartAccess = 5;
		postEndAccess = 0;

		reminderAhead = 15;
		confirmationMessage = -1;
		remindMessage = -1;
		cancelMessage = -1;

		// Concurrent setting is 1 for the moment.
		concurrent = 1;
	}

	public Object clone()
	{
		ReservationObject obj = (ReservationObject)super.clone();
		// The node array goes through cloneArray; every other field is a primitive or a String.
		obj.objectNodes = (int[])cloneArray( objectNodes );
		return obj;
	}

	public boolean isModified()
	{
		boolean	ismodified = super.isModified();
		if(!ismodified)
		{
			ReservationObject	copy = (ReservationObject)getCopyOfThis();
			// Beyond the base check, only the node array is compared with the copy from
			// getCopyOfThis.
			ismodified = !ArrayHelper.isEqualArray( objectNodes , copy.objectNodes );
		}
		return ismodified;
	}

	public void store()
	{
		super.store();
	}

	@Published
	public void setName( String value )
	{
		name = value;
	}

	@Override
	@Published
	public String getName()
	{
		return name;
	}

	@Published
	public void setNodes( int[] value )
	{
		objectNodes = value;
	}

	@Published
	public int[] getNodes()
	{
		return objectNodes;
	}

	@Published
	public void setIdentityTypePerson( boolean value )
	{
		identityTypePerson = value;
	}

	@Published
	public boolean getIdentityTypePerson()
	{
		return identityTypePerson;
	}

	@Published
	public int getPostStartAccess()
	{
		return postStartAccess;
	}

	@Published
	public boolean getRandomAssignment()
	{
		return randomAssignment;
	}

	@Published
	public void setRandomAssignment( boolean value )
	{
		randomAssignment = value;
	}

	@Published
	public void setPostStartAccess( int value )
	{
		postStartAccess = (short)value;
	}

	@Published
	public int getPostEndAccess()
	{
		return postEndAccess;
	}

	@Published
	public int getActiveReservationQuantity()
	{
		return activeReservationQuantity;
	}

	@Published
	public boolean getDisplayName()
	{
		return(displayName);
	}

	@Published
	public void setDisplayName( boolean value )
	{
		displayName = value;
	}

	@Published
	public void setActiveReservationQuantity( int value )
	{
		activeReservationQuantity = (short) value;
	}

	@Published
	public void setPostEndAccess( int value )
	{
		postEndAccess = (short)value;
	}

	@Published
	public int getSimultaneousQty()
	{
		return simultaneousQty;
	}

	@Published
	public void setSimultaneousQty( int value )
	{
		simultaneousQty = (short)value;
	}

	@Published
	public int getSimultaneousPeriod()
	{
		return simultaneousPeriod;
	}

	@Published
	public void setSimultaneousPeriod( int value )
	{
		simultaneousPeriod = (short)value;
	}

	@Published
	public int getAheadTime()
	{
		return aheadTime;
	}

	@Published
	public void setAheadTime( int value )
	{
		aheadTime = (short)value;
	}

	@Published
	public int getMinTime()
	{
		return minTime;
	}

	@Published
	public void setMinTime( int value )
	{
		minTime = value;
	}

	@Published
	public int getConcurrent()
	{
		return concurrent;
	}

	@Published
	public void setConcurrent( int value )
	{
		concurrent = (short)value;
	}

	@Published
	public int getReminderAhead()
	{
		return reminderAhead;
	}

	@Published
	public void setReminderAhead( int value )
	{
		reminderAhead = value;
	}

	@Published
	public int getConfirmationMessage()
	{
		return confirmationMessage;
	}

	@Published
	public void setConfirmationMessage( int value )
	{
		confirmationMessage = value;
	}

	@Published
	public int getRemindMessage()
	{
		return remindMessage;
	}

	@Published
	public void setRemindMessage( int value )
	{
		remindMessage = value;
	}

	@Published
	public int getCancelMessage()
	{
		return cancelMessage;
	}

	@Published
	public void setCancelMessage( int value )
	{
		cancelMessage = value;
	}

	@Published
	public int getMessageType()
	{
		return messageType;
	}

	@Published
	public void setMessageType( int value )
	{
		messageType = (short)value;
	}

	public int getNodeCounter()
	{
		return nodeCounter;
	}

	public void setNodeCounter( int value )
	{
		nodeCounter = (short) value;
	}

	public void readObject( ByteBuffer b )
	throws IOException
	{
		int cLevel = getClevel();
		super.readObject( b );

		objectNodes = new int[8];
		for(int i=0; i<8; i++)
			objectNodes[i] = b.getInt();

		name = TypeReader.readStr( b , 33 , true );

		// The fields from type to postStartAccess are single unsigned bytes, so they round-trip
		// only in 0 to 255; type is kept so the byte read here is written back.
		type = TypeReader.readUnsignedByte(b);
		aheadTime = TypeReader.readUnsignedByte(b);
		concurrent = TypeReader.readUnsignedByte(b);
		randomAssignment = TypeReader.readBoolean(b);
		nodeCounter = TypeReader.readUnsignedByte(b);
		simultaneousQty = TypeReader.readUnsignedByte(b);
		simultaneousPeriod = TypeReader.readUnsignedByte(b);
		postStartAccess = TypeReader.readUnsignedByte(b);

		// Level 35 or above reads a signed short, level 34 a byte scaled by 5 so that a stored 3
		// gives 15, and lower levels a plain unsigned byte.
		if(cLevel >= 35)
			postEndAccess = b.getShort();
		else if(cLevel == 34)
		{
			// At this level the stored value is in 5 minute units
			postEndAccess = (short)(TypeReader.readUnsignedByte(b) * 5);
		}
		else
			postEndAccess = TypeReader.readUnsignedByte(b);

		identityTypePerson = TypeReader.readBoolean(b);
		minTime = TypeReader.readUnsignedShort(b);
		// The value is serialized 60 times larger, and the division truncates, so a stored 900
		// gives 15 and 125 gives 2.
		reminderAhead = b.getInt() / 60;
		confirmationMessage = b.getInt();
		remindMessage = b.getInt();
		cancelMessage = b.getInt();
		// The byte is read signed, so 0xFF becomes -1.
		messageType=(short)b.get();

		// Below level 35, activeReservationQuantity and displayName are not in the buffer and keep
		// their current values.
		if(cLevel >= 35)
		{
			activeReservationQuantity = TypeReader.readUnsignedByte(b);
			displayName = TypeReader.readBoolean(b);
		}
	}

	public void writeObject( ByteBuffer b )
	{
		int cLevel = getClevel();
		super.writeObject( b );
		// Every entry of objectNodes is written, so the array length decides how many ints go out.
		for(int n : objectNodes)
			b.putInt(n);
		TypeWriter.writeStr( name , b , 33 );
		// Each of these casts keeps only the low 8 bits, so 300 would go out as 44.
		b.put((byte)type);
		b.put((byte)aheadTime);
		b.put((byte)concurrent);
		TypeWriter.writeBoolean(randomAssignment, b);
		b.put((byte)nodeCounter);
		b.put((byte)simultaneousQty);
		b.put((byte)simultaneousPeriod);
		b.put((byte)postStartAccess);

		// The branches mirror readObject; at level 34, 12 goes out as (12+4)/5 = 3 and reads back
		// as 15, while 10 goes out as 2 and reads back as 10.
		if(cLevel >= 35)
			b.putShort(postEndAccess);
		else if(cLevel == 34)
		{
			// At this level the stored value is in 5 minute units, rounded up
			byte postEndAccessByte = (byte)((postEndAccess + 4) / 5 & 0xFF);
			b.put(postEndAccessByte);
		}
		else
			b.put((byte)postEndAccess);

		TypeWriter.writeBoolean(identityTypePerson, b);
		TypeWriter.writeUnsignedShort(minTime, b);
		// The multiplication by 60 matches the division in readObject, so 15 is written as 900.
		b.putInt(reminderAhead * 60);
		b.putInt(confirmationMessage);
		b.putInt(remindMessage);
		b.putInt(cancelMessage);
		b.put((byte)messageType);

		if(cLevel >= 35)
		{
			b.put((byte)activeReservationQuantity);
			TypeWriter.writeBoolean(displayName, b);
		}
	}
}
