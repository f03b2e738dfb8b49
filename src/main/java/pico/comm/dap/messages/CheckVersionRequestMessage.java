/*
 * Encodes a version check request of class 0x61 and type 0x43. The payload is one byte of package
 * type, one byte of locale id, and then the devices string. The PACKAGE_TYPE constants name the
 * values used for the first byte.
 */
package pico.comm.dap.messages;

import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.io.TypeWriter;

public class CheckVersionRequestMessage extends Message {

    private final int packageType;
    private final int language_id;
    private final String devices;

    public CheckVersionRequestMessage(final int packagetype, final int locale, final String devices) {
        // The constructor takes no context and builds a new SystemContext itself.
        super(new SystemContext(), true);
        getHeader().setMessageClassAndType((short) 0x61, (short) 0x43);
        packageType = packagetype;
        language_id = locale;
        this.devices = devices;
    }

    @Override
    protected void writeData(final ByteBuffer b) {
        // The casts keep only the low eight bits, so a package type or locale of 256 would be sent
        // as 0.
        b.put((byte) packageType);
        b.put((byte) language_id);
        TypeWriter.writeStr(devices, b, 0);
    }

    public static final int PACKAGE_TYPE_LANGUAGE = 0;
    public static final int PACKAGE_TYPE_FIRMWARE = 1;
    public static final int PACKAGE_TYPE_PCCLIENT = 2;
    public static final int PACKAGE_TYPE_BASELAYOUT = 3;

}
