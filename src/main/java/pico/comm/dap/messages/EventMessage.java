/*
 * Holds the raw payload of a received hardware event; getData wraps the stored bytes in a new
 * ByteBuffer on each call.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Hardware event message.
 */
public class EventMessage extends Message {

	private byte[] eventData;
	
	public EventMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}
	
	public ByteBuffer getData() {
		return ByteBuffer.wrap(eventData);
	}

	protected void readData(ByteBuffer b) {
		// Payload length is the header's message size minus a fixed 48, e.g. a message size of 60
		// leaves 12 event bytes.
		eventData = TypeReader.readByteArray(b, getHeader().getMessageSize() - 48);
	}
}
