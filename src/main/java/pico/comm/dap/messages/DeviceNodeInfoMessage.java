/*
 * Decodes information about one device node. The fields in order are the subaddress, the clevel,
 * an 8-byte capability mask, firmware and hardware versions, a type name with a limit of 4, an
 * extra data byte, two skipped bytes, the blevel, and finally a 6-byte serial. Unlike
 * DeviceDetectedMessage, the serial comes last and there is no controller address or network
 * field.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.dap.SubAddress;
import pico.comm.io.TypeReader;

public class DeviceNodeInfoMessage extends Message {

    public DeviceNodeInfoMessage(final MessageHeader h, final ByteBuffer data) throws IOException {
        super(new SystemContext(), h, data);
    }

    @Override
    public int getClevel() {
        // Returns the clevel read from this node's payload, not the value from the new
        // SystemContext.
        return cLevel;
    }

    /**
     * isDcu is true exactly when SubAddress.isControllerAddress accepts the stored subaddress.
     */
    public boolean isDcu() {
        return SubAddress.isControllerAddress(subAddress);
    }

    @Override
    protected void readData(final ByteBuffer b) {
        subAddress = TypeReader.readUnsignedByte(b);
        cLevel = TypeReader.readUnsignedByte(b);
        capabilities = TypeReader.readByteArray(b, CAPABILITIES_BYTE_MASK_SIZE);
        firmwareVersion = TypeReader.readUnsignedInt(b);
        hardwareVersion = TypeReader.readUnsignedInt(b);
        typeName = TypeReader.readStr(b, MAX_TYPE_NAME_LEN, true);
        xdata = TypeReader.readUnsignedByte(b);
        // The two ignored bytes must still be consumed so that the blevel and serial are read from
        // the right offsets.
        b.get(); // ignored
        b.get(); // ignored
        bLevel = TypeReader.readUnsignedByte(b);
        serial = TypeReader.readByteArray(b, SERIAL_NUMBER_SIZE);
    }

    public int subAddress;
    public int bLevel;
    public int cLevel;
    public short xdata;
    public String typeName;
    public byte[] capabilities;
    public byte[] serial;
    public long firmwareVersion;
    public long hardwareVersion;

    public static final int CAPABILITIES_BYTE_MASK_SIZE = 8;
    public static final int MAX_TYPE_NAME_LEN = 4;
    public static final int SERIAL_NUMBER_SIZE = 6;

}
