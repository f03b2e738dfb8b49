/*
 * Represents a class 64, type 44 result. The no-argument constructor prepares an outgoing
 * instance, and the header-and-buffer constructor wraps a received header and payload. readData
 * takes the status from the first byte.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class ResultMessage extends Message {

	/*
		classtype		: 64
		messagetype		: 44
	*/

	public final static int
		RESULT_OK			= 0,
		RESULT_ERROR		= 1;

	/**
	 * Raw status value. isOK treats only 0 as success, so any other value, not just RESULT_ERROR,
	 * counts as failure.
	 */
	public short result;
	
	public ResultMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)64, (short)44);
	}

	public ResultMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(new SystemContext(), h, data);
	}

	public boolean isOK() {
		return result == RESULT_OK;
	}
	
	@Override
	protected void readData(ByteBuffer b) {
		result = TypeReader.readUnsignedByte(b);
		/* note extra byte */
		TypeReader.readUnsignedByte(b);
	}
}
