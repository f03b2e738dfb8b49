/*
 * Holds one domain's database record. It is a DBInfoRecord of type 3 whose payload, after the base
 * fields, is just a name. readObject and writeObject each let the base class handle its fields
 * first, and touch the name only when isValid() holds. Below protocol level 33, both methods add
 * one trailing byte.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class DomainInfo extends DBInfoRecord {

    public DomainInfo(SystemContext c, int recnbr) {
        super(c, (short) 3, recnbr);
    }

    public DomainInfo(SystemContext c, ByteBuffer serialized)
        throws IOException
    {
        super(c, (short) 3, serialized);
    }

    private DomainInfo() {
    }

    /**
     * Shared placeholder built by the no-argument constructor, so it has no context or record
     * number.
     */
    public static final DomainInfo NullRecord = new DomainInfo();

    @Override
    public void init() {
        super.init();
        // Do nothing else
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {

        super.readObject(b);
        if (isValid()) {

            setName(TypeReader.readStr(b, 33, false));

            // This must consume exactly the byte that writeObject emits below level 33, or every
            // later field in the buffer would be read shifted.
            if (getSystemContext().getClevel() < 33) {
                // older protocol levels carry an extra byte
                TypeReader.readUnsignedByte(b);
            }

        }
    }

    @Override
    public void writeObject(ByteBuffer b) {

        super.writeObject(b);
        if (isValid()) {

            TypeWriter.writeStr(getName(), b, 0);

            // Only the low 8 bits of the record number are written; record number 300 goes out as
            // 44.
            if (getSystemContext().getClevel() < 33) {
                // older protocol levels carry the record number as an extra byte
                b.put((byte)getRecordNumber());
            }

        }
    }
}
