/*
 * Outgoing class 100, type 4 test command. writeData is overridden to write nothing, so the
 * payload is empty.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class TestLidSwitchMessage extends Message {
	
	/*
		classtype		: 100
		messagetype		: 4
	*/
	
	public TestLidSwitchMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)100, (short)4);
	}

	@Override
	protected void writeData(ByteBuffer data) {
	}
}
