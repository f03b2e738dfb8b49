/*
 * Represents a message of class 0x40 and type 0x2D with no payload fields of its own. The
 * no-argument constructor builds it for sending, and the other constructor decodes a received
 * header and buffer.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;

public class CloseComMessage extends Message {

    public CloseComMessage() {
        super(new SystemContext(), false);
        getHeader().setMessageClassAndType((short) 0x40, (short) 0x2D);
    }

    public CloseComMessage(final MessageHeader header, final ByteBuffer data) throws IOException {
        super(new SystemContext(), header, data);
    }

}
