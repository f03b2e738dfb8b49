package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.utils.FlagsHelper;

/**
 * Time schedule info
 */
public class TimeScheduleInfo extends DBInfoRecord {

	/**
	 * Create
	 * @param c Context
	 * @param recnbr Record number
	 */
	public TimeScheduleInfo(SystemContext c, int recnbr) {
		super(c, (short) 2, recnbr);
	}
	
	/**
	 * Create
	 * @param systemContext
	 * @param b Serialized buffer
	 */
	public TimeScheduleInfo(SystemContext systemContext, ByteBuffer b) throws IOException{
		super(systemContext, (short) 2, b);
	}

	/**
	 * Returns type of a time schedule
	 * @return Type of a time schedule
	 */
	public int getType() {
		// Flag 1 is checked first, so if both flags are set the type reads as 1.
		int flags = getFlags();
		
		if (FlagsHelper.isFlagSet(flags, 1))
			return 1;
		
		if (FlagsHelper.isFlagSet(flags, 2))
			return 2;
		
		return 0;
	}
	


	/**
	 * Sets type of the time schedule
	 * @param value Time schedule type
	 */
	public void setType(int value) {
		// A value other than 0, 1 or 2 leaves the flags as they were, but setFlags is still
		// called.
		int flags = getFlags();
		if (value == 0) {
			flags = FlagsHelper.resetFlag(flags, 1);
			flags = FlagsHelper.resetFlag(flags, 2);
		}
		else
		if (value == 1) {
			flags = FlagsHelper.resetFlag(flags, 2);
			flags = FlagsHelper.setFlag(flags, 1);
		}
		else
		if (value == 2) {
			flags = FlagsHelper.resetFlag(flags, 1);
			flags = FlagsHelper.setFlag(flags, 2);
		}
		setFlags(flags);			
	}

	
	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		if (isValid()) {
			// The name is only present for valid records. The same isValid check guards the write,
			// so the two stay paired.
			setName(TypeReader.readStr(b, 32 + 1, false));
		}
	}

	
	@Override
	public void writeObject(ByteBuffer b) {
		super.writeObject(b);		
		if (isValid()) {
			TypeWriter.writeStr(getName(), b, 0);			
		}
	}

}
