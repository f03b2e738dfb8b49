package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;

/** Instructs a DCU to disable the sendout of hardware events.<p>
 *  Messageclass: 0x60, Messagetype: 0x29
 */
public class DisableHardwareEvents extends Message {

	public DisableHardwareEvents(SystemContext c, ControllerAddress a) {
		super(c, true);
		getHeader().setMessageClassAndType((short)0x60, (short)0x29);
		getHeader().setDestControllerAddress(a);
	}
}
