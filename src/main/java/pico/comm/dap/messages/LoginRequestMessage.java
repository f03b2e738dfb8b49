/*
 * Builds an outgoing login request of class 0x40, type 0x26 with no payload fields.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Sent to request a login.
 */
public class LoginRequestMessage extends Message {

	public LoginRequestMessage() {
		super(new SystemContext(), false);
		getHeader().setMessageClassAndType((short)0x40, (short)0x26);
	}
}
