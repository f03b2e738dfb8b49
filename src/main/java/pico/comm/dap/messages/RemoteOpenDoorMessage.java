/*
 * An outgoing message with no payload; the constructor sets only the header's class and type.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RemoteOpenDoorMessage extends Message
{

    public RemoteOpenDoorMessage()
    {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 99, (short) 34);
    }
    
}
