/*
 * Decodes a received file block: a file type byte, an unsigned 32-bit offset, an unsigned 32-bit
 * size, then that many data bytes.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Contains a block of file data.
 */
public class FileBlockDownloadMessage extends Message {

	public long dataOffset;
	public long dataSize;
	public byte[] data;
	
	private int fileType;
	
	public FileBlockDownloadMessage(MessageHeader header, ByteBuffer data) throws IOException {
		super(new SystemContext(), header, data);
	}
	
	protected void readData(ByteBuffer b) throws IOException {
		fileType = TypeReader.readUnsignedByte(b);
		dataOffset = TypeReader.readUnsignedInt(b);
		dataSize = TypeReader.readUnsignedInt(b);
		// The size comes from the wire, so it is checked against the bytes left before the int
		// cast and the read. For example, a size of 100 with 40 bytes remaining throws
		// IOException.
		if (dataSize < 0 || dataSize > b.remaining())
			throw new IOException("Invalid file block size: " + dataSize);
		data = TypeReader.readByteArray(b, (int)dataSize);
	}
}
