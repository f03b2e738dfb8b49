/*
 * Outgoing class 97, type 71 request that resets one zone. It sends the zone id as an unsigned int
 * followed by the forgive flag as a boolean. It takes its SystemContext from the caller instead of
 * creating one.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class ZoneResetMessage extends Message {

	/*
		classtype		: 97
		messagetype		: 71
	 */

	private final long zoneId;
	private final boolean forgive;
	
	public ZoneResetMessage(SystemContext context, long zoneId, boolean forgive) {
		super(context, true);
		this.zoneId = zoneId;
		this.forgive = forgive;
		getHeader().setMessageClassAndType((short)97, (short)71);
	}
	
	@Override
	protected void writeData(ByteBuffer b) {
		TypeWriter.writeUnsignedInt(zoneId, b);
		TypeWriter.writeBoolean(forgive, b);
	}
}
