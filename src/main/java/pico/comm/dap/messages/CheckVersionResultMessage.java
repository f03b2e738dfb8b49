/*
 * Decodes the reply to a version check. readData reads the payload as one unsigned int into the
 * public version field, which is a long so values above the int range stay non-negative.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class CheckVersionResultMessage extends Message {

    public long version;

    public CheckVersionResultMessage(final MessageHeader h, final ByteBuffer data) throws IOException {
        super(new SystemContext(), h, data);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        version = TypeReader.readUnsignedInt(b);
    }

}
