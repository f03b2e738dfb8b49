/*
 * Decodes an incoming class 97, type 45 storage block. It reads the start position, the length,
 * the storage id and the block's data bytes, then reads and drops the rest of the fixed-size area.
 * The constructor sets the class and type again after the superclass has built the message.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class StorageBlockMessage extends Message {

	private long blockStartPosition, blockLength;
	private int storage;
	public byte[] blockData;

	public static final int DAP_STORAGE_BLOCK_SIZE = 700;
	
	/*
		classtype		: 97
		messagetype		: 45
	*/
	
	public StorageBlockMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
		/* override behaviour set by super */
		getHeader().setMessageClassAndType((short)97, (short)45);
	}
	
	@Override
	protected void readData(ByteBuffer b) throws IOException {
		blockStartPosition	= TypeReader.readUnsignedInt(b);
		blockLength			= TypeReader.readUnsignedInt(b);

		// Lengths above 0xffff are rejected before the int cast and the array read.
		if(blockLength<0||blockLength>0xffff)
			throw new IOException("block length out of range");

		storage				= TypeReader.readUnsignedByte(b);
		// Example: a length of 300 yields 300 data bytes, and then 400 padding bytes are consumed,
		// so reading ends past the full 700-byte area.
		blockData = TypeReader.readByteArray(b, (int)blockLength);
		
		/* one block is always DAP_STORAGE_BLOCK_SIZE of data in each message */
		TypeReader.readByteArray(b, DAP_STORAGE_BLOCK_SIZE-(int)blockLength);
	}
}
