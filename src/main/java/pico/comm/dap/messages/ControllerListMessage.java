/*
 * Decodes a controller list reply into two raw byte maps of equal length, dbMap first and then
 * onlineMap. Their size depends on the clevel: below 0x1e each map is 2 bytes, and from 0x1e on
 * each is 7 bytes.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.BitSet;

import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class ControllerListMessage extends Message {

    public byte[] dbMap;
    public byte[] onlineMap;

    public ControllerListMessage(final SystemContext c, final MessageHeader h, final ByteBuffer data) throws IOException {
        super(c, h, data);
    }

    /**
     * Unpacks the bytes into a BitSet, least significant bit first. Bit j of byte i becomes index
     * i*8+j, so the array {0x05} sets indices 0 and 2.
     */
    private static BitSet get_bitset_from_array(final byte[] a) {
        final int actualbitsize = a.length * 8;
        final BitSet result = new BitSet(actualbitsize);
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < 8; j++) {
                final int bitIndex = i * 8 + j;
                final int mask = 1 << j;
                result.set(bitIndex, (a[i] & mask) == mask);
            }
        }
        return result;
    }

    @Override
    protected void readData(final ByteBuffer b) {
        // For example, clevel 0x1d reads 2+2 bytes, or 16 bits per map, while clevel 0x1e reads
        // 7+7 bytes, or 56 bits per map.
        if (getClevel() < 0x1e) {
            dbMap = TypeReader.readByteArray(b, CLEVEL_PRE_30_MAP_SIZE);
            onlineMap = TypeReader.readByteArray(b, CLEVEL_PRE_30_MAP_SIZE);
        } else {
            dbMap = TypeReader.readByteArray(b, CLEVEL_30_MAP_SIZE);
            onlineMap = TypeReader.readByteArray(b, CLEVEL_30_MAP_SIZE);
        }
    }

    private static final int CLEVEL_PRE_30_MAP_SIZE = 2;
    private static final int CLEVEL_30_MAP_SIZE = 7;
}
