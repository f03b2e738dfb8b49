/*
 * Requests event dates between two times. The payload is two unsigned 32-bit values, the start
 * time and then the stop time, in the order writeData needs.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class RequestEventDatesMessage extends Message {

    private final long startTime;
    private final long stopTime;

    public RequestEventDatesMessage(long starttime, long stoptime) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 60);
        this.startTime = starttime;
        this.stopTime = stoptime;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        TypeWriter.writeUnsignedInt(startTime, b);
        TypeWriter.writeUnsignedInt(stopTime, b);
    }

}
