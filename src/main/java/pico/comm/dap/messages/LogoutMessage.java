package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Sent to logout from the server.
 * <p>Messageclass: 0x40, Messagetype: 0x2b
 */
public class LogoutMessage extends Message {

	public LogoutMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)0x40, (short)0x2b);
	}
}
