/*
 * Holds one zone's configuration as a database record and converts it to and from a byte buffer
 * whose layout depends on the record's CLEVEL and on isFactor100(). init() fills every field with
 * defaults, partly taken from ZoneMetrics. readObject() and writeObject() must visit fields in
 * exactly the same order and make the same branch choices, because nothing in the stream marks
 * where a field starts. The three RecordId fields are separate objects that clone() duplicates and
 * store() persists after the zone itself. Getters and setters expose those references as plain int
 * ids.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class Zone extends DBRecord
{

	//
	// CLEVEL specific serialization boundaries
	//

	private static final int C_LEVEL_32 = 32;	// IMPACT: manualAlarmAWT added

	/**
	 * These levels are compared with getClevel() in both readObject and writeObject; 33 is matched
	 * exactly while 34 is a lower bound, so a record at level 35 uses the level-34 layout and
	 * anything below 33 carries no extension fields.
	 */
	private static final int C_LEVEL_33 = 33;	// IMPACT: softAPB added
												//         clearZonePersons added
												//         rollcallCount added
												//         rollcallMax added
	
	private static final int C_LEVEL_34 = 34;	// IMPACT: apbClearanceTime added
												//		   clearZonePersonsForgive added
												//         softApbBlocking added

	//
	// data
	//
	
	private int alarmAWT;
	/**
	 * The three RecordId fields are null until init() or readObject() creates them; until then
	 * their id getters, setters, clone() and store() throw NullPointerException.
	 */
	private RecordId zoneMasterController;
	private int asfTimeout;
	private RecordId timeSchedule;
	private boolean asfEnabled;
	private boolean asfInputNormallyClosed;
	private boolean alarmLedIndicatorLocal;
	private boolean keepAlarmSecurityLevelOnASFFail;
	private String name;
	private int securityLevelForActivation;
	private int securityLevelForDeactivation;
	private boolean alarmActivated;
	private int ledTimeOn;
	private int ledTimeOff;
	private int ledInputTimeout;
	private int honkTimeOn;
	private int honkTimeOff;
	private boolean isAlarmZone;
	private boolean isAPBZone;
	private boolean isInterlockZone;
	private boolean isEntranceLimitationZone;
	private boolean isReentranceLimitationZone;
	private boolean isReservationZone;
	private boolean isRollcallZone;
	private boolean alarmSystemPulseControlled;
	private int alarmSystemPulseTime;
	private int redLedTimeoutTime;
	/**
	 * Serialized only when isFactor100() is true, and then it comes first, before alarmAWT;
	 * otherwise readObject replaces it with a fresh empty RecordId.
	 */
	private RecordId organisationUnit;			// FACTOR100 ONLY !!!!

	// added CLEVEL 32:
	private int manualAlarmAWT;

	// added CLEVEL 33:
	private int rollcallCount;
	/**
	 * The rollcall pair is read and written only in the Factor 100 branch at level 33 or higher;
	 * the other branch leaves both values untouched.
	 */
	private int rollcallMax;
	
	// added CLEVEL 33 / 34:
	private int apbClearanceTime;
	/**
	 * Stored as a signed byte, so values outside -128..127 wrap when set, for example 200 becomes
	 * -56.
	 */
	private byte clearZonePersons;
	private boolean clearZonePersonsForgive;
	private boolean softApb;
	private boolean softApbBlocking;
	
	//
	// domain
	//
	
	private int domainId = -1;

	//
	// constructors
	//
	
	public Zone(SystemContext c)
	{
		// Both constructors pass the same type code 5 that ZoneInfo uses.
		super(c, (short)5, -1);
	}
	
	public Zone(SystemContext c, ByteBuffer b) throws IOException
	{
		super(c, (short)5, -1, b);
	}

	//
	// getter / setter methods
	//
	
	@Published
	public boolean getAlarmActivated()
	{
		return alarmActivated;
	}

	@Published
	public int getAlarmAWT()
	{
		return alarmAWT;
	}
	
	@Published
	public int getManualAlarmAWT()
	{
		return manualAlarmAWT;
	}
	
	@Published
	public boolean getAlarmLedIndicatorLocal()
	{
		return alarmLedIndicatorLocal;
	}

	@Published
	public int getAlarmSystemPulseTime()
	{
		return alarmSystemPulseTime;
	}

	@Published
	public boolean getAsfEnabled()
	{
		return asfEnabled;
	}

	@Published
	public boolean getAsfInputNormallyClosed()
	{
		return asfInputNormallyClosed;
	}

	@Published
	public int getAsfTimeout()
	{
		return asfTimeout;
	}

	@Published
	public int getHonkTimeOff()
	{
		return honkTimeOff;
	}

	@Published
	public int getHonkTimeOn()
	{
		return honkTimeOn;
	}

	@Published
	public boolean getIsAPBZone()
	{
		return isAPBZone;
	}

	@Published
	public boolean getIsAlarmZone()
	{
		return isAlarmZone;
	}

	@Published
	public boolean getIsEntranceLimitationZone()
	{
		return isEntranceLimitationZone;
	}

	@Published
	public boolean getIsInterlockZone()
	{
		return isInterlockZone;
	}

	@Published
	public boolean getIsReentranceLimitationZone()
	{
		return isReentranceLimitationZone;
	}

	@Published
	public boolean getIsReservationZone()
	{
		return isReservationZone;
	}
	
	@Published
	public boolean getIsRollcallZone()
	{
		return isRollcallZone;
	}

	@Published
	public boolean getIsPulseControlled()
	{
		return alarmSystemPulseControlled;
	}

	@Published
	public boolean getKeepAlarmSecurityLevelOnASFFail()
	{
		return keepAlarmSecurityLevelOnASFFail;
	}

	@Published
	public int getLedInputTimeout()
	{
		return ledInputTimeout;
	}

	@Published
	public int getLedTimeOff()
	{
		return ledTimeOff;
	}

	@Published
	public int getLedTimeOn()
	{
		return ledTimeOn;
	}

	@Override
	@Published
	public String getName()
	{
		return name;
	}

	@Published
	public int getSecurityLevelForActivation()
	{
		return securityLevelForActivation;
	}

	@Published
	public int getSecurityLevelForDeactivation()
	{
		return securityLevelForDeactivation;
	}

	@Published
	public int getRedLedTimeoutTime()
	{
		return redLedTimeoutTime;
	}

	@Published
	public int getTimeSchedule()
	{
		// Returns only the id inside the RecordId, not the object, so callers cannot replace the
		// reference.
		return timeSchedule.getId();
	}

	@Published
	public int getZoneMasterController()
	{
		return zoneMasterController.getId();
	}

	@Published
	public void setAlarmActivated(boolean value)
	{
		alarmActivated = value;
	}

	@Published
	public void setAlarmAWT(int value)
	{
		alarmAWT = value;
	}
	
	@Published
	public void setManualAlarmAWT(int value)
	{
		manualAlarmAWT = value;
	}

	@Published
	public void setAlarmLedIndicatorLocal(boolean value)
	{
		alarmLedIndicatorLocal = value;
	}

	@Published
	public void setAlarmSystemPulseTime(int value)
	{
		alarmSystemPulseTime = value;
	}

	@Published
	public void setAsfEnabled(boolean value)
	{
		asfEnabled = value;
	}

	@Published
	public void setAsfInputNormallyClosed(boolean value)
	{
		asfInputNormallyClosed = value;
	}

	@Published
	public void setAsfTimeout(int value)
	{
		asfTimeout = value;
	}

	@Published
	public void setHonkTimeOff(int value)
	{
		honkTimeOff = value;
	}

	@Published
	public void setHonkTimeOn(int value)
	{
		honkTimeOn = value;
	}

	@Published
	public void setIsAPBZone(boolean value)
	{
		isAPBZone = value;
	}

	@Published
	public void setIsAlarmZone(boolean value)
	{
		isAlarmZone = value;
	}

	@Published
	public void setIsEntranceLimitationZone(boolean value)
	{
		isEntranceLimitationZone = value;
	}

	@Published
	public void setIsInterlockZone(boolean value)
	{
		isInterlockZone = value;
	}

	@Published
	public void setIsReentranceLimitationZone(boolean value)
	{
		isReentranceLimitationZone = value;
	}

	@Published
	public void setIsReservationZone(boolean value)
	{
		isReservationZone = value;
	}
	
	@Published
	public void setIsRollcallZone(boolean value)
	{
		isRollcallZone = value;
	}

	@Published
	public void setIsPulseControlled(boolean value)
	{
		alarmSystemPulseControlled = value;
	}

	@Published
	public void setKeepAlarmSecurityLevelOnASFFail(boolean value)
	{
		keepAlarmSecurityLevelOnASFFail = value;
	}

	@Published
	public void setLedInputTimeout(int value)
	{
		ledInputTimeout = value;
	}

	@Published
	public void setLedTimeOff(int value)
	{
		ledTimeOff = value;
	}

	@Published
	public void setLedTimeOn(int value)
	{
		ledTimeOn = value;
	}

	@Override
	@Published
	public void setName(String value)
	{
		name = value;
	}

	@Published
	public void setSecurityLevelForActivation(int value)
	{
		securityLevelForActivation = value;
	}

	@Published
	public void setSecurityLevelForDeactivation(int value)
	{
		securityLevelForDeactivation = value;
	}

	@Published
	public void setRedLedTimeoutTime(int value)
	{
		redLedTimeoutTime = value;
	}

	@Published
	public void setTimeSchedule(int value)
	{
		// Changes the id of the existing RecordId in place, which is why clone() must give the
		// copy its own RecordId objects.
		timeSchedule.setId(value);
	}

	@Published
	public void setZoneMasterController(int value)
	{
		zoneMasterController.setId(value);
	}
	
	//
	// added CLEVEL increment 33
	//
	
	@Published(context = 3)
	public int getRollCallMax()
	{
		return rollcallMax;
	}
	
	@Published(context = 3)
	public void setRollCallMax(int value)
	{
		rollcallMax = value;
	}
	
	@Published(context = 3)
	public int getRollCallCount()
	{
		return rollcallCount;
	}

	@Published(context = 3)
	public void setRollCallCount(int value)
	{
		rollcallCount = value;
	}
	
	//
	// added CLEVEL increment 33 / 34
	//
	
	@Published
	public int getApbClearanceTime()
	{
		return apbClearanceTime;
	}
	
	@Published
	public void setApbClearanceTime(int value)
	{
		apbClearanceTime = value;
	}
	
	@Published
	public int getClearZonePersons()
	{
		return clearZonePersons;
	}
	
	@Published
	public void setClearZonePersons(int value)
	{
		// The int is narrowed to a byte, for example 300 is stored as 44, and the getter then
		// returns 44.
		clearZonePersons = (byte)value;
	}
	
	@Published
	public boolean getSoftApb()
	{
		return softApb;
	}
	
	@Published
	public void setSoftApb(boolean value)
	{
		softApb = value;
	}
	
	@Published
	public boolean getClearZonePersonsForgive()
	{
		return clearZonePersonsForgive;
	}
	
	@Published
	public void setClearZonePersonsForgive(boolean value)
	{
		clearZonePersonsForgive = value;
	}
	
	@Published
	public boolean getSoftApbBlocking()
	{
		return softApbBlocking;
	}
	
	@Published
	public void setSoftApbBlocking(boolean value)
	{
		softApbBlocking = value;
	}
	
	//
	// cloning
	//
	
	@Override
	public Object clone()
	{
		// super.clone() copies the field values, so the copy would share the same RecordId
		// objects; each is replaced with its own copy so that setting an id on one zone does not
		// change the other.
		Zone obj = (Zone)super.clone();
		obj.timeSchedule = (RecordId)timeSchedule.cloneInstance();
		obj.zoneMasterController = (RecordId)zoneMasterController.cloneInstance();
		obj.organisationUnit = (RecordId)organisationUnit.cloneInstance();
		return obj;
	}
	
	//
	// info record factory method

	@Override
	public DBInfoRecord convertToInfoRecord()
	{
		// The info record reuses this zone's record number and carries only the name; it is stored
		// before being returned.
		ZoneInfo r = new ZoneInfo(getSystemContext(), getRecordNumber());
		r.setName(getName());
		r.store();
		return r;
	}

	
	//
	// metrics

	public ZoneMetrics getMetrics()
	{
		// Looks up the shared ZoneMetrics for this record's system context rather than creating a
		// new one.
		return ZoneMetrics.getMetrics(getSystemContext());
	}
	
	@Published(context = 3)
	public int getOrganisationUnit()
	{
		return organisationUnit.getId();
	}

	@Override
	public void init()
	{
		// The base class is initialised first, then every zone field is reset, including fields
		// that only some CLEVELs serialize, so a later readObject at a lower level leaves them at
		// these values.
		super.init();
		
		ZoneMetrics m = getMetrics();
		
		// Default of 1 * 60 = 60.
		alarmAWT = 1 * 60;
		manualAlarmAWT = 10;	
		// Each RecordId is created empty with the record's id data type; its id is set later by
		// readObject or a setter.
		zoneMasterController = new RecordId(getRecordIdDataType());
		asfTimeout = m.DEFAULT_ASF_TIMEOUT_SEC;
		timeSchedule = new RecordId(getRecordIdDataType());
		asfEnabled = false;
		asfInputNormallyClosed = true;
		alarmLedIndicatorLocal = false;
		keepAlarmSecurityLevelOnASFFail = true;
		name = "";
		// Both levels start at 11.
		securityLevelForActivation = 11;
		securityLevelForDeactivation = 11;
		alarmActivated = false;
		ledTimeOn = 0;
		ledTimeOff = 0;
		ledInputTimeout = m.DEFAULT_LED_INPUT_TIMEOUT_10SEC;
		honkTimeOn = m.DEFAULT_HONK_TIME_ON_10SEC;
		honkTimeOff = m.DEFAULT_HONK_TIME_OFF_SEC;
		isAlarmZone = false;
		isAPBZone = false;
		isInterlockZone = false;
		isEntranceLimitationZone = false;
		isReentranceLimitationZone = false;
		isReservationZone = false;
		isRollcallZone = false;
		alarmSystemPulseControlled = m.DEFAULT_ALARMSYSTEM_PULSE_CONTROLLED;
		alarmSystemPulseTime = m.DEFAULT_ALARMSYSTEM_PULSE_LEN;
		redLedTimeoutTime = m.DEFAULT_RED_LED_TIMEOUT_TIME;
		// Created even when isFactor100() is false, so getOrganisationUnit and clone() work for
		// every zone after init().
		organisationUnit = new RecordId(getRecordIdDataType());
		apbClearanceTime = m.DEFAULT_APB_CLEARANCE_TIME;
		clearZonePersons = m.CLEAR_ZONE_PERSONS;
		clearZonePersonsForgive = m.CLEAR_ZONE_PERSONS_FORGIVE;
		softApb = m.SOFT_APB;
		softApbBlocking = m.SOFT_APB_BLOCKING;
	}

	@Published(context = 3)
	public void setOrganisationUnit(int value)
	{
		organisationUnit.setId(value);
	}
	
	//
	// domain support
	//
	
	public int getSuggestedDomainId()
	{
		// Zone's own readObject and writeObject do not carry this value; it is -1 until setDomain
		// is called.
		return domainId;
	}
	
	public void setDomain(int domain)
	{
		domainId = domain;
	}
	
	//
	// store logic
	//
	
	@Override
	public void store()
	{
		// The zone is stored first, then each referenced RecordId in turn.
		super.store();
		timeSchedule.store();
		zoneMasterController.store();
		organisationUnit.store();
	}
	
	//
	// read object!
	//
	
	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		// The base class consumes its part of the buffer first, so the zone fields start at the
		// buffer's position after it.
		super.readObject(b);
		
		// save some internal state on local stack
		int clevel = getClevel();
		// Both values steer every later branch; writeObject recomputes them the same way and must
		// reach the same choices, or the layouts drift apart.
		boolean isf100 = isFactor100();
		
		//
		// factor100 stuff first, always
		//

		if ( isf100 )
			organisationUnit = new RecordId(getRecordIdDataType(), b);
		else
			organisationUnit = new RecordId(getRecordIdDataType());

		// Two bytes read as unsigned, giving a range of 0..65535; manualAlarmAWT follows only from
		// level 32 on and is otherwise left unchanged.
		alarmAWT = TypeReader.readUnsignedShort(b);
		if ( clevel >= C_LEVEL_32 )
			manualAlarmAWT = TypeReader.readUnsignedShort(b);
		zoneMasterController = new RecordId(getRecordIdDataType(), b);
		asfTimeout = TypeReader.readUnsignedShort(b);
		timeSchedule = new RecordId(getRecordIdDataType(), b);
		asfEnabled = TypeReader.readBoolean(b);
		asfInputNormallyClosed = TypeReader.readBoolean(b);
		alarmLedIndicatorLocal = TypeReader.readBoolean(b);
		keepAlarmSecurityLevelOnASFFail = TypeReader.readBoolean(b);
		// The name occupies a 33-byte field, matching the length passed to writeStr in
		// writeObject.
		name = TypeReader.readStr(b, 33, true);
		
		// get() returns a signed byte, so these single-byte fields read back as -128..127, for
		// example a stored 200 reads as -56.
		securityLevelForActivation = b.get();
		securityLevelForDeactivation = b.get();
		alarmActivated = TypeReader.readBoolean(b);
		ledTimeOn = b.get();
		ledTimeOff = b.get();
		ledInputTimeout = b.get();
		honkTimeOn = b.get();
		honkTimeOff = b.get();
		isAlarmZone = TypeReader.readBoolean(b);
		isAPBZone = TypeReader.readBoolean(b);
		isInterlockZone = TypeReader.readBoolean(b);
		isEntranceLimitationZone = TypeReader.readBoolean(b);
		isReentranceLimitationZone = TypeReader.readBoolean(b);
		isReservationZone = TypeReader.readBoolean(b);
		isRollcallZone = TypeReader.readBoolean(b);
		alarmSystemPulseControlled = TypeReader.readBoolean(b);
		// Read unsigned, unlike its neighbours, so this field reads back as 0..255.
		alarmSystemPulseTime = TypeReader.readUnsignedByte(b); 
		redLedTimeoutTime = b.get();
		
		// The two branches read the same extension fields in different orders, and only the Factor
		// 100 branch has the rollcall counters; below level 33 neither branch reads anything.
		if ( isf100 )
		{
			// Factor 100
			// =================================================================
			
			// once common extensions
			if ( clevel == C_LEVEL_33 )
			{
				// added in CLEVEL increment 33

				rollcallCount = TypeReader.readUnsignedShort(b);
				rollcallMax = TypeReader.readUnsignedShort(b);
				// At level 33 the order is rollcallCount, rollcallMax, clearZonePersons, softApb;
				// at level 34 apbClearanceTime comes after rollcallMax and the two new booleans
				// surround softApb.
				clearZonePersons = b.get();
				softApb = TypeReader.readBoolean(b);
			}
			else if ( clevel >= C_LEVEL_34 )
			{
				// added in CLEVEL increment 34

				rollcallCount = TypeReader.readUnsignedShort(b);
				rollcallMax = TypeReader.readUnsignedShort(b);
				apbClearanceTime = TypeReader.readUnsignedShort(b);
				clearZonePersons = b.get();
				clearZonePersonsForgive = TypeReader.readBoolean(b);
				softApb = TypeReader.readBoolean(b);
				softApbBlocking = TypeReader.readBoolean(b);
			}
		}
		else
		{
			// F20
			// =================================================================

			// once common extensions
			if ( clevel == C_LEVEL_33 )
			{
				// At level 33 softApb comes before clearZonePersons, the reverse of the Factor 100
				// order.
				softApb = TypeReader.readBoolean(b);
				clearZonePersons = b.get();
			}
			else if ( clevel >= C_LEVEL_34 )
			{
				softApb = TypeReader.readBoolean(b);
				softApbBlocking = TypeReader.readBoolean(b);
				// Level 34 puts both APB booleans first, then apbClearanceTime, clearZonePersons
				// and clearZonePersonsForgive.
				apbClearanceTime = TypeReader.readUnsignedShort(b);
				clearZonePersons = b.get();
				clearZonePersonsForgive = TypeReader.readBoolean(b);
			}
		}
		
	}
	
	//
	// write object
	//
	
	@Override
	public void writeObject(ByteBuffer b)
	{
		// Mirrors readObject field for field; any field added here needs the same position and
		// CLEVEL condition in readObject.
		super.writeObject(b);
		
		boolean isf100 = isFactor100();
		
		// organisationUnit is written before clevel is looked up because it does not depend on the
		// level.
		if ( isf100 )
			organisationUnit.writeObject(b);
		
		int clevel = getClevel();
		
		TypeWriter.writeUnsignedShort(alarmAWT, b);
		// manualAlarmAWT is written only from level 32 on, matching the read side.
		if ( clevel >= C_LEVEL_32 )
			TypeWriter.writeUnsignedShort(manualAlarmAWT, b);
			
		zoneMasterController.writeObject(b);
		TypeWriter.writeUnsignedShort(asfTimeout, b);
		timeSchedule.writeObject(b);
		TypeWriter.writeBoolean(asfEnabled, b);
		TypeWriter.writeBoolean(asfInputNormallyClosed, b);
		TypeWriter.writeBoolean(alarmLedIndicatorLocal, b);
		TypeWriter.writeBoolean(keepAlarmSecurityLevelOnASFFail, b);
		// Written into the same 33-byte field that readObject reads.
		TypeWriter.writeStr(name, b, 33);
		
		// Each int is narrowed to one byte, so only the low 8 bits survive, for example 300 is
		// written as 44.
		b.put((byte)securityLevelForActivation);
		b.put((byte)securityLevelForDeactivation);
		TypeWriter.writeBoolean(alarmActivated, b);
		b.put((byte)ledTimeOn);
		b.put((byte)ledTimeOff);
		b.put((byte)ledInputTimeout);
		b.put((byte)honkTimeOn);
		b.put((byte)honkTimeOff);
		TypeWriter.writeBoolean(isAlarmZone, b);
		TypeWriter.writeBoolean(isAPBZone, b);
		TypeWriter.writeBoolean(isInterlockZone, b);
		TypeWriter.writeBoolean(isEntranceLimitationZone, b);
		TypeWriter.writeBoolean(isReentranceLimitationZone, b);
		TypeWriter.writeBoolean(isReservationZone, b);
		TypeWriter.writeBoolean(isRollcallZone, b);
		TypeWriter.writeBoolean(alarmSystemPulseControlled, b);
		b.put((byte)alarmSystemPulseTime); 
		b.put((byte)redLedTimeoutTime);
		
		// Branch conditions and field order below must stay identical to readObject.
		if ( isf100 )
		{
			// Factor 100
			// =================================================================
			
			// once common extensions
			if ( clevel == C_LEVEL_33 )
			{
				// added in CLEVEL increment 33
				TypeWriter.writeUnsignedShort(rollcallCount, b);
				TypeWriter.writeUnsignedShort(rollcallMax, b);
				b.put(clearZonePersons);
				TypeWriter.writeBoolean(softApb, b);
			}
			else if ( clevel >= C_LEVEL_34 )
			{
				// added in CLEVEL increment 34
				TypeWriter.writeUnsignedShort(rollcallCount, b);
				TypeWriter.writeUnsignedShort(rollcallMax, b);
				TypeWriter.writeUnsignedShort(apbClearanceTime, b);
				b.put(clearZonePersons);
				TypeWriter.writeBoolean(clearZonePersonsForgive, b);
				TypeWriter.writeBoolean(softApb, b);
				TypeWriter.writeBoolean(softApbBlocking, b);
			}
		}
		else
		{
			// F20
			// =================================================================

			// once common extensions
			if ( clevel == C_LEVEL_33 )
			{
				// Same order as the level-33 F20 read: softApb, then clearZonePersons.
				TypeWriter.writeBoolean(softApb, b);
				b.put(clearZonePersons);
			}
			else if ( clevel >= C_LEVEL_34 )
			{
				TypeWriter.writeBoolean(softApb, b);
				TypeWriter.writeBoolean(softApbBlocking, b);
				TypeWriter.writeUnsignedShort(apbClearanceTime, b);
				b.put(clearZonePersons);
				TypeWriter.writeBoolean(clearZonePersonsForgive, b);
			}
		}
	}
	
}
