/*
 * Builds a message of class 0x62, type 0x21 addressed to one controller, carrying a new 16-byte
 * key as its whole payload.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class NewEncryptionKeyMessage extends Message {
	
	private byte[] key;
	
	public static final int KEY_SIZE = 16;
	
	public NewEncryptionKeyMessage(ControllerAddress a, byte[] key) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)0x62, (short)0x21);
		getHeader().setDestControllerAddress(a);
		// The key length is checked after the header is set up, so a wrong size throws
		// IllegalArgumentException and no message is produced.
		if( key.length != KEY_SIZE )
			throw new IllegalArgumentException();
		this.key = key;
	}
	
	protected void writeData(ByteBuffer b) {
		TypeWriter.writeByteArray(key, b);
	}
}
