/*
 * Builds a request for one device node's information. The controller part of the node address
 * becomes the header destination, and the raw sub-address becomes the one-byte payload.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.NodeAddress;

public class RequestDeviceNodeInfoMessage extends Message
{

    private final int subAddress;

    public RequestDeviceNodeInfoMessage(NodeAddress a)
    {

        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 64, (short) 50);
        getHeader().setDestControllerAddress(a.asControllerAddress());
        subAddress = a.getRawSubAddr();
    }
    
    @Override
    protected void writeData(ByteBuffer b) {
        // The cast keeps only the low 8 bits, so a sub-address of 0x1FF goes out as 0xFF.
        b.put((byte)subAddress);
    }
}
