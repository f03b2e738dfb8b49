/*
 * Outgoing class 100, type 1 test command that sends a 6-byte MAC address exactly as given.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class TestSetMACMessage extends Message {
	
	/*
		classtype		: 100
		messagetype		: 1
	 */
	
	private byte[] mac;
	
	public TestSetMACMessage(byte[] mac) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)100, (short)1);
		// Any other length is rejected at construction. A null array fails here with a
		// NullPointerException.
		if(mac.length!=6)
			throw new IllegalArgumentException();
		this.mac = mac;
	}
	
	@Override
	protected void writeData(ByteBuffer data) {
		TypeWriter.writeByteArray(mac, data);
	}

}
