/*
 * Requests a block from one storage on a given controller. The payload is the start position, then
 * the length (both unsigned 32-bit), then the storage number as one byte.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestStorageBlockMessage extends Message
{

    private final long blockStartPosition;
    private final long blockLength;
    private final int storage;

    public RequestStorageBlockMessage(
            ControllerAddress a, int storage, long startpos, long length)
    {

        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 97, (short) 44);
        getHeader().setDestControllerAddress(a);
        this.blockStartPosition = startpos;
        this.blockLength = length;
        this.storage = storage;
    }
    
    @Override
    protected void writeData(ByteBuffer b)
    {
        TypeWriter.writeUnsignedInt(blockStartPosition, b);
        TypeWriter.writeUnsignedInt(blockLength, b);
        // The storage byte comes last here, after the position and length, and keeps only the low
        // 8 bits of storage.
        b.put((byte) storage);
    }
}
