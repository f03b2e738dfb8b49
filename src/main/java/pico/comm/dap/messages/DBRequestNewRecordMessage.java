/*
 * Builds a new-record request of class 0x42 and type 0x25. The payload is a record number encoded
 * for the context, the file type byte, and a domain byte. Its layout matches
 * DBRequestRecordMessage, except that the last byte carries the domain instead of zero.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.DataTypeIOHelper;

public class DBRequestNewRecordMessage extends Message implements RecordFileType, RecordIdType {

    public DBRequestNewRecordMessage(final SystemContext c, final short filetype, final int recnbr, final int domain) {
        super(c, true);
        getHeader().setMessageClassAndType((short) 0x42, (short) 0x25);
        fileType = filetype;
        recordNumber = recnbr;
        // The domain is stored as a short but sent as one byte, so only 0 to 255 pass unchanged;
        // 256 would be sent as 0.
        this.domain = (short) domain;
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        DataTypeIOHelper.writeRecordNumber(getSystemContext(), b, recordNumber);
        b.put((byte) checkAndWriteFiletype(getSystemContext(), fileType));
        b.put((byte) domain);
    }

    private final short fileType;
    private final int recordNumber;
    private final short domain;

    @Override
    public short getFileType() {
        return fileType;
    }

    @Override
    public int getRecordId() {
        return recordNumber;
    }
}
