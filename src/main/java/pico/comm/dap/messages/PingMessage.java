package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;

/** Message used to ask if the receiving device is still connected.<p>
 *  Messageclass: 0x40, Messagetype: 0x21
 */
public class PingMessage extends Message {

	public PingMessage() {
		super(new SystemContext(), false);
		getHeader().setMessageClassAndType((short)0x40, (short)0x21);
	}

	public PingMessage(MessageHeader header, ByteBuffer data) throws IOException {
		super(new SystemContext(), header, data);
	}
}
