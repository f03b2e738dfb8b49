/*
 * Builds an outgoing acknowledgement of class 0x60 and type 0x25 that carries one sequence id.
 * Contexts with clevel 0x21 or higher that are not pico write the id as an unsigned long; all
 * others write it as an unsigned int.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class AckAlarmEventMessage extends Message {

    private final long sequenceId;

    public AckAlarmEventMessage(final SystemContext c, final long sequenceid) {
        super(c, true);
        getHeader().setMessageClassAndType((short) 0x60, (short) 0x25);
        sequenceId = sequenceid;
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        final SystemContext c = getSystemContext();
        // For example, clevel 0x21 on a non-pico context takes the long form, while clevel 0x20,
        // or any clevel when isPico is true, takes the int form.
        if (c.getClevel() >= 0x21 && !c.isPico()) {
            TypeWriter.writeUnsignedLong(sequenceId, b);
        } else {
            TypeWriter.writeUnsignedInt(sequenceId, b);
        }
    }

}
