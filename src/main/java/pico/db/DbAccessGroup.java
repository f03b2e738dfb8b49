package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;
import pico.utils.FlagsHelper;

/**
 * Zutrittgruppe.
 */
public class DbAccessGroup extends DBRecord
{

	/**
	 * Every field below is written by writeObject and read back by readObject in one fixed order,
	 * so adding a field means changing both methods at the same spot.
	 */
	private int				groupCode;
	private String			name;
	private RecordId		timeSchedule;
	private byte[]			tz0Bitmap;
	private byte[]			tz1Bitmap;
	private byte[]			otBitmap;
	private byte[]			relayTz0Bitmap;
	private byte[]			relayTz1Bitmap;
	private byte[]			relayTzotBitmap;
	private byte[]			entryPhoneBitmap;
	private byte[]			reservationBitmap;
	private boolean			incrementEntranceCounter;
	private boolean			updateReentranceTimer;
	private boolean			careTaker;
	private int				alarmRights;
	private boolean			enhancedOpening;
	private boolean			activatesDoorOpener;
	private boolean			spokenMessages;
	private RecordId		organisationUnit;

	public static final int	ALARM_RIGHTS_NONE		= 0;
	public static final int	ALARM_RIGHTS_SWITCH_ON	= 1;
	public static final int	ALARM_RIGHTS_SWITCH_OFF	= 2;
	public static final int	ALARM_RIGHTS_FULL		= 3;

	/**
	 * Konstruktor für eine leere Zutrittgruppe.
	 */
	public DbAccessGroup(SystemContext c)
	{
		// The constructor only passes arguments on; how a new record gets its defaults is handled
		// in DBRecord.
		super(c, (short) 4, -1);
	}

	/**
	 * Konstruktor für das Einlesen einer Zutrittgruppe mittels Serialisierung.
	 * 
	 * @throws IOException
	 */
	public DbAccessGroup(SystemContext c, ByteBuffer serialized) throws IOException
	{
		super(c, (short) 4, -1, serialized);
	}

	/**
	 * Getter for the activates door opener property.
	 */
	@Published
	public boolean getActivatesDoorOpener()
	{
		// Getters of RecordId fields such as getTimeSchedule fail until init or readObject has
		// assigned the RecordId, since only those two methods create it.
		return activatesDoorOpener;
	}

	/**
	 * @return Zutrittsrechte auf Alarmierungseinrichtungen
	 */
	@Published
	public int getAlarmRights()
	{
		return alarmRights;
	}

	/**
	 * Getter for the caretaker property.
	 */
	@Published
	public boolean getCareTaker()
	{
		return careTaker;
	}

	/**
	 * @return Timezone 0 bitmap
	 */
	@Published
	public byte[] getTimeZone0Bitmap()
	{
		return this.tz0Bitmap;
	}

	/**
	 * @return Timezone 1 bitmap
	 */
	@Published
	public byte[] getTimeZone1Bitmap()
	{
		return this.tz1Bitmap;
	}

	/**
	 * @return Other hours bitmap
	 */
	@Published
	public byte[] getOtherTimeBitmap()
	{
		return this.otBitmap;
	}

	/**
	 * @return Organisationseinheit
	 */
	@Published(context = 3)
	public int getOrganisationUnit()
	{
		return this.organisationUnit.getId();
	}

	/**
	 * Getter for the enhanced opening property.
	 */
	@Published
	public boolean getEnhancedOpening()
	{
		return this.enhancedOpening;
	}

	/**
	 * Getter for the entry phone bitmap.
	 */
	@Published
	public byte[] getEntryPhoneBitmap()
	{
		return this.entryPhoneBitmap;
	}

	/**
	 * Getter for the reservation bitmap.
	 */
	@Published(context = 3)
	public byte[] getReservationBitmap()
	{
		return this.reservationBitmap;
	}

	/**
	 * @return Zutrittsgruppen-Code der Gruppe
	 */
	@Published
	public int getGroupCode()
	{
		return this.groupCode;
	}

	/**
	 * Getter for the increment entrance counter property.
	 */
	@Published
	public boolean getIncrementEntranceCounter()
	{
		return this.incrementEntranceCounter;
	}

	/**
	 * Getter for the Access Group name.
	 */
	@Override
	@Published
	public String getName()
	{
		return this.name;
	}

