/*
 * Outgoing file block of class 0x61, type 0x25. Callers set the public fields before sending, and
 * writeData serializes them in declaration-independent wire order.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

/**	Contains a block of file data.
 * <p>Message class: 0x61, Message Type: 0x25
 */
public class FileBlockMessage extends Message {
	public int subAddress;
	public long dataOffset;
	public long dataSize;
	public byte[] data;
	public int fileType;

	public FileBlockMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)0x61, (short)0x25);
	}

	protected void writeData(ByteBuffer b) {
		// Sub address and file type each go out as one byte holding only their low 8 bits, e.g.
		// 0x1FF is sent as 0xFF.
		b.put((byte)(subAddress & 0xff));
		b.put((byte)(fileType & 0xff));
		TypeWriter.writeUnsignedInt(dataOffset, b);
		// dataSize is written as set and is not derived from data.length, so callers keep the two
		// in step.
		TypeWriter.writeUnsignedInt(dataSize, b);
		TypeWriter.writeByteArray(data, b);
	}
}
