/*
 * Holds a time schedule record of file type 2. It has a name, a type, an alarm frequency, three
 * flags that choose global odd, red and holiday days, organisation unit and calendar ids, and an
 * array of time zones. The array size is TIMEZONES_PER_SCHEDULE minus one, taken from
 * TimeScheduleMetrics. As a TimeZoneProvider it presents each zone as a time group over a
 * seven-day scheme, with getTimeZone mapping ids 0 to 4 onto array slots. init builds default
 * zones and ids, while readObject builds them from a buffer; there the unit and calendar ids are
 * present only on some layouts. store and clone carry through to the zones and both ids, and
 * isModified also checks the zones.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbTimeSchedule extends DBRecord implements TimeZoneProvider 
{
	private String name;
	private TimeZone[] timeZones;

	public static final int TIMESCHEDULE_TYPE_NORMAL = 0;
	public static final int TIMESCHEDULE_TYPE_ALARM = 1;
	public static final int TIMESCHEDULE_TYPE_RESERVATION = 2;
	
	private int mType;
	
	/**
	 * Ids 0 to 4 select the timeZones slot with the same index in getTimeZone;
	 * TIMEZONE_ID_OTHERTIME has no slot there and makes it throw.
	 */
	public static final int TIMEZONE_ID_TZ0 = 0;
	public static final int TIMEZONE_ID_TZ1 = 1;
	public static final int TIMEZONE_ID_TZ2 = 2;
	public static final int TIMEZONE_ID_TZ3 = 3;
	public static final int TIMEZONE_ID_TZ4 = 4;
	public static final int TIMEZONE_ID_OTHERTIME = 5;
	
	
	/**
	 * Bit flags with values 1 for TZ0, 2 for TZ1 and 4 for OTHERTIME.
	 */
	public static final int TIMEZONE_FLAG_TZ0 = (1 << TIMEZONE_ID_TZ0);
	public static final int TIMEZONE_FLAG_TZ1 = (1 << TIMEZONE_ID_TZ1);
	public static final int TIMEZONE_FLAG_OTHERTIME = 4;

	
	public static final int DEFAULT_ALARM_ACTIVATION_FREQUENCY = 60;
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, which counts the default frequency of 60 in units of 60,000
	 * ms.
	 */
	public static final int DEFAULT_ALARM_ACTIVATION_FREQUENCY_MS = 1000 * 60 * DEFAULT_ALARM_ACTIVATION_FREQUENCY;
	
	public static final boolean DEFAULT_USE_GLOBAL_HOLIDAYS = true;
	public static final boolean DEFAULT_USE_GLOBAL_ODD_DAYS = true;
	public static final boolean DEFAULT_USE_GLOBAL_RED_DAYS = true;
	
	/**
	 * writeObject stores this in one byte and readObject reads it back unsigned, so only 0 to 255
	 * survive a round trip; 300 comes back as 44.
	 */
	private int alarmActivationFrequency;
	private boolean useGlobalOddDays;
	private boolean useGlobalRedDays;
	private boolean useGlobalHolidays;
	private RecordId organisationUnit;
	private RecordId calendar;

	public DbTimeSchedule(SystemContext c) {
		super(c, (short) 2,-1);
	}

	public DbTimeSchedule(SystemContext c, ByteBuffer b ) throws IOException {
		super(c, (short) 2,-1,b);
	}

	@Published
	public int getAlarmActivationFrequency() {
		return alarmActivationFrequency;
	}

	@Published(context=3)
	public int getCalendar() {
		return calendar.getId();
	}

	@Published
	@Override
	public String getName() {
		return name;
	}

	@Published(context=3)
	public int getOrganisationUnit() {
		return organisationUnit.getId();
	}

	@Published
	public TimeZone[] getTimeZones() {
		return timeZones;
	}

	@Published
	@Override
	public int getType() {
		return mType;
	}

	@Published
	public boolean getUseGlobalHolidays() {
		return useGlobalHolidays;
	}
	
	@Published
	public boolean getUseGlobalOddDays() {
		return useGlobalOddDays;
	}

	@Published
	public boolean getUseGlobalRedDays() {
		return useGlobalRedDays;
	}
	
	/**
	 * @param value
	 */
	@Published
	public void setAlarmActivationFrequency(int value) {
		alarmActivationFrequency = value;
	}
	
	@Published(context=3)
	public void setCalendar(int value) {
		calendar.setId(value);
	}
	
	@Published(context=3)
	public void setOrganisationUnit(int value) {
		organisationUnit.setId(value);
	}
	
	@Published
	@Override
	public void setName(String value) {
		name = value;
	}
	
	@Published
	public void setTimeZones(TimeZone[] value) {
		timeZones = value;
	}
	
	@Published
	public void setType(int value) {
		mType = value;
	}
	
	@Published
	public void setUseGlobalHolidays(boolean value) {
		useGlobalHolidays = value;
	}
	
	@Published
	public void setUseGlobalOddDays(boolean value) {
		useGlobalOddDays = value;
	}
	
	@Published
	public void setUseGlobalRedDays(boolean value) {
		useGlobalRedDays = value;
	}

	
	public TimeZonePeriod[][] getTimeZonePeriods() {
		return null;
	}
	
	@Override
	public int getSchemeDays() {
		return 7;
	}
	
	@Override
	public String getTimeGroupName(int group) {
		// group must select a slot through getTimeZone; ids outside 0 to 4 throw
		// IllegalArgumentException.
		return getTimeZone(group).getName();
	}
	
	@Override
	public TimeZonePeriod getTimeZonePeriod(int day, int group, int period) {
		// Indexes the zone's period table by day first, then by period; an index outside the table
		// throws ArrayIndexOutOfBoundsException.
		return getTimeZone(group).getTimePeriods()[day][period];
	}

	@Override
	public Object clone() {
		DbTimeSchedule obj = (DbTimeSchedule)super.clone();
    	// Each zone is cloned into a fresh array, and both record ids below get their own
    	// instances, so changes to the copy's zones or ids leave this schedule alone.
    	obj.timeZones = new TimeZone[getMetrics().TIMEZONES_PER_SCHEDULE-1];
    	for(int i=0; i<timeZones.length; i++) {
    		obj.timeZones[i] = (TimeZone)timeZones[i].clone();
    	}
        obj.organisationUnit = (RecordId)organisationUnit.cloneInstance();
        obj.calendar = (RecordId)calendar.cloneInstance();
        return obj;
    }
	
	@Override
	public DBInfoRecord convertToInfoRecord() {
		// The summary record carries only the record number, name and type.
		TimeScheduleInfo r = new TimeScheduleInfo(getSystemContext(), getRecordNumber());
		r.setName(getName());
		r.setType(mType);
		r.store();
		return r;
	}

	public TimeScheduleMetrics getMetrics() {
		// Looked up from the system context on every call rather than kept in a field.
		return TimeScheduleMetrics.getMetrics(getSystemContext());
	}
	
	public TimeZone getTimeZone(int timezoneid) {
		// With TIMEZONES_PER_SCHEDULE of 6 the array has five slots, matching ids 0 to 4. A
		// smaller array makes the higher ids throw ArrayIndexOutOfBoundsException, and any other
		// id, including TIMEZONE_ID_OTHERTIME, throws IllegalArgumentException.
		switch(timezoneid) {
		case TIMEZONE_ID_TZ0:
			return timeZones[0];
		case TIMEZONE_ID_TZ1:
			return timeZones[1];
		case TIMEZONE_ID_TZ2:
			return timeZones[2];
		case TIMEZONE_ID_TZ3:
			return timeZones[3];
		case TIMEZONE_ID_TZ4:
			return timeZones[4];
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public int getNofTimeGroups() {
		// The same count used to size timeZones in init, clone and readObject.
		return getMetrics().TIMEZONES_PER_SCHEDULE - 1;
	}
	
	@Override
    public void init() {
		// Each zone is stored and then initialised. The defaults are normal type, frequency 60,
		// all three global-day flags true, organisation unit id 0 and calendar id -1.
		timeZones = new TimeZone[getMetrics().TIMEZONES_PER_SCHEDULE-1];
		for(int i=0;i<timeZones.length;i++) {
			timeZones[i] = new TimeZone(getSystemContext());
			timeZones[i].store();
			timeZones[i].init();
		}
        mType = TIMESCHEDULE_TYPE_NORMAL; 
        alarmActivationFrequency = DbTimeSchedule.DEFAULT_ALARM_ACTIVATION_FREQUENCY; 
        useGlobalHolidays = DEFAULT_USE_GLOBAL_HOLIDAYS;
        useGlobalOddDays = DEFAULT_USE_GLOBAL_ODD_DAYS;
        useGlobalRedDays = DEFAULT_USE_GLOBAL_RED_DAYS;
		organisationUnit = new RecordId(getRecordIdDataType(), 0);
		calendar = new RecordId(getRecordIdDataType(), -1);
	}

	@Override
	public boolean isModified() {
		// True when the base record or at least one zone reports a change; the loop stops at the
		// first modified zone.
		boolean result = super.isModified();
		if(!result) {
			for(TimeZone z : timeZones) {
				result = z.isModified();
				if(result) break;
			}
		}
		return result;
	}

	@Override
	public void store() {
		// After the base record, carries through to every zone and to both record ids.
		super.store();
		for(TimeZone z: timeZones) {
			z.store();
		}
		organisationUnit.store();
		calendar.store();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Gives the name followed by each zone's toString, separated by commas and wrapped in
		// brackets.
		sb.append("[").append(name).append(", ");
		for(int i=0; i<timeZones.length;i++) {
			sb.append(timeZones[i].toString());
			if(i<timeZones.length-1) sb.append(", ");
		}
		sb.append("]");
		return sb.toString();
	}
	
    @Override
    public void readObject( ByteBuffer b ) throws IOException {
        // Layout after the base fields: every zone, the organisation unit id only when isFactor100
        // holds, and the calendar id only when clevel is above 30. Then come a 33-byte name, a
        // type byte, a frequency byte, the odd-day, red-day and holiday booleans, and one pad
        // byte; writeObject emits the same order.
        super.readObject(b);
        int clevel = getClevel();
        timeZones = new TimeZone[getMetrics().TIMEZONES_PER_SCHEDULE-1];
        
        for(int i=0; i<timeZones.length; i++) {
        	timeZones[i] = new TimeZone(getSystemContext(), b);
        }

        // An id that is absent from the layout falls back to a RecordId built without buffer data,
        // so its getter and setter still work.
        if( isFactor100() )
        	organisationUnit = new RecordId(getRecordIdDataType(), b);
        else
        	organisationUnit = new RecordId(getRecordIdDataType());
        
        // A clevel of 30 or below has no calendar field.
        if(clevel > 30)
        	calendar = new RecordId(getRecordIdDataType(), b);
        else
        	calendar = new RecordId(getRecordIdDataType());

        name = TypeReader.readStr(b, 33, true);
        
		mType = TypeReader.readUnsignedByte(b);
		alarmActivationFrequency = TypeReader.readUnsignedByte(b);
		useGlobalOddDays = TypeReader.readBoolean(b);
		useGlobalRedDays = TypeReader.readBoolean(b);
		useGlobalHolidays = TypeReader.readBoolean(b);
		// trailing byte, ignored
		TypeReader.readUnsignedByte(b);
    }
    
    @Override
    public void writeObject( ByteBuffer b ) {
        super.writeObject(b);
        int clevel = getClevel();
        for(TimeZone z: timeZones) {
        	z.writeObject(b);
        }
        
        // These skip conditions match readObject; if they differ, every later field is read at the
        // wrong offset.
        if( isFactor100() )
        	organisationUnit.writeObject(b);

        if(clevel > 30)
        	calendar.writeObject(b);
        
        TypeWriter.writeStr(name,b,33);
        // Both casts keep only the low eight bits.
        b.put((byte) mType);
        b.put((byte) alarmActivationFrequency);
        TypeWriter.writeBoolean(useGlobalOddDays, b);
        TypeWriter.writeBoolean(useGlobalRedDays, b);
        TypeWriter.writeBoolean(useGlobalHolidays, b);
		b.put((byte)0); // trailing byte
    }

}
