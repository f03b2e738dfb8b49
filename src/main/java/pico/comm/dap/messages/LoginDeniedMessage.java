/*
 * Decodes a received login denial; it reads no payload fields of its own beyond what the
 * superclass keeps.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;

/** Indicates that the login failed.
 */
public class LoginDeniedMessage extends Message {

	public LoginDeniedMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(new SystemContext(), h, data);
	}
}
