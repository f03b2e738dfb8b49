/*
 * Requests the controller list. The payload is a single boolean that is always true.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestControllerListMessage extends Message
{

    public RequestControllerListMessage()
    {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 64, (short) 34);
    }
    
    @Override
    protected void writeData(ByteBuffer b) {
        TypeWriter.writeBoolean(true, b);
    }
}
