/*
 * Carries one database record in either direction. The sending constructor sets class 0x42 and
 * type 0x24, and writeData emits the file type byte, a zero byte, the chained index and the record
 * bytes. readData parses the same layout back, taking the record length from the header size.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.DataTypeIOHelper;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class DBRecordMessage extends Message implements RecordFileType {

    public DBRecordMessage(final SystemContext c, final short filetype, final byte[] b) {
        super(c, true);
        fileType = filetype;
        getHeader().setMessageClassAndType((short) 0x42, (short) 0x24);
        recordData = b;
    }

    public DBRecordMessage(final SystemContext c, final MessageHeader h, final ByteBuffer b) throws IOException {
        super(c, h, b);
    }

    /**
     * ByteBuffer.wrap does not copy, so writes through the returned buffer change recordData; each
     * call returns a new buffer positioned at 0.
     */
    public ByteBuffer getRecordData() {
        return ByteBuffer.wrap(recordData);
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        b.put((byte) checkAndWriteFiletype(getSystemContext(), fileType));
        b.put((byte) 0);
        // The sending constructor never sets chainedindex, so it is written as 0 unless the public
        // field is assigned first.
        DataTypeIOHelper.writeRecordNumber(getSystemContext(), b, chainedindex);
        TypeWriter.writeByteArray(recordData, b);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        fileType = checkAndReadFiletype(getSystemContext(), TypeReader.readUnsignedByte(b));
        TypeReader.readUnsignedByte(b); // ignored
        chainedindex = DataTypeIOHelper.readRecordNumber(getSystemContext(), b);
        final int dataSize;
        // The overhead subtracted is 48+4 below clevel 0x1e and 48+6 from 0x1e on; for example, a
        // message size of 100 leaves 48 or 46 record bytes.
        if (getClevel() < 0x1e) {
            dataSize = getHeader().getMessageSize() - 48 - 4;
        } else {
            dataSize = getHeader().getMessageSize() - 48 - 6;
        }
        // Sizes below zero or beyond the remaining bytes throw BufferUnderflowException instead of
        // reading a partial record.
        if (dataSize < 0 || dataSize > b.remaining()) {
            throw new BufferUnderflowException();
        }
        recordData = TypeReader.readByteArray(b, dataSize);
    }

    public short fileType;
    public int chainedindex;
    private byte[] recordData;

    @Override
    public short getFileType() {
        return fileType;
    }

}
