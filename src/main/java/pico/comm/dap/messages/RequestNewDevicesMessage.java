/*
 * Requests the list of new devices; the message has no payload and sets only the header's class
 * and type.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RequestNewDevicesMessage extends Message
{
    public RequestNewDevicesMessage()
    {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 64, (short) 54);
    }

}
