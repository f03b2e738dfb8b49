package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Reports how many entries there are in the database of the given file type. */
public class NofItemsInDbMessage extends Message {
	public byte fileType;
	public int nofItems;
	
	public NofItemsInDbMessage(MessageHeader h, ByteBuffer b) throws IOException {
		super(new SystemContext(), h, b);
	}

	protected void readData(ByteBuffer b) {
		fileType = b.get();
		nofItems = (int)TypeReader.readUnsignedInt(b);
	}
}
