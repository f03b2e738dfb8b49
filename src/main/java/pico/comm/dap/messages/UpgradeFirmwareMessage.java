/*
 * Outgoing class 97, type 50 request listing nodes to upgrade, each with a target version.
 * writeData first writes a fixed header: flag and final bytes, the entry count, the PC-client and
 * sound booleans, and two zero padding bytes. It then writes one record per list entry.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;
import java.util.List;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;
import pico.comm.io.TypeWriter;
import pico.types.Version;
import pico.utils.Pair;

public class UpgradeFirmwareMessage extends Message {
	
	/*
		classtype		: 97
		messagetype		: 50
	*/

	private final List <Pair <NodeAddress, Version> > addressList;
	private final boolean updatePcClient, updateSound;
	
	public UpgradeFirmwareMessage(List <Pair <NodeAddress, Version> > n, boolean updatepcclient, boolean updatesound) {
		super(new SystemContext(), true);
		getHeader().setMessageClassAndType((short)97, (short)50);
		this.addressList = n;
		updatePcClient = updatepcclient;
		updateSound = updatesound;
	}

	@Override
	protected void writeData(ByteBuffer b) {
		b.put((byte)1/*flags*/);
		b.put((byte)1/*final*/);
		// The count is taken from the same list the loop below walks, so it matches the number of
		// records written.
		TypeWriter.writeUnsignedShort((short)addressList.size(), b);
		TypeWriter.writeBoolean(updatePcClient, b);
		TypeWriter.writeBoolean(updateSound, b);
		// Two zero bytes of padding after the booleans.
		byte[] dummy = new byte[2];
		TypeWriter.writeByteArray(dummy, b);
		
		// Records follow in list order. Each holds the node's controller address, its raw
		// sub-address and the version as an unsigned int.
		for(Pair <NodeAddress, Version> p : addressList) {
			p.fst.asControllerAddress().writeObject(b);
			TypeWriter.writeUnsignedShort((short)p.fst.getRawSubAddr(), b);
			TypeWriter.writeUnsignedInt(p.snd.getAsLong(), b);
		}

	}
	
}
