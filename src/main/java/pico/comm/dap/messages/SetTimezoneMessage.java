/*
 * Outgoing class 97, type 65 request carrying a time zone offset and id as ints, plus a domain
 * byte.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class SetTimezoneMessage extends Message {
	
	/*
		classtype		: 97
		messagetype		: 65
	*/

	private final int domain, timeZoneOffset, timeZoneId;
	
	public SetTimezoneMessage(int domain, int timezoneid, int timezoneoffset) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)97, (short)65);
		this.domain  = domain;
		this.timeZoneOffset= timezoneoffset;
		this.timeZoneId = timezoneid;
	}

	@Override
	protected void writeData(ByteBuffer b) {
		// The write order is offset, id, domain, which differs from the constructor's argument
		// order of domain, id, offset.
		b.putInt(timeZoneOffset);
		b.putInt(timeZoneId);
		// Only the low 8 bits of domain are sent, so 258 goes out as 2.
		b.put((byte)domain);
	}
}