	/**
	 * Getter for spoken messages.
	 */
	@Published
	public boolean getSpokenMessages()
	{
		return this.spokenMessages;
	}

	/**
	 * @return Zeitgruppe
	 */
	@Published
	public int getTimeSchedule()
	{
		return this.timeSchedule.getId();
	}

	/**
	 * @return Relay timezone0 bitmap
	 */
	@Published
	public byte[] getRelayTZ0Bitmap()
	{
		return this.relayTz0Bitmap;
	}

	/**
	 * @return Relay timezone1 bitmap
	 */
	@Published
	public byte[] getRelayTZ1Bitmap()
	{
		return this.relayTz1Bitmap;
	}

	/**
	 * @return Relay other hours bitmap
	 */
	@Published
	public byte[] getRelayTZOtBitmap()
	{
		return this.relayTzotBitmap;
	}

	/**
	 * Getter for the update reentrance timer property.
	 */
	@Published
	public boolean getUpdateReentranceTimer()
	{
		return this.updateReentranceTimer;
	}

	/**
	 * Setter for activates door opener property.
	 * 
	 * @param value
	 */
	@Published
	public void setActivatesDoorOpener(boolean value)
	{
		this.activatesDoorOpener = value;
	}

	/**
	 * @param value
	 *            Zutrittsrechte auf Alarmierungseinrichtungen
	 */
	@Published
	public void setAlarmRights(int value)
	{
		this.alarmRights = value;
	}

	/**
	 * Setter for caretaker property.
	 * 
	 * @param value
	 */
	@Published
	public void setCareTaker(boolean value)
	{
		this.careTaker = value;
	}

	/**
	 * @param value
	 *            Timezone 0 bitmap
	 */
	@Published
	public void setTimeZone0Bitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		// A value of the wrong length is truncated or zero-padded to the metrics size. If the size
		// were 16, a 10-byte value would gain six zero bytes. Keeping the length fixed matters
		// because writeObject writes the array as it is and readObject reads exactly this many
		// bytes. An array of the right length is stored without copying, so later changes by the
		// caller show up here. A null value throws NullPointerException.
		if (value.length != m.DOORCONTROL_BITMAP_BYTE_SIZE)
		{
			this.tz0Bitmap = Arrays.copyOf(value, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		}
		else
			this.tz0Bitmap = value;
	}

	/**
	 * @param value
	 *            Timezone 1 bitmap
	 */
	@Published
	public void setTimeZone1Bitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		if (value.length != m.DOORCONTROL_BITMAP_BYTE_SIZE)
		{
			this.tz1Bitmap = Arrays.copyOf(value, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		}
		else
			this.tz1Bitmap = value;
	}

	/**
	 * @param value
	 *            Other hours bitmap
	 */
	@Published
	public void setOtherTimeBitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		if (value.length != m.DOORCONTROL_BITMAP_BYTE_SIZE)
		{
			this.otBitmap = Arrays.copyOf(value, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		}
		else
			this.otBitmap = value;
	}

	/**
	 * Setter for the enhanced opening property.
	 * 
	 * @param value
	 */
	@Published
	public void setEnhancedOpening(boolean value)
	{
		this.enhancedOpening = value;
	}

	/**
	 * @param value
	 *            Gegensprechvideoanlagen Bitmap (DOORCONTROL_BITMAP_BYTE_SIZE)
	 */
	@Published
	public void setEntryPhoneBitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		if (value.length != m.DOORCONTROL_BITMAP_BYTE_SIZE)
		{
			this.entryPhoneBitmap = Arrays.copyOf(value, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		}
		else
			this.entryPhoneBitmap = value;
	}

	/**
	 * Setter for the reservation bitmap.
	 * 
	 * @param value
	 */
	@Published(context = 3)
	public void setReservationBitmap(byte[] value)
	{
		// A value of another length is truncated or zero-padded to 30 bytes. init and readObject
		// always create this array with 30 bytes.
		if (value != null && value.length != 30)
			this.reservationBitmap = Arrays.copyOf(value, 30);
		else
			this.reservationBitmap = value;
	}

	/**
	 * @param value
	 *            Zutrittsgruppen-Code der Gruppe
	 */
	@Published
	public void setGroupCode(int value)
	{
		this.groupCode = value;
	}

