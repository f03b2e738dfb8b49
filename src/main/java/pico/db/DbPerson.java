/*
 * Holds one person record: name, security token, PIN, validity window, access group slots, status
 * flags, free text fields and zone state, and converts it to and from a ByteBuffer in a fixed byte
 * layout. readObject and writeObject must stay mirror images, because which fields are present
 * depends on getClevel(), isFactor100() and whether the record is a main item. The byte-buffer
 * constructor rebuilds securityToken from tokenType and tokenAsByteArray, which only readObject
 * assigns. convertToInfoRecord condenses the record into a stored DbPersonInfo with packed flags.
 */
package pico.db;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;
import pico.types.SecurityCode;
import pico.types.SecurityToken;
import pico.types.SecurityTokenSettings;
import pico.utils.ArrayHelper;
import pico.utils.FlagsHelper;

public class DbPerson extends DBRecord
{
	/**
	 * Zone id given to a new record's current and APB timeout zones, and returned by the zone
	 * getters when the zone object is null.
	 */
	public static final int DB_ZONE_RESET = 0xFE;

	private String name;
	private SecurityToken securityToken;
	private SecurityCode pin;
	private long startTimeStamp;
	private long stopTimeStamp;
	/**
	 * Access group record numbers, one per slot; -1 marks a free slot for clearAccessGroups,
	 * assignAccessGroup and removeAccessGroup.
	 */
	private int[] accessGroups;
	private boolean tokenUsedToday;
	private boolean tokenInactive;
	private boolean tokenDisabled;
	/**
	 * Kept as a byte, not a boolean: 0 none, 1 violation, and 2 when setAPBViolation clears a
	 * violation while isFactor100() is true. getAPBViolation reports true only for 1, and
	 * readObject and writeObject carry the raw byte, so the value 2 survives a round trip.
	 */
	private byte apbViolation;
	private boolean tokenBlackListed;
	private String freeNumberField;
	private String freeField1;
	private String freeField2;
	private boolean privatePin;
	private RecordId organisationGroup;
	private RecordId organisationUnit;
	private final SecurityTokenSettings securityTokenSettings;
	/**
	 * Raw token type and 8 token bytes as read by readObject; writeObject writes from
	 * securityToken instead of these.
	 */
	private short tokenType;
	private byte[] tokenAsByteArray;
	private String password;
	private long violationTime;
	String email;
	int entryPhoneShortNumber;
	String entryPhonePhoneNumber;
	int dialRoute;
	private RecordId currentZone;
	private RecordId apbTimeoutZone;
	private long apbTimeoutTime;
	private int apbTimeoutType;
	private int tagRollingCounter;
    /**
     * Set to -1 by init and carried in the buffer only when isFactor100() is true and clevel is 35
     * or more.
     */
    private long genericFileRecordId;

	/**
	 * Starts with every access group slot free (-1).
	 */
	public DbPerson(SystemContext c, SecurityTokenSettings s)
	{
		super(c, (short) 1, -1);
		securityTokenSettings = s;
		clearAccessGroups();
	}

	/**
	 * Unlike the first constructor, leaves the access group slots unset here.
	 */
	public DbPerson(SystemContext c, int chainedrecnbr, SecurityTokenSettings s)
	{
		super(c, (short) 1, chainedrecnbr);
		securityTokenSettings = s;
	}

	public DbPerson(SystemContext c, int chainedrecnbr, ByteBuffer b, SecurityTokenSettings s) throws IOException
	{
		super(c, (short) 1, chainedrecnbr, b);
		securityTokenSettings = s;
		// Maps the stored type byte back to a token type; writeObject stores that byte as the
		// type's ordinal.
		SecurityToken.SecurityTokenType t = SecurityToken.getSecurityTokenType(tokenType);
		securityToken = new SecurityToken(t, new BigInteger(tokenAsByteArray), securityTokenSettings);
	}

	@Published
	public int[] getAccessGroups()
	{
		return accessGroups;
	}

	@Published
	public boolean getAPBViolation()
	{
		return apbViolation == 1;
	}

	@Published
	public String getFreeField1()
	{
		return freeField1;
	}

