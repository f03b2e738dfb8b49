package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

/**
 * Requests events from a start point onward. The payload layout depends on the SystemContext given
 * to the constructor: its clevel and isPico values decide how wide the sequence id is, and whether
 * the last time and time zone are sent at all.
 */
public class RequestEventsMessage extends Message {

    /**
     * Equals 2^48 − 1, the largest unsigned 48-bit value.
     */
    public static long INFINITE_STOP_TIME = 281474976710655L;

    private final long startTime;
    private final long stopTime;
    private final long lastSequenceId;
    private final long lastTime;
    private final long lastTimeZone;

    /**
     * Takes the caller's context instead of a new one, because writeData reads clevel and isPico
     * from it.
     */
    public RequestEventsMessage(SystemContext c, long starttime, long stoptime,
            long last_sequenceid, long last_time, long last_tz) {
        super(c, true);
        getHeader().setMessageClassAndType((short) 96, (short) 35);
        startTime = starttime;
        stopTime = stoptime;
        lastSequenceId = last_sequenceid;
        lastTime = last_time;
        lastTimeZone = last_tz;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        TypeWriter.writeUnsignedInt(startTime, b);
        TypeWriter.writeUnsignedInt(stopTime, b);

        // eventlevels
        SystemContext c = getSystemContext();
        // Two fixed bytes, 0 and then 0xFF, always follow the times, whatever the constructor
        // arguments were.
        b.put((byte) 0);
        b.put((byte) 0xFF);

        // Example: clevel 0x21 on a non-pico context gives an 8-byte sequence id, while the same
        // clevel on a pico context gives a 4-byte one.
        if (c.getClevel() >= 0x21 && !c.isPico()) {
            TypeWriter.writeUnsignedLong(lastSequenceId, b);
        } else {
            TypeWriter.writeUnsignedInt(lastSequenceId, b);
        }

        // client is able to handle clevel 0x21 features
        if (c.getClevel() >= 0x21) {
            TypeWriter.writeUnsignedInt(lastTime, b);
            TypeWriter.writeUnsignedInt(lastTimeZone, b);
        }
    }
}
