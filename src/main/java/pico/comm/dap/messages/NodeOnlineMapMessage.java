/*
 * Decodes a node type byte and a 13-byte online map, and getNodeType turns the raw type into the
 * NodeType enum.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Reports whether the nodes in given range are up or down. */
public class NodeOnlineMapMessage extends Message {

	public static enum NodeType {dcu, ccu, dcu_synch, ccu_synch, unknown};
	
	public byte[] onlineMap;
	
	private int nodeType;
	
	private static final int MAP_SIZE = 13;
	
	public NodeOnlineMapMessage(MessageHeader h, ByteBuffer data) throws IOException {
		super(new SystemContext(), h, data);
	}
	
	public NodeType getNodeType() {
		// Codes 0 to 3 map to dcu, ccu, dcu_synch and ccu_synch in that order; any other code,
		// e.g. 7, gives unknown.
		switch( nodeType ) {
			case 0: return NodeType.dcu;
			case 1: return NodeType.ccu;
			case 2: return NodeType.dcu_synch;
			case 3: return NodeType.ccu_synch;
		}
		return NodeType.unknown;
	}

	protected void readData(ByteBuffer b) {
		// b.get() is signed, so a byte above 0x7F becomes a negative nodeType and reports unknown.
		nodeType = b.get();
		onlineMap = TypeReader.readByteArray(b, MAP_SIZE);
	}
}
