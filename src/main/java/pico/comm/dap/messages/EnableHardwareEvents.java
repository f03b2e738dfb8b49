package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;

/** Instructs the addressed device to enable the hardware events.
 * <p>Message class: 0x60, Message Type: 0x28
 */
public class EnableHardwareEvents extends Message {

	public EnableHardwareEvents(SystemContext c, ControllerAddress a) {
		super(c, false);
		getHeader().setMessageClassAndType((short)0x60, (short)0x28);
		getHeader().setDestControllerAddress(a);
	}
}
