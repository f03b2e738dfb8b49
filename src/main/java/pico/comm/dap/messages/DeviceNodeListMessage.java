/*
 * Decodes a reply whose payload is one unsigned short, a bit map of device nodes. It is stored in
 * an int so that all 16 bits stay non-negative; for example, 0x8001 reads as 32769.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/**
 * Carries a bit map of the device nodes.
 */
public class DeviceNodeListMessage extends Message {

    public DeviceNodeListMessage(final MessageHeader h, final ByteBuffer b) throws IOException {
        super(new SystemContext(), h, b);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        deviceNodeMap = TypeReader.readUnsignedShort(b);
    }

    public int deviceNodeMap;

}
