package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Instructs the current connection to enable the maintenance mode.
 * <p>Message class: 0x61, Message Type: 0x36
 */
public class EnableMaintenanceModeMessage extends Message {

	public EnableMaintenanceModeMessage(SystemContext c) {
		super(c, true);
		getHeader().setMessageClassAndType((short)0x61, (short)0x36);
	}
}
