package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

/** Instructs the connected device to disable the sendout of events in realtime.
 * <p>Message class: 0x60, Message Type: 0x22
 */
public class DisableRtEventSendoutMessage extends Message {

	public DisableRtEventSendoutMessage() {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)0x60, (short)0x22);
	}
}
