/*
 * Asks for the next block of a file download. The payload is one file-type byte, then the 32-bit
 * offset and size. The wire order differs from the constructor's argument order.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestNextFileBlockDownloadMessage extends Message {

    private final long dataOffset;
    private final long size;
    private final int fileType;

    public RequestNextFileBlockDownloadMessage(long dataoffset, long size, int filetype) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 97, (short) 57);
        dataOffset = dataoffset;
        this.size = size;
        this.fileType = filetype;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        // The file type is truncated to its low 8 bits and written first, before the offset and
        // size.
        b.put((byte)fileType);
        TypeWriter.writeUnsignedInt(dataOffset, b);
        TypeWriter.writeUnsignedInt(size, b);
    }
}
