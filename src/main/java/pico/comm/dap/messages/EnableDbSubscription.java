/*
 * Builds a request of class 0x60, type 0x38 whose entire payload is the file type bytes given to
 * the constructor, written unchanged by writeData.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class EnableDbSubscription extends Message {

	public static final int FILTER_SIZE_BITS = 48;
	
	private final byte[] fileType;
	
	public EnableDbSubscription(SystemContext c, byte[] filetype) {
		super(c, true);
		getHeader().setMessageClassAndType((short)0x60, (short)0x38);
		this.fileType = filetype;
	}

	protected void writeData(ByteBuffer b) {
		TypeWriter.writeByteArray(fileType, b);
	}
}
