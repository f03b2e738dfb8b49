/*
 * Decodes a list reply for one database file type. It reads one file type byte, then copies an
 * opaque block of item bytes into itemData, taking the block's length from the header's message
 * size.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class DBListMessage extends Message implements RecordFileType {

    public DBListMessage(final SystemContext c, final MessageHeader h, final ByteBuffer data) throws IOException {
        super(c, h, data);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        fileType = checkAndReadFiletype(getSystemContext(), TypeReader.readUnsignedByte(b));
        // The item length is the header size minus 48 and minus the one file type byte; for
        // example, a size of 59 gives 10 item bytes. A negative length, or one larger than the
        // bytes remaining, throws BufferUnderflowException before the copy starts.
        final int itemSize = getHeader().getMessageSize() - 48 - 1;
        if (itemSize < 0 || itemSize > b.remaining()) {
            throw new BufferUnderflowException();
        }
        itemData = new byte[itemSize];
        for (int i = 0; i < itemData.length; i++) {
            itemData[i] = b.get();
        }
    }

    public byte[] itemData;
    private short fileType;

    @Override
    public short getFileType() {
        return fileType;
    }

}
