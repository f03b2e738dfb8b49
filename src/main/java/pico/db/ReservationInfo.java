package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

public class ReservationInfo extends DBInfoRecord
{
	//-------------------------------------------------------------------------

	public ReservationInfo( SystemContext c, int recnbr)
	{
		super( c, (short) 21, recnbr);
	}

	public ReservationInfo( SystemContext c,
		int reservationobject,
		int reservationnode,
		int id,
		long starttime,
		long stoptime)
	{
		// This record is not tied to a stored record, so its record number is INVALID_RECORD_ID.
		super( c, (short) 21, RecordId.INVALID_RECORD_ID);

		reservationObject = reservationobject;
		identity    = id;
		startTime   = starttime;
		stopTime    = stoptime;
		// This constructor always sets identityType to 1. reservationStatus keeps its default of
		// 0.
		identityType = 1;
		reservationNode = reservationnode;
	}

	public ReservationInfo( SystemContext c, ByteBuffer serialized)
		throws IOException
	{
		super( c, (short) 21, serialized);
	}

	//-------------------------------------------------------------------------

	public int getReservationObject()
	{
		return reservationObject;
	}

	//-------------------------------------------------------------------------

	public int getIdentity()
	{
		return identity;
	}

	//-------------------------------------------------------------------------

	public int getIdentityType()
	{
		return identityType;
	}

	//-------------------------------------------------------------------------

	public DateTime getStartDateTime()
	{
		return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(startTime));
	}

	//-------------------------------------------------------------------------

	public DateTime getStopDateTime()
	{
		return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(stopTime));
	}

	//-------------------------------------------------------------------------

	/**
	 * Returns the start time field.
	 * 
	 * @return the start time, as an ACS time stamp
	 */
	public long getStartTime()
	{
		return startTime;
	}

	//-------------------------------------------------------------------------

	/**
	 * Returns the stop time field.
	 * 
	 * @return the stop time, as an ACS time stamp
	 */
	public long getStopTime()
	{
		return stopTime;
	}

	//-------------------------------------------------------------------------

	public int getReservationNode()
	{
		return reservationNode;
	}

	//-------------------------------------------------------------------------

	public int getReservationStatus()
	{
		return reservationStatus;
	}

	//-------------------------------------------------------------------------
	// SERIALIZATION
	//-------------------------------------------------------------------------

	@Override
	public void readObject( ByteBuffer b)
		throws IOException
	{
		super.readObject( b);

		// For an invalid record nothing more is consumed, and all reservation fields keep their
		// defaults of 0.
		if( isValid())
		{
			// This byte is consumed for every valid record, before the clevel check, so the
			// details below start one byte later.
			b.get();	// skipped byte

			int clevel = getClevel();
			boolean isfactor100 = isFactor100();

			// the reservation details are only present from clevel 35 with factor 100
			if( clevel >= 35 && isfactor100)
			{
				// The detail layout is 4+4+4+4+1+1+4 = 22 bytes. Its field order differs from the
				// Reservation record's layout.
				startTime = TypeReader.readUnsignedInt( b);
				stopTime  = TypeReader.readUnsignedInt( b);
				identity  = b.getInt();
				reservationObject = b.getInt();
				identityType = b.get();
				reservationStatus = b.get();
				reservationNode = b.getInt();
			}
		}
	}

	//-------------------------------------------------------------------------

        @Override
	public void writeObject( ByteBuffer b)
	{
		super.writeObject( b);
	}

	//-------------------------------------------------------------------------
	// MEMBERS
	//-------------------------------------------------------------------------

	/**
	 * The date and time when this reservation starts, as an ACS time stamp.
	 */
	long startTime;

	/**
	 * The date and time when this reservation stops, as an ACS time stamp.
	 */
	long stopTime;

	/**
	 * The identity of the reservation, the id of anything that needs a reservation.
	 */
	int identity;

	/**
	 * The object the reservation is applied to.
	 */
	int reservationObject;

	/**
	 * The type of the identity.
	 */
	byte identityType;

    /**
     * The status of the reservation.
     */ 
    byte reservationStatus;

	/**
	 * The node number of the node who created the reservation.
	 */
	int reservationNode;

	//-------------------------------------------------------------------------
}
