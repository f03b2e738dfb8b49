/*
 * Decodes a device detection report from a fixed layout. The fields in order are a controller
 * address, a subaddress, the clevel, an 8-byte capability mask, a 6-byte serial, firmware and
 * hardware versions, a type name with a limit of 4, an extra data byte, two skipped bytes, the
 * blevel and five IPv4 values. readData stores these fields and prints a summary line to standard
 * output. The address getters convert the stored unsigned ints into Inet4Address values through
 * NetworkUtils on each call.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.dap.NodeAddress;
import pico.comm.io.TypeReader;

/**
 * Reports a detected device node with its capabilities, versions and network settings.
 */
public class DeviceDetectedMessage extends Message {

    public DeviceDetectedMessage(final SystemContext c, final MessageHeader h, final ByteBuffer b) throws IOException {
        super(c, h, b);
    }

    public int getBlevel() {
        return bLevel;
    }

    /**
     * Returns the clevel the device reported in its own payload rather than the value the base
     * class would give.
     */
    @Override
    public int getClevel() {
        return cLevel;
    }

    public Inet4Address getEthLanIp() {
        return NetworkUtils.longToInet4Address(ethLanIp);
    }

    public Inet4Address getEthLanNetmask() {
        return NetworkUtils.longToInet4Address(ethLanNetmask);
    }

    public Inet4Address getEthWanIp() {
        return NetworkUtils.longToInet4Address(ethWanIp);
    }

    public Inet4Address getEthWanNetmask() {
        return NetworkUtils.longToInet4Address(ethWanNetmask);
    }

    public Inet4Address getGateway() {
        return NetworkUtils.longToInet4Address(gateway);
    }

    /**
     * Produces two lowercase hex digits per byte with no separators, so {0x01, (byte) 0xab}
     * becomes "01ab".
     */
    private static String bytearray_to_hexstring(final byte[] bs) {
        final StringBuilder s = new StringBuilder();
        for (final byte b : bs) {
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    @Override
    protected void readData(final ByteBuffer b) {
        // The controller address is read first, but it is only joined with the subaddress into
        // nodeAddr after the following fields are read; this does not change the order in which
        // bytes are read.
        final ControllerAddress a = new ControllerAddress(b);
        final int subaddr = TypeReader.readUnsignedByte(b);
        cLevel = TypeReader.readUnsignedByte(b);
        capabilities = TypeReader.readByteArray(b, CAPABILITIES_SIZE);
        serial = TypeReader.readByteArray(b, SERIAL_NUMBER_SIZE);
        firmwareVersion = TypeReader.readUnsignedInt(b);
        hardwareVersion = TypeReader.readUnsignedInt(b);
        typeName = TypeReader.readStr(b, MAX_TYPE_NAME_LEN, true);
        xData = TypeReader.readUnsignedByte(b);
        // These two skipped bytes must still be consumed so the blevel and the network fields line
        // up.
        b.get(); // ignore
        b.get(); // ignore
        nodeAddr = new NodeAddress(a, subaddr);
        // The blevel follows the two skipped bytes; if those reads were dropped, it and every
        // network field would shift by two bytes.
        bLevel = TypeReader.readUnsignedByte(b);
        ethLanIp = TypeReader.readUnsignedInt(b);
        ethLanNetmask = TypeReader.readUnsignedInt(b);
        ethWanIp = TypeReader.readUnsignedInt(b);
        ethWanNetmask = TypeReader.readUnsignedInt(b);
        gateway = TypeReader.readUnsignedInt(b);
        // Every decoded report prints one line with the class name, the node address, the
        // capabilities in hex, the type name, and the LAN and WAN addresses.
        final StringBuilder sb = new StringBuilder();
        sb.append(getClass().getName())
          .append(" - Detected device on node address: ")
          .append(nodeAddr)
          .append(", caps: ")
          .append(bytearray_to_hexstring(capabilities))
          .append(", type: ")
          .append(typeName)
          .append(", lanIp: ")
          .append(NetworkUtils.longToInet4Address(ethLanIp))
          .append(", wanIp: ")
          .append(NetworkUtils.longToInet4Address(ethWanIp));
        System.out.println(sb);
    }

    public short xData;
    public byte[] capabilities;
    public byte[] serial;
    public long firmwareVersion;
    public long hardwareVersion;
    public String typeName;
    private int cLevel;
    private int bLevel;

    /**
     * Only ethLanIp is public; the netmasks, WAN address and gateway are private and can be
     * reached only through the Inet4Address getters.
     */
    public long ethLanIp;
    private long ethLanNetmask;
    private long ethWanIp;
    private long ethWanNetmask;
    private long gateway;
    public NodeAddress nodeAddr;

    public static final int MAX_TYPE_NAME_LEN = 4;
    public static final int CAPABILITIES_SIZE = 8;
    public static final int SERIAL_NUMBER_SIZE = 6;
}
