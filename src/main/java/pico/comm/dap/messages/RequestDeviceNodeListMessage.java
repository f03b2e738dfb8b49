/*
 * An outgoing device-node-list request with no payload; only the header's class and type are set.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RequestDeviceNodeListMessage extends Message
{

    public RequestDeviceNodeListMessage()
    {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 64, (short) 48);
    }
}
