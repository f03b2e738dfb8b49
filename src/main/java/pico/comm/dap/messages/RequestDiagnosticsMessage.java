/*
 * Sends a diagnostics request with no payload to the given controller, which is set as the header
 * destination.
 */
package pico.comm.dap.messages;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;

public class RequestDiagnosticsMessage extends Message {

    public RequestDiagnosticsMessage(ControllerAddress controllerAddress) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 64, (short) 46);
        getHeader().setDestControllerAddress(controllerAddress);
    }

}
