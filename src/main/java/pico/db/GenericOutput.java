/*
 * Holds two byte bitmaps, one for relays and one for door control, whose byte sizes come from
 * AccessGroupMetrics for the object's system context. The setters and init keep both arrays at
 * those sizes, readObject reads exactly those sizes, and writeObject writes relay then door in the
 * same order.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

public class GenericOutput extends DBObject {

    private byte[] relayBitmap;
    private byte[] doorBitmap;

    public GenericOutput(SystemContext c) {
        // The context must be set first, because the metrics that size the bitmaps are looked up
        // from it.
        initSystemContextedData(c);
        initSpecialized();
    }

    public GenericOutput(SystemContext c, ByteBuffer serialized) throws IOException {
        initSystemContextedData(c);
        initFromBuffer(serialized);
    }

    private AccessGroupMetrics getMetrics() {
        return AccessGroupMetrics.getMetrics(getSystemContext());
    }

    @Override
    public Object clone() {
        try {
            // super.clone() copies fields shallowly, so both array fields are reassigned from
            // cloneArray before the clone is returned.
            GenericOutput obj = (GenericOutput) super.clone();
            obj.relayBitmap = (byte[]) cloneArray(this.relayBitmap);
            obj.doorBitmap = (byte[]) cloneArray(this.doorBitmap);
            return obj;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Published
    public byte[] getRelayBitmap() {
        return this.relayBitmap;
    }

    @Published
    public void setRelayBitmap(byte[] value) {
        AccessGroupMetrics m = getMetrics();
        // A wrong-length value is resized with Arrays.copyOf: with a size of 4, a 6-byte value
        // keeps its first 4 bytes and a 2-byte value gains two zero bytes; an exact-length array
        // is kept as the same object, not copied.
        if (value.length != m.RELAY_BITMAP_BYTE_SIZE) {
            this.relayBitmap = Arrays.copyOf(value, m.RELAY_BITMAP_BYTE_SIZE);
        } else {
            this.relayBitmap = value;
        }
    }

    @Published
    public byte[] getDoorControlBitmap() {
        return this.doorBitmap;
    }

    @Published
    public void setDoorControlBitmap(byte[] value) {
        AccessGroupMetrics m = getMetrics();
        if (value.length != m.DOORCONTROL_BITMAP_BYTE_SIZE) {
            this.doorBitmap = Arrays.copyOf(value, m.DOORCONTROL_BITMAP_BYTE_SIZE);
        } else {
            this.doorBitmap = value;
        }
    }

    @Override
    public void init() {
        AccessGroupMetrics m = getMetrics();
        this.relayBitmap = new byte[m.RELAY_BITMAP_BYTE_SIZE];
        this.doorBitmap = new byte[m.DOORCONTROL_BITMAP_BYTE_SIZE];
    }

    @Override
    public boolean isModified() {
        // The base check runs first; the bitmaps are compared with the saved copy only when it
        // reports no change, relay before door.
        boolean result = super.isModified();
        if (!result) {
            GenericOutput copy = (GenericOutput) getCopyOfThis();
            result = !ArrayHelper.isEqualArray(this.relayBitmap, copy.relayBitmap);
            if (!result) {
                result = !ArrayHelper.isEqualArray(this.doorBitmap, copy.doorBitmap);
            }
        }
        return result;
    }

    @Override
    public void readObject(ByteBuffer in) throws IOException {
        AccessGroupMetrics m = getMetrics();
        this.relayBitmap = TypeReader.readByteArray(in, m.RELAY_BITMAP_BYTE_SIZE);
        this.doorBitmap = TypeReader.readByteArray(in, m.DOORCONTROL_BITMAP_BYTE_SIZE);
    }

    @Override
    public void writeObject(ByteBuffer out) {
        TypeWriter.writeByteArray(this.relayBitmap, out);
        TypeWriter.writeByteArray(this.doorBitmap, out);
    }
}
