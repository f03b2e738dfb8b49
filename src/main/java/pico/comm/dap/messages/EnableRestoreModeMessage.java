package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Instructs the connected device to enable the system restore mode.<p>
 * Messageclass: 0x61, Messagetype: 0x45.
 */
public class EnableRestoreModeMessage extends Message {

	public EnableRestoreModeMessage(SystemContext c) {
		super(c, true);
		getHeader().setMessageClassAndType((short)0x61, (short)0x45);
	}
}
