/*
 * Requests progress; the message has no payload. The replies are parsed as ProgressMessage.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RequestProgressMessage extends Message
{
    public RequestProgressMessage()
    {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 97, (short) 66);
    }

}
