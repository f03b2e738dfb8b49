/*
 * Parses an incoming request for a file block into public fields: sub-address, file type, data
 * offset and size, read in that order.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class RequestNextFileBlockMessage extends Message {

    public int subAddress;
    public long dataOffset;
    public long size;
    public int fileType;

    public RequestNextFileBlockMessage(MessageHeader h, ByteBuffer b) throws IOException  {
        super(new SystemContext(), h, b);
    }
    
    @Override
    protected void readData(ByteBuffer b){
        // b.get() returns a signed byte, so subAddress lies between −128 and 127, while fileType
        // is read unsigned.
        subAddress = b.get();
        fileType = TypeReader.readUnsignedByte(b);
        dataOffset = TypeReader.readUnsignedInt(b);
        size = TypeReader.readUnsignedInt(b);
    }
}
