/*
 * Outgoing class 100, type 3 test command carrying one key code. The payload is a single byte
 * holding the low 8 bits of the key.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class TestKeyMessage extends Message {
	
	/*
		classtype		: 100
		messagetype		: 3
	*/
	
	private final int key;

	public TestKeyMessage(int key) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)100, (short)3);
		this.key = key;
	}
	
	@Override
	protected void writeData(ByteBuffer b) {
		b.put((byte)key);
	}
}
