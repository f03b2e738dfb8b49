/*
 * Holds one reservation node record: a name, a time schedule id, primary and secondary endpoints,
 * a seven-byte access point bitmap and a fixed set of ReservationMachine records, and moves them
 * to and from a ByteBuffer. init sets defaults and creates the machines, while store, isModified
 * and clone extend the DBRecord versions to cover the schedule, bitmap and machines. readObject
 * and writeObject share one field order, and getClevel() decides whether the secondary endpoint
 * fields are present.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;
import pico.utils.BitHelper;

public class ReservationNode
extends DBRecord
{

	private RecordId	timeSchedule;

	private String		name;

	private byte		endPoint;

	private byte		secondaryEndpoint;

	private byte[]		accessPointBitmap;

	private ReservationMachine[] machines;

	private int secondaryEndpointDelay;

	/**
	 * Constant value for number of reservation machines within a reservation node.
	 */
	public static final int MAX_MACHINES_PER_NODE = 5;

	public ReservationNode( SystemContext c )
	{
		// Type code 14 matches the one ReservationNodeInfo passes for the same kind of record.
		super( c , (short) 14 , -1 );

	}
	public ReservationNode( SystemContext c , ByteBuffer b )
	throws IOException
	{
		super( c , (short) 14 , -1 , b );

	}
	public DBInfoRecord convertToInfoRecord()
	{
		// The info record takes only this record's number and name, and it is stored before being
		// returned.
		ReservationNodeInfo	r = new ReservationNodeInfo( getSystemContext() , getRecordNumber() );
		r.setName( name );
		r.store();
		
		return r;
	}

	public void init()
	{
		super.init();

		name = "Grp0";
		endPoint = - 1;

		secondaryEndpoint = -1;
		// Seven bytes give 56 bits, enough for the endpoint indexes 0 to 49 that setEndpoint can
		// mark.
		accessPointBitmap = new byte[7];
		timeSchedule = new RecordId(getRecordIdDataType());

		machines = new ReservationMachine[MAX_MACHINES_PER_NODE];
		// Each of the MAX_MACHINES_PER_NODE slots gets its own machine, stored and then
		// initialised, so writeObject, store and isModified find no empty slot.
		for( int i=0; i<machines.length; i++ )
		{
			machines[i] = new ReservationMachine(getSystemContext());
			machines[i].store();
			machines[i].init();
		}
	}


	public Object clone()
	{
		ReservationNode obj = (ReservationNode)super.clone();
		// The bitmap, schedule and machine array go through cloneArray and cloneInstance rather
		// than being left as super.clone left them.
		obj.accessPointBitmap = (byte[])cloneArray( accessPointBitmap );
		obj.timeSchedule = (RecordId) timeSchedule.cloneInstance();

		obj.machines = (ReservationMachine[])cloneArray(machines);
		
		return obj;

	}

	public boolean isModified()
	{
		boolean	ismodified = super.isModified();
		if(!ismodified)
		{
			// The bitmap is compared with the same field of the getCopyOfThis snapshot; after
			// that, each machine is asked in turn and the first modified one ends the check with
			// true.
			ReservationNode 	copy = (ReservationNode)getCopyOfThis();

			ismodified = !ArrayHelper.isEqualArray( accessPointBitmap , copy.accessPointBitmap );
		}
		
		if(!ismodified)
		{
			for(ReservationMachine m : machines)
				if(m.isModified())
					return true;
		}
		return ismodified;
	}

	public void store()
	{
		super.store();
		timeSchedule.store();
		
		for(ReservationMachine m : machines)
			m.store();
	}

	@Published
	public String getName()
	{
		return name;
	}

	@Published
	public void setName( String value )
	{
		name = value;
	}

	@Published
	public int getTimeSchedule()
	{
		return timeSchedule.getId();
	}

	@Published
	public void setTimeSchedule( int value )
	{
		timeSchedule.setId( value );
	}

	@Published
	public int getEndpoint()
	{
		// The byte is sign-extended, so the unset value comes back as -1.
		return endPoint;
	}

	@Published
	public void setEndpoint( int value )
	{
		// Preserve safety. Insure that system is not ended up with bad data.
		if( value < 0 )
		{
			// A negative value means no endpoint: it is kept as -1, the value init gives, and no
			// bit is set.
			endPoint = -1;
			return;
		}
		// Values of 50 or more wrap modulo 50, so 57 becomes 7 and bit 7 of accessPointBitmap is
		// set; nothing here clears the bit of an earlier endpoint.
		if( value < 50 )
		{
			endPoint = (byte)value;
		}
		else
		{
			endPoint = (byte)(value % 50 );
		}
		BitHelper.setBitInBitMask( accessPointBitmap , endPoint % 50 );
	}

	@Published
	public int getSecondaryEndpoint()
	{
		return secondaryEndpoint;
	}

	@Published
	public void setSecondaryEndpoint( int value )
	{
		// Only the low 8 bits are kept: 300 is stored as 44, and getSecondaryEndpoint returns
		// values from -128 to 127.
		secondaryEndpoint = (byte)value;
	}
	
	@Published
	public int getSecondaryEndpointDelay()
	{
		return secondaryEndpointDelay;
	}

	@Published
	public void setSecondaryEndpointDelay( int value )
	{
		secondaryEndpointDelay = value;
	}

	@Published
	public byte[]  getAccessPointBitmap()
	{
		return accessPointBitmap;
	}

	@Published
	public void setAccessPointBitmap(  byte[]  value )
	{
		accessPointBitmap = value;
	}

	@Published
	public ReservationMachine[] getMachines()
	{
		return machines;
	}

	@Published
	public void setMachines( ReservationMachine[] value )
	{
		//TODO add constraint that makes sure that array is of MAX_MACHINES_PER_NODE length
		machines = value;
	}

	public void readObject( ByteBuffer b )
	throws IOException
	{
		// After the base record comes the schedule id, the name read with width 33, the endpoint
		// byte, seven bitmap bytes and five machines; below level 35 the secondary endpoint byte
		// and delay are absent and keep their current values.
		int cLevel = getClevel();
		super.readObject( b );

		timeSchedule = new RecordId(getRecordIdDataType(),b);		
		name = TypeReader.readStr( b , 33 , true );
		endPoint = b.get();
		accessPointBitmap = TypeReader.readByteArray(b, 7);

		machines = new ReservationMachine[MAX_MACHINES_PER_NODE];
		for( int i=0; i<machines.length; i++ )
		{
			machines[i] = new ReservationMachine( getSystemContext() , b );
		}
		if(cLevel >= 35)
		{
			secondaryEndpoint = b.get();
			secondaryEndpointDelay = TypeReader.readUnsignedShort(b);
		}
	}

	public void writeObject( ByteBuffer b )
	{
		// Fields go out in exactly the order readObject reads them, and the level test must match
		// too, or every later field shifts.
		int cLevel = getClevel();
		super.writeObject( b );

		timeSchedule.writeObject(b);		
		TypeWriter.writeStr( name , b , 33 );
		b.put( endPoint );
		TypeWriter.writeByteArray(accessPointBitmap, b);
		for( ReservationMachine m : machines )
		{
			m.writeObject( b );
		}
		if(cLevel >= 35)
		{
			b.put( secondaryEndpoint );
			TypeWriter.writeUnsignedShort(secondaryEndpointDelay, b);
		}
	}

	public String print()
	{
		StringBuilder	sb = new StringBuilder();
		// Bytes are shown unsigned through & 0xff, so an unset endpoint of -1 appears as 255; each
		// machine then gets its own line with its relay index.
		sb.append( "timeSchedule : " )
		.append( timeSchedule.getId() )
		.append( ", name : " )
		.append( name )
		.append( ", endPoint : " )
		.append( endPoint&0xff )
		.append( ", secondaryEndPoint : " )
		.append( secondaryEndpoint & 0xff)
		.append( ", secondaryEndPointDelay : " )
		.append( secondaryEndpointDelay )
		.append( ", accessPointBitmap : " )
		.append( Arrays.toString( accessPointBitmap ) )
		.append( ", machines " + machines.length );
		for(int i=0; i < machines.length; i++)
			sb.append("\n machines[" + i + "] index : ").append(machines[i].getRelayIndex());
		return sb.toString();
	}
}
