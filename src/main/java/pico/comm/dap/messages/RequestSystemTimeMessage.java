/*
 * Requests the system time; the message has no payload and sets only the header's class and type.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RequestSystemTimeMessage extends Message
{

    public RequestSystemTimeMessage()
    {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 97, (short) 32);
    }

}
