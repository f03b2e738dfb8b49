/*
 * Calendar info record of record type 6 whose only payload after the inherited header is a name,
 * present in the buffer only while the record is valid.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class CalendarInfo extends DBInfoRecord {

    public CalendarInfo(SystemContext c, int recnbr) {
        super(c, (short) 6, recnbr);
    }

    public CalendarInfo(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, (short) 6, serialized);
    }

    public CalendarInfo(){}

    /**
     * Shared instance made with the empty constructor, which itself sets no context or record
     * number.
     */
    public static final CalendarInfo NullRecord = new CalendarInfo();

    
    @Override
    public void readObject(ByteBuffer b) throws IOException {
        super.readObject(b);
        if (isValid()) {
            setName(TypeReader.readStr(b, 33, false));
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        super.writeObject(b);
        if (isValid()) {
            TypeWriter.writeStr(getName(), b, 0);
        }
    }
}
