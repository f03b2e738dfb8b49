/*
 * Decodes an incoming class 64, type 53 message holding a system id of exactly SYSTEMID_SIZE
 * bytes. It sets that class and type again on the header after construction.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class SystemIdMessage extends Message {

	public byte[] systemId;

	public static final int SYSTEMID_SIZE = 6;
	
	/*
		classtype		: 64
		messagetype		: 53
	*/
	
	public SystemIdMessage(MessageHeader header, ByteBuffer data)
			throws IOException {
		super(new SystemContext(), header, data);
		/* override behaviour set by super */
		getHeader().setMessageClassAndType((short)64, (short)53); 
	}
	
	@Override
	protected void readData(ByteBuffer data) {
		// Reads exactly 6 bytes, and any further bytes in the buffer are left unread.
		systemId=TypeReader.readByteArray(data, SYSTEMID_SIZE);
	}
}
