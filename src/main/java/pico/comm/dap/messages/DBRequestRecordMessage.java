/*
 * Builds a request for one record using class 0x42 and type 0x23. The payload is a record number
 * encoded for the context, the file type byte from checkAndWriteFiletype, and a zero byte. The
 * locked and unlock subclasses keep this payload and only change the header type after this
 * constructor runs.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.DataTypeIOHelper;

public class DBRequestRecordMessage extends Message implements RecordFileType, RecordIdType {

    public DBRequestRecordMessage(final SystemContext c, final short filetype, final int recnbr) {
        super(c, true);
        getHeader().setMessageClassAndType((short) 0x42, (short) 0x23);
        fileType = filetype;
        recordNumber = recnbr;
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        DataTypeIOHelper.writeRecordNumber(getSystemContext(), b, recordNumber);
        b.put((byte) checkAndWriteFiletype(getSystemContext(), fileType));
        // The zero byte keeps the payload the same length as the new-record request, which uses
        // this slot for its domain.
        b.put((byte) 0);
    }

    private final short fileType;
    private final int recordNumber;

    @Override
    public short getFileType() {
        return fileType;
    }

    @Override
    public int getRecordId() {
        return recordNumber;
    }
}
