/*
 * Decodes an error reply to a firmware image commit. Its payload is a single unsigned byte, the
 * intended node subaddress, which readData stores in subAddress.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class CommitFirmwareImageErrorMessage extends Message {
    private int subAddress; // 00 - u8 - Intended Node Subaddress

    public CommitFirmwareImageErrorMessage(final MessageHeader header, final ByteBuffer data) throws IOException {
        super(new SystemContext(), header, data);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        subAddress = TypeReader.readUnsignedByte(b);
    }
}
