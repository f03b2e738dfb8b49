/*
 * Asks for the list of records of one database file type, using class 0x42 and type 0x21. The
 * payload is the single file type byte. The second constructor wraps a received header and buffer.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;

public class DBRequestListMessage extends Message implements RecordFileType {

    public DBRequestListMessage(final SystemContext c, final short filetype) {
        super(c, true);
        getHeader().setMessageClassAndType((short) 0x42, (short) 0x21);
        fileType = filetype;
    }

    public DBRequestListMessage(final SystemContext c, final MessageHeader h, final ByteBuffer data) throws IOException {
        super(c, h, data);
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        // The file type is passed through checkAndWriteFiletype with the context before being
        // narrowed to one byte.
        b.put((byte) checkAndWriteFiletype(getSystemContext(), fileType));
    }

    private short fileType;

    @Override
    public short getFileType() {
        return fileType;
    }

}
