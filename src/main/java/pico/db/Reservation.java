package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

public class Reservation extends DBRecord
{
	//-------------------------------------------------------------------------

	public Reservation( SystemContext c)
	{
		super( c, (short) 21, -1);
	}

	public Reservation( SystemContext c, ByteBuffer b)
		throws IOException
	{
		super( c, (short) 21, -1, b);
	}

	//-------------------------------------------------------------------------

	@Override
	public void init()
	{
		super.init();

                // localId starts as INVALID_RECORD_ID (-1) until assigned.
                localId = RecordId.INVALID_RECORD_ID;
	}

	//-------------------------------------------------------------------------

	@Override
	public DBInfoRecord convertToInfoRecord()
	{
		// store() is called on the info record before it is returned, using the same context and
		// record number.
		ReservationInfo r = new ReservationInfo( getSystemContext(), getRecordNumber());

		r.store();

		return r;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getIdentity()
	{
		return identity;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setIdentity( int value)
	{
		identity = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public DateTime getStartTime()
	{
		return new DateTime( DateTypeConverter.ACSTimeStampToJavaTimeStamp( startTime));
	}

	//-------------------------------------------------------------------------

	@Published
	public void setStartTime(DateTime value)
	{
		// A null value stores 0. In every setter, bookingTime follows startTime. After readObject
		// the two can differ, because they are read separately.
		if (value == null) {
			startTime = 0;
		} else {
			startTime = DateTypeConverter.JavaTimeStampToACSTimeStamp( value.asMilliSeconds());
		}
		bookingTime = startTime;
	}

	//-------------------------------------------------------------------------

	@Published
	public DateTime getStopTime()
	{
		return new DateTime( DateTypeConverter.ACSTimeStampToJavaTimeStamp( stopTime));
	}

	//-------------------------------------------------------------------------

	@Published
	public void setStopTime(DateTime value)
	{
		// A null value stores 0.
		if (value == null) {
			stopTime = 0;
		} else {
			stopTime = DateTypeConverter.JavaTimeStampToACSTimeStamp( value.asMilliSeconds());
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * Sets the start time field, and the booking time with it.
	 * @param value the value to set, as an ACS time stamp.
	 */
	public void setStartTime(long value)
	{
		startTime = value;
		bookingTime = startTime;
	}

	//-------------------------------------------------------------------------

	/**
	 * Sets the stop time field.
	 * @param value the value to set, as an ACS time stamp.
	 */
	public void setStopTime(long value)
	{
		stopTime = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getStartMinute()
	{
		return startMinute;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setStartMinute(int value)
	{
		// The value is cast to short, so values above 32767 wrap. For example, 40000 becomes
		// -25536. Minutes of a day (0..1439) always fit.
		startMinute = (short) value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getStopMinute()
	{
		return stopMinute;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setStopMinute(int value)
	{
		// This follows the same short truncation as setStartMinute.
		stopMinute = (short) value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getReservationNode()
	{
		return reservationNode;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setReservationNode( int value)
	{
		reservationNode = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getReservationObject()
	{
		return reservationObject;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setReservationObject( int value)
	{
		reservationObject = value;
	}

	//-------------------------------------------------------------------------

	public int getLocalId()
	{
		return localId;
	}

	//-------------------------------------------------------------------------

	public void setLocalId( int value)
	{
		localId = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getGlobalId()
	{
		return globalId;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setGlobalId(int value)
	{
		globalId = value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getIdentityType()
	{
		return identityType;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setIdentityType( int value)
	{
		// Only the low 8 bits are kept, and the getter sign-extends them. For example, 200 reads
		// back as -56.
		identityType = (byte) value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getReservationStatus()
	{
		return reservationStatus;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setReservationStatus(int value)
	{
		// This follows the same byte truncation as setIdentityType, so values 128..255 read back
		// negative.
		reservationStatus = (byte) value;
	}

	//-------------------------------------------------------------------------

	@Published
	public int getMessageStatus()
	{
		return messageStatus;
	}

	//-------------------------------------------------------------------------

	@Published
	public void setMessageStatus(int value)
	{
		// This follows the same byte truncation as setIdentityType.
		messageStatus = (byte) value;
	}

	//-------------------------------------------------------------------------
	// SERIALIZATION
	//-------------------------------------------------------------------------

	@Override
	public void readObject( ByteBuffer b)
		throws java.io.IOException
	{
		super.readObject( b);

		// The layout after the superclass part is 4+4+4+4+2+2+4+4+4+4+1+1+1 = 39 bytes. The order
		// must match writeObject.
		identity = b.getInt();
		// The unsigned ints are read into longs so time stamps at or above 2^31 stay positive.
		bookingTime = TypeReader.readUnsignedInt( b);
		startTime   = TypeReader.readUnsignedInt( b);
		stopTime    = TypeReader.readUnsignedInt( b);
		startMinute = b.getShort();
		stopMinute  = b.getShort();
		reservationNode = b.getInt();
		reservationObject = b.getInt();
		localId = b.getInt();
		globalId = b.getInt();
		identityType = b.get();
		reservationStatus = b.get();
		messageStatus = b.get();
	}

	//-------------------------------------------------------------------------

	@Override
	public void writeObject( ByteBuffer b)
	{
		super.writeObject( b);

		b.putInt( identity);
		TypeWriter.writeUnsignedInt(bookingTime, b);
		TypeWriter.writeUnsignedInt( startTime, b);
		TypeWriter.writeUnsignedInt( stopTime, b);
		b.putShort( startMinute);
		b.putShort( stopMinute);
		b.putInt( reservationNode);
		b.putInt( reservationObject);
		b.putInt( localId);
		b.putInt( globalId);
		b.put(identityType);
		b.put(reservationStatus);
		b.put(messageStatus);
	}

	//-------------------------------------------------------------------------
	// MEMBERS
	//-------------------------------------------------------------------------

	/**
	 * The identity of the reservation, the id of anything that needs a reservation.
	 */
	int identity;

	/**
	 * The time when this reservation was booked, as an ACS time stamp.
	 * It is set together with the start time.
	 */
	private long bookingTime;

	/**
	 * The date and time when this reservation starts, as an ACS time stamp.
	 */
	private long startTime;

	/**
	 * The date and time when this reservation stops, as an ACS time stamp.
	 */
	private long stopTime;

	/**
	 * Holds the number of minutes since midnight when the
	 * reservation starts.
	 */
	private short startMinute;

	/**
	 * Holds the number of minutes since midnight when the
	 * reservation stops.
	 */
	private short stopMinute;

	/**
	 * The node number of the node who created the reservation.
	 */
	private int reservationNode;

	/**
	 * The object the reservation is applied to.
	 */
	private int reservationObject;

	/**
	 * The id of the local record.
	 */
	private int localId;

	/**
	 * The id of the global record.
	 */
	private int globalId;

	/**
	 * These are one byte each on the wire, and each setter truncates its value to 8 bits.
	 */
	private byte identityType;
	private byte reservationStatus;
	private byte messageStatus;

	//-------------------------------------------------------------------------
}
