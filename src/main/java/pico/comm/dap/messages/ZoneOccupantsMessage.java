/*
 * Decodes an incoming list of zone entries. The layout is an ignored unsigned int, an entry count,
 * then that many 9-byte records, which are kept raw and exposed through getData.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class ZoneOccupantsMessage extends Message {
	
	private byte[] zoneStateData;
	public int nofItems;

	public ZoneOccupantsMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}
	
	/**
	 * Each call wraps the same array in a new buffer with its own position. Callers' reads do not
	 * disturb each other, but they share the underlying bytes.
	 */
	public ByteBuffer getData() {
		return ByteBuffer.wrap(zoneStateData);
	}

	@Override
	protected void readData(ByteBuffer b) {
		TypeReader.readUnsignedInt(b); // unknown data
		long count = TypeReader.readUnsignedInt(b);
		// Rejects counts that would need more bytes than remain. With 40 bytes left, 40 / 9 = 4,
		// so at most 4 entries (36 bytes) are accepted.
		if (count < 0 || count > b.remaining() / 9)
			throw new BufferUnderflowException();
		nofItems=(int)count;
		zoneStateData= TypeReader.readByteArray(b, nofItems*9);
	}
}