	@Published
	public String getFreeField2()
	{
		return freeField2;
	}

	@Override
	@Published
	public String getName()
	{
		return name;
	}

	@Published
	public int getOrganisationGroup()
	{
		return organisationGroup.getId();
	}

	@Published(context = 3)
	public int getOrganisationUnit()
	{
		return organisationUnit.getId();
	}

	@Published
	public SecurityCode getPin()
	{
		return pin;
	}

	@Published
	public boolean getPrivatePin()
	{
		return privatePin;
	}

	@Published
	public DateTime getStartDateTime()
	{
		return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(startTimeStamp));
	}

	@Published
	public DateTime getStopDateTime()
	{
		return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(stopTimeStamp));
	}

	@Published
	public String getTelephoneNumber()
	{
		return freeNumberField;
	}

	@Published
	public SecurityToken getToken()
	{
		return securityToken;
	}

	@Published
	public boolean getTokenBlackListed()
	{
		return tokenBlackListed;
	}

	@Published
	public boolean getTokenDisabled()
	{
		return tokenDisabled;
	}

	@Published
	public boolean getTokenInactive()
	{
		return tokenInactive;
	}

	@Published
	public boolean getTokenUsedToday()
	{
		return tokenUsedToday;
	}

	@Published
	public void setAccessGroups(int[] value)
	{
		// Null is rejected. When the length differs from MAX_ACCESS_GROUPS, an array of exactly 3
		// entries is widened to 5 slots with the rest free, so {7, 9, 12} becomes {7, 9, 12, -1,
		// -1}. Any other array is kept as given, not copied, so later changes by the caller show
		// through.
		if (value == null)
		{
			throw new IllegalArgumentException();
		}
		else if (value.length != getMetrics().MAX_ACCESS_GROUPS)
		{
			if (value.length == 3)
			{
				// copy the 3 values into 5 access group slots, the rest unassigned
				accessGroups = new int[5];
				Arrays.fill(accessGroups, -1);
				System.arraycopy(value, 0, accessGroups, 0, value.length);
			}
			else
			{
				accessGroups = value;
			}
		}
		else
		{
            accessGroups = value;
        }
	}

	@Published
	public void setAPBViolation(boolean value)
	{
		// With isFactor100() true, clearing an active violation moves it to 2 instead of 0.
		if (isFactor100() && !value && apbViolation == 1)
			apbViolation = 2;
		else
			apbViolation = value ? (byte) 1 : (byte) 0;
	}

	@Published
	public void setFreeField1(String value)
	{
		freeField1 = value;
	}

	@Published
	public void setFreeField2(String value)
	{
		freeField2 = value;
	}

	@Override
	@Published
	public void setName(String value)
	{
		name = value;
	}

	@Published
	public void setOrganisationGroup(int value)
	{
		organisationGroup.setId(value);
	}

	@Published(context = 3)
	public void setOrganisationUnit(int value)
	{
		organisationUnit.setId(value);
	}

	@Published
	public void setPin(SecurityCode value)
	{
		pin = (SecurityCode) value.clone();
	}

	@Published
	public void setPrivatePin(boolean value)
	{
		privatePin = value;
	}

	@Published
	public void setStartDateTime(DateTime value)
	{
		if (value == null)
		{
			// A start stamp of 0 is what tokenAlwaysStart and tokenAlwaysValid test for.
			startTimeStamp = 0;
		}
		else
		{
			startTimeStamp = DateTypeConverter.JavaTimeStampToACSTimeStamp(value.asMilliSeconds());
		}
	}

	@Published
	public void setStopDateTime(DateTime value)
	{
		if (value == null)
		{
			// 0xFFFFFFFF is the stop stamp that token_never_expires treats as never expiring.
			stopTimeStamp = 0xFFFFFFFFL;
		}
		else
		{
			stopTimeStamp = DateTypeConverter.JavaTimeStampToACSTimeStamp(value.asMilliSeconds());
		}
	}

	@Published
	public void setTelephoneNumber(String value)
	{
		freeNumberField = value;
	}

	@Published
	public void setToken(SecurityToken value)
	{
		securityToken = (SecurityToken) value.clone();
	}

	@Published
	public void setTokenBlackListed(boolean value)
	{
		tokenBlackListed = value;
		// Lifting the blacklist also resets the rolling counter to 0; setting it leaves the
		// counter alone.
		if (!tokenBlackListed)
		{
			tagRollingCounter = 0;
		}
	}

	@Published
	public void setTokenDisabled(boolean value)
	{
		tokenDisabled = value;
	}

	@Published
	public void setTokenInactive(boolean value)
	{
		tokenInactive = value;
	}

	@Published
	public void setTokenUsedToday(boolean value)
	{
		tokenUsedToday = value;
	}

	@Published
	public String getEmail()
	{
		return email;
	}

	@Published
	public void setEmail(String value)
	{
		email = value;
	}

	@Published
	public int getEntryPhoneShortNumber()
	{
		return entryPhoneShortNumber;
	}

	@Published
	public void setEntryPhoneShortNumber(int value)
	{
		entryPhoneShortNumber = value;
	}

	@Published
	public String getEntryPhonePhoneNumber()
	{
		return entryPhonePhoneNumber;
	}

	@Published
	public void setEntryPhonePhoneNumber(String value)
	{
		entryPhonePhoneNumber = value;
	}

	@Published
	public int getDialRoute()
	{
		return dialRoute;
	}

	@Published
	public void setDialRoute(int value)
	{
		dialRoute = value;
	}

	@Published(context = 3)
	public String getPassword()
	{
		return password;
	}

	@Published(context = 3)
	public void setPassword(String value)
	{
		password = value;
	}

	@Published(context = 2)
	public int getCurrentZone()
	{
		return (currentZone == null ? DB_ZONE_RESET : currentZone.getId());
	}

	@Published(context = 2)
	public void setCurrentZone(int value)
	{
		// Ignored unless isFactor100() is false and clevel is 33 or more, the same case in which
		// readObject creates currentZone and writeObject writes it.
		if (!isFactor100() && getClevel() >= 33)
		{
			currentZone.setId(value);
		}
	}

	@Published(context = 2)
	public int getApbTimeoutZone()
	{
		return (apbTimeoutZone == null ? DB_ZONE_RESET : apbTimeoutZone.getId());
	}

	@Published(context = 2)
	public void setApbTimeoutZone(int value)
	{
		// Same guard as setCurrentZone, but at clevel 34, matching where apbTimeoutZone is carried
		// in the buffer.
		if (!isFactor100() && getClevel() >= 34)
		{
			apbTimeoutZone.setId(value);
		}
	}

	@Published
	public long getApbTimeoutTime()
	{
		return apbTimeoutTime;
	}

	@Published
	public void setApbTimeoutTime(long value)
	{
		apbTimeoutTime = value;
	}

	@Published
	public int getApbTimeoutType()
	{
		return apbTimeoutType;
	}

	@Published
	public void setApbTimeoutType(int value)
	{
		apbTimeoutType = value;
	}

	@Published(context = 3)
	public int getTagRollingCounter()
	{
		return tagRollingCounter;
	}

	@Published(context = 3)
	public void setTagRollingCounter(int value)
	{
		tagRollingCounter = value;
	}

	public long getViolationTime()
	{
		return violationTime;
	}

	public void setViolationTime(long value)
	{
		violationTime = value;
	}

	/**
	 * Returns true if recnbr is already present or was put into the first free slot, and false
	 * when no slot is free. For example, slots {4, -1, -1} with recnbr 6 become {4, 6, -1}.
	 */
	public boolean assignAccessGroup(int recnbr)
	{
		// check if already assigned
		if (isMemberOfAccessGroup(recnbr))
		{
			return true;
		}
		for (int i = 0; i < accessGroups.length; i++)
		{
			if (accessGroups[i] == -1)
			{
				accessGroups[i] = recnbr;
				return true;
			}
		}
		return false;
	}

	/**
	 * Tests each slot with isValidRecordNumber for record type 4 instead of comparing with -1;
	 * returns true as soon as one slot fails that test.
	 */
	public boolean canBeAssignedAccessGroup()
	{
		for (int i = 0; i < accessGroups.length; i++)
		{
			if (!DBMetrics.getByContext(getSystemContext()).isValidRecordNumber((short) 4, accessGroups[i]))
			{
				return true;
			}
		}
		return false;
	}

	public final void clearAccessGroups()
	{
		// Replaces the array with a new one sized by the metrics, so an array set by
		// setAccessGroups with another length is discarded.
		accessGroups = new int[getMetrics().MAX_ACCESS_GROUPS];
		for (int i = 0; i < accessGroups.length; i++)
		{
			accessGroups[i] = -1;
		}
	}

	@Override
	public DBInfoRecord convertToInfoRecord()
	{
		DbPersonInfo p = new DbPersonInfo(getSystemContext(), getRecordNumber(), securityTokenSettings);
		p.setName(getName());
		p.setToken(getToken());
		// The token type ordinal goes into bits 8 and up; the status bits below use 128 for main
		// item, 4 disabled, 8 inactive, 2 APB violation and 1 blacklisted.
		int flags = securityToken.getTokenType().ordinal() << 8;
		if (isMainItem())
		{
			flags = FlagsHelper.setFlag(flags, 128);
		}
		if (getTokenDisabled())
		{
			flags = FlagsHelper.setFlag(flags, 4);
		}
		if (getTokenInactive())
		{
			flags = FlagsHelper.setFlag(flags, 8);
		}
		if (getAPBViolation())
		{
			flags = FlagsHelper.setFlag(flags, 2);
		}
		if (getTokenBlackListed())
		{
			flags = FlagsHelper.setFlag(flags, 1);
		}
		p.setFlags(flags);
		if (!getIsMainItem())
		{
			p.setMainRecordNumber(getMainItemRecordNumber());
		}
		p.setOrganisationGroup(getOrganisationGroup());
		p.setEntryPhoneShortNumber(getEntryPhoneShortNumber());
		// The info record is stored before it is returned.
		p.store();
		return p;
	}

	public PersonMetrics getMetrics()
	{
		return PersonMetrics.getMetrics(getSystemContext());
	}

	@Override
	public void init()
	{
		super.init();
		name = "";
		pin = new SecurityCode(SecurityCode.SecurityCodeType.PIN, 0);
		startTimeStamp = 0;
		stopTimeStamp = 0xFFFFFFFFL;
		clearAccessGroups();
		tokenUsedToday = false;
		tokenInactive = false;
		tokenDisabled = false;
		apbViolation = 0;
		tokenBlackListed = false;
		freeNumberField = "";
		freeField1 = "";
		freeField2 = "";
		privatePin = false;
		organisationGroup = new RecordId(getRecordIdDataType());
		organisationUnit = new RecordId(getRecordIdDataType());
		password = "";
		email = "";
		entryPhonePhoneNumber = "";
		tagRollingCounter = 0;
		genericFileRecordId = -1;

		// Picks the first enabled token type in the order EM (as CodeKey), Mifare, Rf, personal
		// code; stays Unknown when settings are null or none is enabled.
		SecurityToken.SecurityTokenType t = SecurityToken.SecurityTokenType.Unknown;
		if (securityTokenSettings != null)
		{
			if (securityTokenSettings.isTokenTypeEmEnabled())
			{
				t = SecurityToken.SecurityTokenType.CodeKey;
			}
			else if (securityTokenSettings.isTokenTypeMifareEnabled())
			{
				t = SecurityToken.SecurityTokenType.Mifare;
			}
			else if (securityTokenSettings.isTokenTypeRfEnabled())
			{
				t = SecurityToken.SecurityTokenType.Rf;
			}
			else if (securityTokenSettings.isPersonalCodeEnabled())
			{
				t = SecurityToken.SecurityTokenType.PersonalCode;
			}
			else
			{
				t = SecurityToken.SecurityTokenType.Unknown;
			}
		}
		securityToken = new SecurityToken(t, new BigInteger(new byte[8]), securityTokenSettings);

		dialRoute = 2;
		currentZone = new RecordId(getRecordIdDataType(), DB_ZONE_RESET);
		apbTimeoutZone = new RecordId(getRecordIdDataType(), DB_ZONE_RESET);
		apbTimeoutTime = 0;
		apbTimeoutType = 0;
	}

	public boolean isMemberOfAccessGroup(int recnbr)
	{
		for (int i = 0; i < accessGroups.length; i++)
		{
			if (accessGroups[i] == recnbr)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isMemberOfAnyAccessGroup()
	{
		for (int i = 0; i < accessGroups.length; i++)
			if (DBMetrics.getByContext(getSystemContext()).isValidRecordNumber((short) 4, accessGroups[i]))
				return true;
		return false;
	}

	@Override
	public Object clone()
	{
		// The access groups, PIN and organisation ids are copied into the clone, so changing them
		// on the clone leaves this record unchanged. Zones are copied only at the clevel and
		// isFactor100() values for which they exist.
		DbPerson obj = (DbPerson) super.clone();

		obj.accessGroups = (int[]) cloneArray(accessGroups);
		obj.pin = (SecurityCode) pin.clone();
		obj.organisationGroup = (RecordId) organisationGroup.cloneInstance();
		obj.organisationUnit = (RecordId) organisationUnit.cloneInstance();
		if (getClevel() > 32 && !isFactor100())
		{
			obj.currentZone = (RecordId) currentZone.cloneInstance();
		}
		if (getClevel() >= 34 && !isFactor100())
		{
			obj.apbTimeoutZone = (RecordId) apbTimeoutZone.cloneInstance();
		}

		return obj;
	}

	@Override
	public boolean isModified()
	{
		boolean result = super.isModified();
		if (!result)
		{
			// Beyond the superclass check, only the access groups, the PIN and organisationGroup
			// are compared against the stored copy.
			DbPerson copy = (DbPerson) getCopyOfThis();
			result = !ArrayHelper.isEqualArray(accessGroups, copy.getAccessGroups()) || !pin.equals(copy.pin) || !organisationGroup.equals(copy.organisationGroup);
		}

		return result;
	}

	/**
	 * With start 100 and stop 200, a timestamp of 50 or 250 is outside and 150 is inside; with
	 * stop 0xFFFFFFFF, 250 is inside as well.
	 */
	public static boolean isOutsideStartStopTime(long timestamp, long starttimestamp, long stoptimestamp)
	{
		// check if timestamp is less than date-time start
		return timestamp < starttimestamp ||
		// check if timestamp is bigger than date-time stop, unless the token never expires
		        (!token_never_expires(stoptimestamp) && timestamp > stoptimestamp);
	}

	public boolean isOutsideStartStopTime(long timestamp)
	{
		return isOutsideStartStopTime(timestamp, startTimeStamp, stopTimeStamp);
	}

	/**
	 * Frees only the first matching slot; does nothing if recnbr is absent.
	 */
	public void removeAccessGroup(int recnbr)
	{
		for (int i = 0; i < accessGroups.length; i++)
		{
			if (accessGroups[i] == recnbr)
			{
				accessGroups[i] = -1;
				return;
			}
		}
	}

	@Override
	public void store()
	{
		// organisationUnit is stored in every case; currentZone only at clevel 33 or more when
		// isFactor100() is false.
		super.store();
		organisationGroup.store();
		organisationUnit.store();
		if (getClevel() >= 33 && !isFactor100())
		{
			currentZone.store();
		}
	}

	public boolean tokenAlwaysStart()
	{
		return startTimeStamp == 0;
	}

	public boolean tokenAlwaysValid()
	{
		return startTimeStamp == 0 && tokenNeverExpires();
	}

	private static boolean token_never_expires(long stoptimestamp)
	{
		return stoptimestamp == 0xFFFFFFFFL;
	}

	public boolean tokenNeverExpires()
	{
		return token_never_expires(stopTimeStamp);
	}

	@Override
	public String toString()
	{
		return "[" + name + ", " + pin.getCode() + ", " + startTimeStamp + ", " + stopTimeStamp + "]";
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		super.readObject(b);

		startTimeStamp = TypeReader.readUnsignedInt(b);
		stopTimeStamp = TypeReader.readUnsignedInt(b);
		// Read as 8 raw bytes whatever the token type, so writeObject must write exactly 8 here
		// for the fields after it to line up.
		tokenAsByteArray = TypeReader.readByteArray(b, 8);
		name = TypeReader.readStr(b, 33, true);
		tokenType = TypeReader.readUnsignedByte(b);
		// Non-main items skip the slot data, so their slots stay 0 rather than -1.
		accessGroups = new int[getMetrics().MAX_ACCESS_GROUPS];
		if (getIsMainItem())
		{
			for (int i = 0; i < accessGroups.length; i++)
			{
				accessGroups[i] = new RecordId(getRecordIdDataType(), b).getId();
			}
			try
			{
				// If SecurityCode rejects the text, the PIN falls back to 0 but the next byte is
				// still consumed, keeping the offsets aligned. With the extra byte below, this
				// matches writeObject's PIN field of code length + 1 and its trailing zero byte.
				pin = new SecurityCode(SecurityCode.SecurityCodeType.PIN, TypeReader.readStr(b, SecurityCode.getCodeLength(SecurityCode.SecurityCodeType.PIN), true));
				TypeReader.readUnsignedByte(b);
			}
			catch (IllegalArgumentException ex)
			{
				pin = new SecurityCode(SecurityCode.SecurityCodeType.PIN, 0);
				TypeReader.readUnsignedByte(b);
			}
			TypeReader.readUnsignedByte(b);
		}
		else
		{
			// Non-main items hold zero filler of 12 bytes below clevel 30 and 26 bytes from then
			// on, matching writeObject.
			TypeReader.readByteArray(b, getClevel() < 30 ? 12 : 26);
			pin = new SecurityCode(SecurityCode.SecurityCodeType.PIN, 0);
		}

		int clevel = getClevel();
		boolean isfactor100 = isFactor100();

		// organisationUnit is in the buffer only when isFactor100() is true; otherwise it gets an
		// empty id.
		if (isfactor100)
		{
			organisationUnit = new RecordId(getRecordIdDataType(), b);
		}
		else
		{
			organisationUnit = new RecordId(getRecordIdDataType());
		}

		tokenUsedToday = TypeReader.readBoolean(b);
		tokenDisabled = TypeReader.readBoolean(b);
		apbViolation = b.get();
		tokenBlackListed = TypeReader.readBoolean(b);
		tokenInactive = TypeReader.readBoolean(b);
		privatePin = TypeReader.readBoolean(b);
		dialRoute = (int)b.get();
		b.get(); // unused byte
		freeNumberField = TypeReader.readStr(b, 12, true);
		freeField1 = TypeReader.readStr(b, 16, true);
		freeField2 = TypeReader.readStr(b, 48, true);

		email = "";
		entryPhonePhoneNumber = "";
		// Email and entry phone default to empty for layouts that do not carry them, so a record
		// read again never keeps old values.
		if (!isfactor100 && clevel >= 33)
		{
			entryPhonePhoneNumber = TypeReader.readStr(b, 12, true);
			email = TypeReader.readStr(b, 48, true);
			entryPhoneShortNumber = (int)b.getShort();
			currentZone = new RecordId(getRecordIdDataType(), b);
		}

		organisationGroup = new RecordId(getRecordIdDataType(), b);

		// The isFactor100() tail nests by clevel: password from 32, then violation time, email,
		// short number and phone from 33, then the rolling counter from 34. The field order
		// differs from the other branch's phone, email, short number.
		if (isfactor100)
		{
			if (clevel >= 32)
			{
				password = TypeReader.readStr(b, 33, true);
				if (clevel >= 33)
				{
					violationTime = TypeReader.readUnsignedInt(b);
					email = TypeReader.readStr(b, 48, true);
					entryPhoneShortNumber = (int)b.getShort();
					entryPhonePhoneNumber = TypeReader.readStr(b, 12, true);
					if (clevel >= 34)
					{
						tagRollingCounter = (int)b.getShort();
					}
				}
            }
            // Sits outside the clevel 32 block, but any level of 35 or more passes that check too,
            // so it still matches writeObject.
            if (clevel >= 35)
    	    {
    	       genericFileRecordId = TypeReader.readUnsignedInt(b);
            }
		}

		// APB timeout zone, time and type come last and only when isFactor100() is false, from
		// clevel 34.
		if (!isfactor100 && clevel >= 34)
		{
			apbTimeoutZone = new RecordId(getRecordIdDataType(), b);
			apbTimeoutTime = TypeReader.readUnsignedInt(b);
			apbTimeoutType = (int) b.getShort();
		}
	}

	@Override
	public void writeObject(ByteBuffer b)
	{
		super.writeObject(b);
		TypeWriter.writeUnsignedInt(startTimeStamp, b);
		TypeWriter.writeUnsignedInt(stopTimeStamp, b);
		// Rf tokens get two zero bytes before the token data; the reader takes 8 bytes in every
		// case.
		byte[] bs = securityToken.tokenAsByteArray();
		if (securityToken.getTokenType() == SecurityToken.SecurityTokenType.Rf)
		{
			TypeWriter.writeByteArray(new byte[2], b);
			TypeWriter.writeByteArray(bs, 2, b);
		}
		else
		{
			TypeWriter.writeByteArray(bs, b);
		}
		TypeWriter.writeStr(name, b, 33);
		b.put((byte) securityToken.getTokenType().ordinal());

		int clevel = getClevel();
		boolean isfactor100 = isFactor100();

		if (getIsMainItem())
		{
			for (int i = 0; i < accessGroups.length; i++)
			{
				new RecordId(getRecordIdDataType(), accessGroups[i]).writeObject(b);
			}
			// The PIN text field is code length + 1 bytes wide, followed by one zero byte.
			TypeWriter.writeStr(pin.toString(true), b, pin.getCodeLength() + 1);
			b.put((byte) 0);
		}
		else if (clevel < 30)
		{
			TypeWriter.writeByteArray(new byte[12], b);
		}
		else
		{
			TypeWriter.writeByteArray(new byte[26], b);
		}
		if (isfactor100)
		{
			organisationUnit.writeObject(b);
		}
		TypeWriter.writeBoolean(tokenUsedToday, b);
		TypeWriter.writeBoolean(tokenDisabled, b);
		b.put(apbViolation);
		TypeWriter.writeBoolean(tokenBlackListed, b);
		TypeWriter.writeBoolean(tokenInactive, b);
		TypeWriter.writeBoolean(privatePin, b);
		b.put((byte)dialRoute);
		b.put((byte) 0); // unused byte
		TypeWriter.writeStr(freeNumberField, b, 12);
		TypeWriter.writeStr(freeField1, b, 16);

		TypeWriter.writeStr(freeField2, b, 48);

		// The order here must match readObject: phone, email, short number, then the current zone.
		if (!isfactor100 && clevel >= 33)
		{
			TypeWriter.writeStr(entryPhonePhoneNumber, b, 12);
			TypeWriter.writeStr(email, b, 48);
			b.putShort((short)entryPhoneShortNumber);
			currentZone.writeObject(b);
		}

		organisationGroup.writeObject(b);

		// The email, short number and phone order differs from the block above and must match
		// readObject's isFactor100() branch.
		if (isfactor100 && clevel >= 32)
		{
			TypeWriter.writeStr(password, b, 33);
			if (clevel >= 33)
			{
				TypeWriter.writeUnsignedInt(violationTime, b);
				TypeWriter.writeStr(email, b, 48);
				b.putShort((short)entryPhoneShortNumber);
				TypeWriter.writeStr(entryPhonePhoneNumber, b, 12);
				if (clevel >= 34)
				{
					b.putShort((short)tagRollingCounter);
				}
			}
			if (clevel >= 35)
			{
				TypeWriter.writeUnsignedInt(genericFileRecordId, b);
			}
		}

		if (!isfactor100 && clevel >= 34)
		{
			apbTimeoutZone.writeObject(b);
			TypeWriter.writeUnsignedInt(apbTimeoutTime, b);
			b.putShort((short) apbTimeoutType);
		}
	}

	@Override
	public String print()
	{
		// Adds only the name and organisation group id to the superclass output.
		StringBuilder sb = new StringBuilder();
		sb.append(super.print()).append("\n");
		sb.append("name:").append(name);
		sb.append(", organisation group: ").append(organisationGroup.getId());
		return sb.toString();
	}
}