	/**
	 * Setter for the increment entrance counter property.
	 * 
	 * @param value
	 */
	@Published
	public void setIncrementEntranceCounter(boolean value)
	{
		this.incrementEntranceCounter = value;
	}

	@Override
	@Published
	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * @param value
	 *            Organisationseinheit
	 */
	@Published(context = 3)
	public void setOrganisationUnit(int value)
	{
		this.organisationUnit.setId(value);
	}

	/**
	 * Setter for spoken messages.
	 * 
	 * @param value
	 */
	@Published
	public void setSpokenMessages(boolean value)
	{
		this.spokenMessages = value;
	}

	/**
	 * @param value
	 *            Zeitgruppe
	 */
	@Published
	public void setTimeSchedule(int value)
	{
		this.timeSchedule.setId(value);
	}

	/**
	 * @param value
	 *            Relay timezone0 bitmap
	 */
	@Published
	public void setRelayTZ0Bitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		// Relay bitmaps follow the same truncate-or-pad rule, but use RELAY_BITMAP_BYTE_SIZE.
		if (value.length != m.RELAY_BITMAP_BYTE_SIZE)
		{
			this.relayTz0Bitmap = Arrays.copyOf(value, m.RELAY_BITMAP_BYTE_SIZE);
		}
		else
			this.relayTz0Bitmap = value;
	}

	/**
	 * @param value
	 *            Relay timezone1 bitmap
	 */
	@Published
	public void setRelayTZ1Bitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		if (value.length != m.RELAY_BITMAP_BYTE_SIZE)
		{
			this.relayTz1Bitmap = Arrays.copyOf(value, m.RELAY_BITMAP_BYTE_SIZE);
		}
		else
			this.relayTz1Bitmap = value;
	}

	/**
	 * @param value
	 *            Relay other hours bitmap
	 */
	@Published
	public void setRelayTZOtBitmap(byte[] value)
	{
		AccessGroupMetrics m = getMetrics();

		if (value.length != m.RELAY_BITMAP_BYTE_SIZE)
		{
			this.relayTzotBitmap = Arrays.copyOf(value, m.RELAY_BITMAP_BYTE_SIZE);
		}
		else
			this.relayTzotBitmap = value;
	}

	/**
	 * Setter for update reentrance timer property.
	 * 
	 * @param value
	 */
	@Published
	public void setUpdateReentranceTimer(boolean value)
	{
		this.updateReentranceTimer = value;
	}

	@Override
	public Object clone()
	{
		// Each array and RecordId field is replaced with its own copy, so changes to the clone do
		// not reach this record.
		DbAccessGroup obj = (DbAccessGroup) super.clone();

		obj.tz0Bitmap = (byte[]) cloneArray(this.tz0Bitmap);
		obj.tz1Bitmap = (byte[]) cloneArray(this.tz1Bitmap);
		obj.otBitmap = (byte[]) cloneArray(this.otBitmap);
		obj.relayTz0Bitmap = (byte[]) cloneArray(this.relayTz0Bitmap);
		obj.relayTz1Bitmap = (byte[]) cloneArray(this.relayTz1Bitmap);
		obj.relayTzotBitmap = (byte[]) cloneArray(this.relayTzotBitmap);
		obj.entryPhoneBitmap = (byte[]) cloneArray(this.entryPhoneBitmap);
		obj.reservationBitmap = (byte[]) cloneArray(this.reservationBitmap);
		obj.timeSchedule = (RecordId) this.timeSchedule.cloneInstance();
		obj.organisationUnit = (RecordId) this.organisationUnit.cloneInstance();

		return obj;
	}

	/**
	 * Determines whether the access group uses relays or not.
	 * 
	 * @return <code> true </code> if the access group use relays.
	 */
	private boolean usesRelays()
	{
		// A single zero array serves all three comparisons because every relay bitmap has the
		// RELAY_BITMAP_BYTE_SIZE length. Arrays.equals returns false when lengths differ, so a
		// bitmap of another length counts as using relays.
		byte[] zeros = new byte[this.relayTz0Bitmap.length];

		if (Arrays.equals(this.relayTz0Bitmap, zeros) &&
				Arrays.equals(this.relayTz1Bitmap, zeros) &&
				Arrays.equals(this.relayTzotBitmap, zeros))
		{
			return false;
		}
		else
			return true;
	}

	@Override
	public DBInfoRecord convertToInfoRecord()
	{
		// The info record keeps only the name, the group code and the relay flag.
		AccessGroupInfo g = new AccessGroupInfo(getSystemContext(), getRecordNumber());

		g.setName(getName());
		g.setGroupCode(getGroupCode());

		// The method starts from the info record's existing flags and only ever sets flag 3, never
		// clears it.
		int flags = g.getFlags();

		// flag 3: the group uses relays
		if (usesRelays())
			flags = FlagsHelper.setFlag(flags, 3);

		g.setFlags((short) flags);
		// The info record is stored before it is returned, so the caller receives it in its stored
		// state.
		g.store();

		return g;
	}

	/**
	 * Getter for metrics object.
	 * 
	 * @return An {@code AccessGroupMetrics} instance.
	 */
	public AccessGroupMetrics getMetrics()
	{
		// The metrics depend on the system context, so the bitmap sizes can differ between
		// systems.
		return AccessGroupMetrics.getMetrics(getSystemContext());
	}

	@Override
	public void init()
	{
		// 0xFFFF (65535) is the largest value that writeUnsignedShort can hold.
		this.groupCode = 0xFFFF;

		this.name = "";

		this.organisationUnit = new RecordId(getRecordIdDataType());
		this.timeSchedule = new RecordId(getRecordIdDataType());

		AccessGroupMetrics m = getMetrics();

		this.tz0Bitmap = new byte[m.DOORCONTROL_BITMAP_BYTE_SIZE];
		this.tz1Bitmap = new byte[m.DOORCONTROL_BITMAP_BYTE_SIZE];
		this.otBitmap = new byte[m.DOORCONTROL_BITMAP_BYTE_SIZE];

		this.relayTz0Bitmap = new byte[m.RELAY_BITMAP_BYTE_SIZE];
		this.relayTz1Bitmap = new byte[m.RELAY_BITMAP_BYTE_SIZE];
		this.relayTzotBitmap = new byte[m.RELAY_BITMAP_BYTE_SIZE];

		this.incrementEntranceCounter = false;
		this.updateReentranceTimer = false;
		this.careTaker = false;

		this.alarmRights = ALARM_RIGHTS_NONE;

		this.enhancedOpening = false;
		this.activatesDoorOpener = false;

		// This is the only flag whose default is true.
		this.spokenMessages = true;

		this.entryPhoneBitmap = new byte[m.DOORCONTROL_BITMAP_BYTE_SIZE];

		// the reservation bitmap has a fixed size of 30 bytes
		this.reservationBitmap = new byte[30];
	}

	@Override
	public boolean isModified()
	{
		boolean result = super.isModified();

		if (!result)
		{
			// The bitmaps are compared element by element with the stored copy. The check stops at
			// the first array that differs.
			DbAccessGroup copy = (DbAccessGroup) getCopyOfThis();

			result =
					!ArrayHelper.isEqualArray(this.tz0Bitmap, copy.tz0Bitmap) ||
							!ArrayHelper.isEqualArray(this.tz1Bitmap, copy.tz1Bitmap) ||
							!ArrayHelper.isEqualArray(this.otBitmap, copy.otBitmap) ||
							!ArrayHelper.isEqualArray(this.relayTz0Bitmap, copy.relayTz0Bitmap) ||
							!ArrayHelper.isEqualArray(this.relayTz1Bitmap, copy.relayTz1Bitmap) ||
							!ArrayHelper.isEqualArray(this.relayTzotBitmap, copy.relayTzotBitmap) ||
							!ArrayHelper.isEqualArray(this.entryPhoneBitmap, copy.entryPhoneBitmap) ||
							!ArrayHelper.isEqualArray(this.reservationBitmap, copy.reservationBitmap);
		}

		return result;
	}

	@Override
	public void store()
	{
		// The RecordId fields are stored after the base record, so every part is stored by the
		// time store returns.
		super.store();

		this.organisationUnit.store();
		this.timeSchedule.store();

	}

	@Override
	public String toString()
	{
		return this.name;
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		// The fields must be read in exactly the order writeObject writes them, including the same
		// isFactor100 and controller-level conditions. Otherwise every later field is read from
		// the wrong offset.
		super.readObject(b);

		AccessGroupMetrics m = getMetrics();

		// Gruppen-Code + Zeitgruppe
		this.groupCode = TypeReader.readUnsignedShort(b);
		this.timeSchedule = new RecordId(getRecordIdDataType(), b);

		// Organisationseinheit + Gruppenname
		if (isFactor100())
			this.organisationUnit = new RecordId(getRecordIdDataType(), b);
		else
			this.organisationUnit = new RecordId(getRecordIdDataType());

		// The name occupies a fixed 33-byte field. The same length is used in writeObject.
		this.name = TypeReader.readStr(b, 33, true);

		// Bitmaps
		this.tz0Bitmap = TypeReader.readByteArray(b, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		this.tz1Bitmap = TypeReader.readByteArray(b, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		this.otBitmap = TypeReader.readByteArray(b, m.DOORCONTROL_BITMAP_BYTE_SIZE);
		this.relayTz0Bitmap = TypeReader.readByteArray(b, m.RELAY_BITMAP_BYTE_SIZE);
		this.relayTz1Bitmap = TypeReader.readByteArray(b, m.RELAY_BITMAP_BYTE_SIZE);
		this.relayTzotBitmap = TypeReader.readByteArray(b, m.RELAY_BITMAP_BYTE_SIZE);

		// Gruppeneigenschaften
		this.incrementEntranceCounter = TypeReader.readBoolean(b);
		this.updateReentranceTimer = TypeReader.readBoolean(b);
		this.careTaker = TypeReader.readBoolean(b);
		// This is read as a signed byte. The values 0 to 3 of the ALARM_RIGHTS constants come back
		// unchanged.
		this.alarmRights = b.get();
		this.enhancedOpening = TypeReader.readBoolean(b);
		this.activatesDoorOpener = TypeReader.readBoolean(b);
		this.spokenMessages = TypeReader.readBoolean(b);

		this.entryPhoneBitmap = TypeReader.readByteArray(b, m.DOORCONTROL_BITMAP_BYTE_SIZE);

		// the reservation bitmap is only serialized from controller level 32 on
		if (isFactor100() && getClevel() >= 32)
			this.reservationBitmap = TypeReader.readByteArray(b, 30);
		else
			this.reservationBitmap = new byte[30];
	}

	@Override
	public void writeObject(ByteBuffer b)
	{
		super.writeObject(b);

		// Gruppen-Code + Zeitgruppe
		TypeWriter.writeUnsignedShort(this.groupCode, b);
		// Without isFactor100 no organisation unit is written, and readObject then creates a fresh
		// RecordId.
		this.timeSchedule.writeObject(b);

		// Organisationseinheit + Gruppenname
		if (isFactor100())
			this.organisationUnit.writeObject(b);

		TypeWriter.writeStr(this.name, b, 33);

		// Bitmaps
		TypeWriter.writeByteArray(this.tz0Bitmap, b);
		TypeWriter.writeByteArray(this.tz1Bitmap, b);
		TypeWriter.writeByteArray(this.otBitmap, b);

		TypeWriter.writeByteArray(this.relayTz0Bitmap, b);
		TypeWriter.writeByteArray(this.relayTz1Bitmap, b);
		TypeWriter.writeByteArray(this.relayTzotBitmap, b);

		// Gruppeneigenschaften
		TypeWriter.writeBoolean(this.incrementEntranceCounter, b);
		TypeWriter.writeBoolean(this.updateReentranceTimer, b);
		TypeWriter.writeBoolean(this.careTaker, b);
		// Only the low 8 bits are kept. For example, 3 stays 3, while 256 would be written as 0.
		b.put((byte) this.alarmRights);
		TypeWriter.writeBoolean(this.enhancedOpening, b);
		TypeWriter.writeBoolean(this.activatesDoorOpener, b);
		TypeWriter.writeBoolean(this.spokenMessages, b);

		TypeWriter.writeByteArray(this.entryPhoneBitmap, b);

		// the reservation bitmap is only serialized from controller level 32 on
		if (isFactor100() && getClevel() >= 32)
			TypeWriter.writeByteArray(this.reservationBitmap, b);
	}
}
