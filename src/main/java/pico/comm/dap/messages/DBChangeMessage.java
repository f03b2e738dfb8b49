/*
 * Decodes a notice about a database record. It reads a record number whose encoding follows the
 * context, then a file type byte passed through checkAndReadFiletype, then an operation byte whose
 * named values are OPERATION_DELETED and OPERATION_CHANGED. The getters expose the file type and
 * record number through the RecordFileType and RecordIdType interfaces.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.DataTypeIOHelper;
import pico.comm.io.TypeReader;

public class DBChangeMessage extends Message implements RecordFileType, RecordIdType {

    public DBChangeMessage(final SystemContext c, final MessageHeader h, final ByteBuffer b) throws IOException {
        super(c, h, b);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        // Fields are read in wire order, so the record number must come first; its width decides
        // where the file type byte starts.
        recordNumber = DataTypeIOHelper.readRecordNumber(getSystemContext(), b);
        fileType = checkAndReadFiletype(getSystemContext(), TypeReader.readUnsignedByte(b));
        operation = TypeReader.readUnsignedByte(b);
    }

    @Override
    public short getFileType() {
        return fileType;
    }

    @Override
    public int getRecordId() {
        return recordNumber;
    }

    public int recordNumber;
    public short operation;
    private short fileType;

    public static final int OPERATION_DELETED = 1;
    public static final int OPERATION_CHANGED = 2;

}
