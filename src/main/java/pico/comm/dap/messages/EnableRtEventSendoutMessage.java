package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

/** Instructs the connected device to enable the sendout of events in realtime.
 * <p>Message class: 0x60, Message Type: 0x21
 */
public class EnableRtEventSendoutMessage extends Message {
	private final boolean onlyAlarmDefinedEvents;
	
	public EnableRtEventSendoutMessage(boolean onlyAlarmDefinedEvents) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)0x60, (short)0x21);
		this.onlyAlarmDefinedEvents = onlyAlarmDefinedEvents;
	}

	protected void writeData(ByteBuffer b) {
		TypeWriter.writeBoolean(onlyAlarmDefinedEvents, b);
	}
}
