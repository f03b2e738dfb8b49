package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Contains information about the endpoint of a direct connection.
 */
public class EnterDAPMessage extends Message {

	private int cLevel;
	private int bLevel;
	private int systemType;
	
	public final static int SYSTEM_TYPE_PICO = 0;
	public final static int SYSTEM_TYPE_F100 = 1;

	public EnterDAPMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}

	/** Returns the clevel of the direct connection endpoint. */
	public int getEndPointClevel() {
		return cLevel;
	}
	
	/** Returns the blevel of the direct connection endpoint. */
	public int getEndPointBlevel() {
		return bLevel;
	}
	
	/** Returns the typeid of the direct connection endpoint. */
	public int getSystemTypeId() {
		return systemType;
	}
	
	protected void readData(ByteBuffer b) {
		systemType = TypeReader.readUnsignedShort(b);
		bLevel = TypeReader.readUnsignedByte(b);
		cLevel = TypeReader.readUnsignedByte(b);
	}
}
