/*
 * Outgoing class 100, type 2 test command that sends a switch id and then a rotary value. Each is
 * cut to one byte, so values above 255 keep only their low 8 bits.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class TestRotaryMessage extends Message {
	
	/*
		classtype		: 100
		messagetype		: 2
	 */
	
	private final int switchId, rotaryValue;
	
	public TestRotaryMessage(int switchid, int rotaryvalue) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)100, (short)2);
		this.switchId = switchid;
		this.rotaryValue = rotaryvalue;
	}
	
	@Override
	protected void writeData(ByteBuffer b) {
		b.put((byte)switchId);
		b.put((byte)rotaryValue);
	}
}
