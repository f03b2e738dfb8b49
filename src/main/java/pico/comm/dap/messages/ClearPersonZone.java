/*
 * Builds an outgoing message of class 0x60 and type 0x37 whose only payload is a record number.
 * DataTypeIOHelper encodes the number according to the SystemContext that the caller passes in.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.DataTypeIOHelper;

public class ClearPersonZone extends Message {

    private final int recordNumber;

    public ClearPersonZone(final SystemContext c, final int recnbr) {
        super(c, true);
        getHeader().setMessageClassAndType((short) 0x60, (short) 0x37);
        recordNumber = recnbr;
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        DataTypeIOHelper.writeRecordNumber(getSystemContext(), b, recordNumber);
    }
}
