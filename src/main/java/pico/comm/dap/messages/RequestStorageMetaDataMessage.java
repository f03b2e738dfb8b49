/*
 * Requests the metadata of one storage on a given controller. The payload is just the storage
 * number, truncated to one byte.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;

public class RequestStorageMetaDataMessage extends Message
{
    private final int storage;

    public RequestStorageMetaDataMessage(ControllerAddress a, int storage)
    {

        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 97, (short) 42);
        getHeader().setDestControllerAddress(a);
        this.storage = storage;
    }

    @Override
    protected void writeData(ByteBuffer b)
    {
        // The cast keeps the low 8 bits, so storage 256 is sent as 0.
        b.put((byte) storage);
    }
}
