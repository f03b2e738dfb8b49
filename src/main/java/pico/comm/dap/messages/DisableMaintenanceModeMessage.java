package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Instructs the current connection to disable the maintenance mode.<p>
 *  Message sent through a direct connection.<p>
 *  Messageclass: 0x61, Messagetype: 0x37
 */
public class DisableMaintenanceModeMessage extends Message {

	public DisableMaintenanceModeMessage(SystemContext c) {
		super(c, true);
		getHeader().setMessageClassAndType((short)0x61, (short)0x37);
	}
}
