/*
 * Builds an outgoing request of class 96, type 53. Its payload is the zone followed by the
 * language, each written as an unsigned int.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestZoneReportMessage extends Message {
	
	/*
		classtype		: 96
		messagetype		: 53
	*/

	private final int zone, language;
	
	public RequestZoneReportMessage( int zone, int language) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)96, (short)53);
		this.zone = zone;
		this.language = language;
	}
	
	@Override
	protected void writeData(ByteBuffer b) {
		// Zone must come before language, because the receiver reads the two values by position.
		TypeWriter.writeUnsignedInt(zone, b);
		TypeWriter.writeUnsignedInt(language, b);
	}
}
