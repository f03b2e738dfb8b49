/*
 * Decodes an incoming time report laid out as an unsigned time value followed by two int offsets.
 * This is the same order that SetSystemTimeMessage writes.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class SystemTimeMessage extends Message {

	public long systemTime;
	public int timezoneOffset;
	public int daylightSavingTimeOffset;
	
	public SystemTimeMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}
	
	@Override
	protected void readData(ByteBuffer b) {
		systemTime = TypeReader.readUnsignedInt(b);
		// Signed reads, so negative offsets come back negative.
		timezoneOffset = b.getInt();
		daylightSavingTimeOffset = b.getInt();
	}
}
