/*
 * Outgoing request of class 97, type 73 that carries no parameters. Its payload is a single zero
 * byte.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RestoreBackupMessage extends Message {
	
	/*
		classtype		: 97
		messagetype		: 73
	*/

	public RestoreBackupMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)97, (short)73);
	}
	
	@Override
	protected void writeData(ByteBuffer b) {
		// The payload is one fixed zero byte, not an empty body.
		b.put((byte)0);
	}
}
