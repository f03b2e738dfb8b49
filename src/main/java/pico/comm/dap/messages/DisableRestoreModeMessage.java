package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Instructs the connected device to disable the system restore mode.
 * <p>Message class: 0x61, Message Type: 0x46
 */
public class DisableRestoreModeMessage extends Message {

	public DisableRestoreModeMessage(SystemContext c) {
		super(c, true);
		getHeader().setMessageClassAndType((short)0x61, (short)0x46);
	}
}
