/*
 * Decodes an incoming message announcing a file. readData reads a one-byte file type and then an
 * unsigned size, and leaves both in public fields for callers.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class StartFileDownloadMessage extends Message {
	
	public int fileType;
	public long size;
	
	public StartFileDownloadMessage(MessageHeader header, ByteBuffer data) throws IOException {
		super(new SystemContext(), header, data);
	}

	@Override
	protected void readData(ByteBuffer b) throws IOException {
		// The file type byte must be read before the size, since the fields are positional.
		fileType		= TypeReader.readUnsignedByte(b);
		size			= TypeReader.readUnsignedInt(b);
	}
}
