/*
 * Outgoing class 97, type 33 request that sets the clock. The time goes out as an unsigned int,
 * then the time zone and daylight-saving offsets as ints through ByteBuffer.putInt, in the
 * buffer's byte order.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class SetSystemTimeMessage extends Message {
	
	/*
		classtype		: 97
		messagetype		: 33
	*/

	private final long systemTime;
	private final int timeZoneOffset, daylightSavingTimeOffset;
	
	public SetSystemTimeMessage(long systemtime, int timezoneoffset, int daylightsavingtimeoffset) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)97, (short)33);
		this.systemTime = systemtime;
		this.timeZoneOffset = timezoneoffset;
		this.daylightSavingTimeOffset = daylightsavingtimeoffset;
	}

	@Override
	protected void writeData(ByteBuffer b) {
		TypeWriter.writeUnsignedInt(systemTime, b);
		// The offsets use putInt, so negative values keep their sign. SystemTimeMessage reads them
		// back in the same order.
		b.putInt(timeZoneOffset);
		b.putInt(daylightSavingTimeOffset);
	}
}
