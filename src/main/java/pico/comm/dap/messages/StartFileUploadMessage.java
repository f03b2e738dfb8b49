/*
 * Outgoing class 97, type 35 request that opens a file upload. Callers set the public fields
 * before sending. writeData emits the sub-address and file type as single bytes, then the size,
 * then the checksum bytes.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class StartFileUploadMessage extends Message {

	/*
		classtype		: 97
		messagetype		: 35
	*/
	
	public int subAddress;
	public int fileType;
	public long size;
	/**
	 * Not validated here. Its bytes follow the size directly, with no length prefix written in
	 * this method.
	 */
	public byte[] checksum;

	public final static int
		FILE_TYPE_TERMINAL_FIRMWARE_IMAGE		= 0,
		FILE_TYPE_TERMINAL_DATA_IMAGE			= 1,
		FILE_TYPE_TERMINAL_SOUND0				= 2,
		FILE_TYPE_TERMINAL_SOUND1				= 3,
		FILE_TYPE_TERMINAL_SOUND2				= 4,
		FILE_TYPE_TERMINAL_FIRMWARE_IMAGE_LG	= 16,
		FILE_TYPE_TERMINAL_DATA_IMAGE_LG		= 17,

		FILE_TYPE_BACKUP						= 32,
		FILE_TYPE_PDF							= 33,

		FILE_TYPE_CONTROLLER_STORAGE1			= 1,
		FILE_TYPE_CONTROLLER_STORAGE2			= 2;
	
	public StartFileUploadMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)97, (short)35);
	}

	@Override
	protected void writeData(ByteBuffer b) {
		// Both byte casts keep only the low 8 bits, and every FILE_TYPE code fits within that.
		b.put((byte)subAddress);
		b.put((byte)fileType);
		TypeWriter.writeUnsignedInt(size,b);
		TypeWriter.writeByteArray(checksum, b);
	}
}
