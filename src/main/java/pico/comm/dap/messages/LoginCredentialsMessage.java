/*
 * Outgoing login message of class 0x40, type 0x28 whose payload is credentialsMd5, which the
 * caller assigns before writeData runs.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

/** Contains the challenge response which is an MD5 sum.
 */
public class LoginCredentialsMessage extends Message {
	
	/**
	 * Written as is, with no length check.
	 */
	public byte[] credentialsMd5;
	
	public LoginCredentialsMessage() {
		super(new SystemContext(), false);
		getHeader().setMessageClassAndType((short)0x40, (short)0x28);
	}

	protected void writeData(ByteBuffer b) {
		TypeWriter.writeByteArray(credentialsMd5, b);
	}
}
