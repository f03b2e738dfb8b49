/*
 * Sends a door-state request to one controller. The payload is a single boolean, taken from the
 * constructor's enable argument and fixed once the message is built.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestDoorStateMessage extends Message
{

    private final boolean enable;

    public RequestDoorStateMessage(ControllerAddress a, boolean enable)
    {

        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 38);
        getHeader().setDestControllerAddress(a);
        this.enable = enable;
    }
    
    @Override
    protected void writeData(ByteBuffer b) {
        TypeWriter.writeBoolean(enable, b);
    }
    
}
