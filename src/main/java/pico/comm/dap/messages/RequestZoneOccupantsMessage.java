package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

/**
 * Requests the occupants of one zone. The zone number is sent as a single unsigned 32-bit value.
 */
public class RequestZoneOccupantsMessage extends Message {

    private final int zone;

    public RequestZoneOccupantsMessage(int zone) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 51);
        this.zone = zone;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        // The zone is the entire payload; nothing comes before or after it.
        TypeWriter.writeUnsignedInt(zone, b);
    }

}
