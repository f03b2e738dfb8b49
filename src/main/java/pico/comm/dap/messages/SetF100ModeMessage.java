/*
 * Builds an outgoing class 64, type 55 request addressed to one controller. It carries an IPv4
 * address, a gateway and a netmask as three unsigned ints. The addresses are converted to longs at
 * construction, so the message keeps no reference to the Inet4Address objects.
 */
package pico.comm.dap.messages;

import java.net.Inet4Address;
import java.nio.ByteBuffer;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.io.TypeWriter;

public class SetF100ModeMessage extends Message {

	/*
		classtype		: 64
		messagetype		: 55
	*/
	
	private final long ip, gateway, netmask;
	
	public SetF100ModeMessage(NodeAddress a, Inet4Address ip, Inet4Address gateway, Inet4Address netmask) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)64, (short)55 );
		getHeader().setDestControllerAddress(a.asControllerAddress());
		this.ip = NetworkUtils.Inet4AddressToLong(ip);
		this.gateway = NetworkUtils.Inet4AddressToLong(gateway);
		this.netmask = NetworkUtils.Inet4AddressToLong(netmask);
	}
	
	/**
	 * Address-only variant. All three network fields are zero, so the payload is three zero
	 * values.
	 */
	public SetF100ModeMessage(NodeAddress a) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)64, (short)55 );
		getHeader().setDestControllerAddress(a.asControllerAddress());
		this.ip = 0;
		this.gateway = 0;
		this.netmask = 0;
	}
	
	@Override
	protected void writeData(ByteBuffer b) {
		// The order is ip, gateway, netmask. Reordering these lines changes which value the
		// receiver reads as which.
		TypeWriter.writeUnsignedInt(ip, b);
		TypeWriter.writeUnsignedInt(gateway, b);
		TypeWriter.writeUnsignedInt(netmask, b);
	}

}
