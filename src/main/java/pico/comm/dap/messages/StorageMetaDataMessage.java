/*
 * Decodes an incoming class 97, type 43 message: one storage byte, then all remaining bytes as
 * metadata. The constructor sets the class and type again after the superclass is built.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class StorageMetaDataMessage extends Message {

	/*
		classtype		: 97
		messagetype		: 43
	*/
	
	private int storage;
	public byte[] metaData;
	
	public StorageMetaDataMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
		/* override behaviour set by super */
		getHeader().setMessageClassAndType((short)97, (short)43);
	}
	
	@Override
	protected void readData(ByteBuffer b) throws IOException {
		storage	= TypeReader.readUnsignedByte(b);
		// Takes everything left in the buffer, so an empty remainder gives a zero-length array
		// rather than an error.
		metaData= new byte[b.remaining()];
		b.get(metaData, 0, metaData.length);
	}
}
