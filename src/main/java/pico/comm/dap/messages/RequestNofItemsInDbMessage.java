/*
 * Asks how many items of one file type are in the database. The type is sent as a single byte.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;

public class RequestNofItemsInDbMessage extends Message {

    private final byte fileType;

    public RequestNofItemsInDbMessage(int filetype) {
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 96, (short) 57);
        // Truncated when the message is built, so only the low 8 bits of filetype are ever sent.
        fileType = (byte) filetype;
    }

    @Override
    protected void writeData(ByteBuffer b) {
        b.put(fileType);
    }
}
