package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.types.DateTime;

/**
 * Represents a named time group, consisting of three time periods for
 * each of the seven days.
 */
public class TimeZone extends DBObject {

	// Members
	private	String				mName;
	/**
	 * Indexed [day][period], 7 × 3. The row order follows DateTime.DAY_IDENTIFIERS, as
	 * getTimePeriodsOfDay shows.
	 */
	private	TimeZonePeriod[][]	timePeriods;

	// Restriction constants.
	public static final int		NUMBER_OF_DAYS		= 7;
	public static final int		TIMEPERIODS_PER_DAY	= 3;


	/**
	 * Create
	 * @param c System context for object
	 */
	public TimeZone(SystemContext c) {
		initSystemContextedData(c);
		initSpecialized();
	}

	/**
	 * Create
	 * @param c System context for object
	 * @param b Serialized data
	 */
	public TimeZone(SystemContext c, ByteBuffer b) throws IOException {
		initSystemContextedData(c);
		initFromBuffer(b);
	}

	/**
	 * @return Time zone name
	 */
	@Published
	public String getName() {
		return mName;
	}

	/**
	 * Returns the live array, so changes go straight into this object.
	 */
	@Published
	public TimeZonePeriod[][] getTimePeriods() {
		return this.timePeriods;
	}

	/**
	 * @param name Time zone name
	 */
	@Published
	public void setName(String name) {
		this.mName = name;
	}

	@Published
	public void setTimePeriods(TimeZonePeriod[][] timePeriods) {
		this.timePeriods = timePeriods;
	}

	@Override
	public Object clone() {
		try {
			TimeZone obj = (TimeZone) super.clone();
			// Deep clone.
			obj.timePeriods = new TimeZonePeriod[NUMBER_OF_DAYS][TIMEPERIODS_PER_DAY];
			// The target always has NUMBER_OF_DAYS rows. Each row is replaced by a clone of the
			// matching source row.
			for (int i = 0 ; i < timePeriods.length ; i++) {
				obj.timePeriods[i] = (TimeZonePeriod[]) cloneArray(timePeriods[i]);
			}
			return obj;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
	
	/**
	 * Disable the time zone. Sets all days to disabled.
	 */
	public void disable() {
		mName = "";
		for (TimeZonePeriod[] day : timePeriods) {
			for (TimeZonePeriod period : day) {
				period.disable();
			}
		}
	}


	/**
	 * Gets the time periods corresponding the given day id.
	 * @param day
	 * @return
	 */
	public TimeZonePeriod[] getTimePeriodsOfDay(int day) {
		// Returns null when day is not one of DateTime.DAY_IDENTIFIERS.
		for (int i = 0 ; i < DateTime.DAY_IDENTIFIERS.length ; i++) {
			if (DateTime.DAY_IDENTIFIERS[i] == day) {
				return this.timePeriods[i];
			}
		}
		return null;
	}
	

	@Override
	 public void init() {
		mName = "";
		
		timePeriods = new TimeZonePeriod[NUMBER_OF_DAYS][TIMEPERIODS_PER_DAY];
		for (TimeZonePeriod[] day : timePeriods) {
			for (int i = 0 ; i < day.length ; i++) {
				day[i] = new TimeZonePeriod();
				day[i].store();
				day[i].init();
			}
		}
	}


	@Override
	public boolean isModified() {
		// Check parent's members
		boolean result = super.isModified();
		// Stops at the first modified period.
		if (result == false) {
			// Check my own members
			for(TimeZonePeriod[] day : timePeriods) {
				for(TimeZonePeriod period : day) {
					result = period.isModified();
					if (result) {
						break;
					}
				}
				if (result) {
					break;
				}
			}
		}
		return result;	
	}

	/** 
	 * Checks if any of the time periods is enabled.
	 * @return
	 */
	public boolean isEnabled() {
		for (TimeZonePeriod[] day : timePeriods) {
			for (TimeZonePeriod period : day) {
				if (period.isEnabled()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override	
	public void store() {
		// The periods are stored along with the object, matching the per-period check in
		// isModified.
		super.store();
		for (TimeZonePeriod[] day : timePeriods) {
			for (TimeZonePeriod period : day) {
				period.store();
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(mName).append(", ");
		sb.append(Arrays.deepToString(timePeriods));
		sb.append("]");
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Periods are compared by value through Arrays.deepEquals, which uses
		// TimeZonePeriod.equals.
		if (obj instanceof TimeZone) {
			TimeZone z = (TimeZone) obj;
			return 	(this.mName == null ? z.mName == null :
					  this.mName.equals(z.mName)) &&
					Arrays.deepEquals(this.timePeriods, z.timePeriods);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Throws, so a TimeZone cannot be used as a key in hash-based collections.
		throw new UnsupportedOperationException("Intensionally not implemented");
	}


	//************************************************************************
	// DBObject implementation
	//************************************************************************
	@Override
	public void readObject(ByteBuffer b) throws IOException {
		// Read timeperiods
		timePeriods = new TimeZonePeriod[NUMBER_OF_DAYS][TIMEPERIODS_PER_DAY];
		// For each day, all start times come first, then all stop times: 7 × (3 + 3) = 42 values
		// before the name.
		for(TimeZonePeriod[] days : timePeriods) {			
			for(int i = 0 ; i < days.length ; i++) {
				days[i] = new TimeZonePeriod();
			}
			for(TimeZonePeriod d : days) {
				d.setStartTimeMin(TypeReader.readUnsignedInt(b));
			}
			for(TimeZonePeriod d : days) {
				d.setStopTimeMin(TypeReader.readUnsignedInt(b));
			}
		}

		// The read limit of 33 pairs with the 33 passed to writeStr in writeObject.
		mName = TypeReader.readStr(b, 33, true);

		// Factor 100 records carry three extra bytes, skipped here
		if (getSystemContext().isFactor100()) {
		    TypeReader.readUnsignedByte(b);
		    TypeReader.readUnsignedByte(b);
		    TypeReader.readUnsignedByte(b);
		}
		
	}


	@Override
	public void writeObject(ByteBuffer b) {		
		// Same order as readObject: per day, the starts and then the stops.
		for(TimeZonePeriod[] days : timePeriods) {						
			for(TimeZonePeriod d : days) {
				TypeWriter.writeUnsignedInt(d.getStartTimeMin(), b);
			}
			for(TimeZonePeriod d : days) {
				TypeWriter.writeUnsignedInt(d.getStopTimeMin(), b);
			}
		}

		TypeWriter.writeStr(mName, b, 33);

		// Three extra bytes for Factor 100, written as zeros
		if (getSystemContext().isFactor100()) {
		   b.put((byte) 0);
		   b.put((byte) 0);
		   b.put((byte) 0);
		}
	}

}
