/*
 * Outgoing class 100, type 5 test command. Like the lid switch test, its writeData writes nothing,
 * which leaves the payload empty.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class TestOffWallSwitchMessage extends Message {
	
	/*
		classtype		: 100
		messagetype		: 5
	*/
	
	public TestOffWallSwitchMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)100, (short)5);
	}

	@Override
	protected void writeData(ByteBuffer data) {
	}
}
