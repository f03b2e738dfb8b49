/*
 * Requests the system id from one controller. Unlike most requests here, it passes false to the
 * base constructor, and it has no payload.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;

public class RequestSystemIdMessage extends Message
{

    public RequestSystemIdMessage(ControllerAddress a)
    {

        super(new SystemContext(), false);
        getHeader().setMessageClassAndType((short) 64, (short) 52);
        getHeader().setDestControllerAddress(a);
    }

}
