/*
 * Access group record of record type 4, holding a name, a numeric group code and a relay flag kept
 * in the inherited flags. The superclass handles the record header, and the name and code follow
 * it in the buffer only while the record is valid.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.FlagsHelper;

public class AccessGroupInfo extends DBInfoRecord {

    private int groupCode;
    public static final int FLAG_USES_RELAYS = 3;

    public AccessGroupInfo(SystemContext c, int recnbr) {
        super(c, (short) 4, recnbr);
    }

    public AccessGroupInfo(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, (short) 4, serialized);
    }

    @Published
    public boolean getUsesRelays() {
        // True when either of the two lowest flag bits is set.
        return (getFlags() & 0b11) > 0;
    }

    @Published
    public void setUsesRelays(boolean value) {
        setFlags(FlagsHelper.setFlag(getFlags(), FLAG_USES_RELAYS, value));
    }

    @Published
    public int getGroupCode() {
        return groupCode;
    }

    @Published
    public void setGroupCode(int value) {
        groupCode = value;
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        super.readObject(b);
        if (isValid()) {
            // Read order must match writeObject: the name first, then the code as an unsigned
            // short.
            setName(TypeReader.readStr(b, 33, false));
            groupCode = TypeReader.readUnsignedShort(b);
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        super.writeObject(b);
        if (isValid()) {
            TypeWriter.writeStr(getName(), b, 0);
            TypeWriter.writeUnsignedShort(groupCode, b);
        }
    }
}
