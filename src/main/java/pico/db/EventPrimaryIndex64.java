/*
 * Acts as an Itzam primary key for an event, like the 32 bit variant, but stores the sequenceId as
 * an unsigned long. Values come from a DbEvent or from restore, keys order by date then sequenceId
 * in reversed direction, and persist and restore must agree on field order.
 */
package pico.db;

import com.cyrenex.itzam.ItzamException;
import com.cyrenex.itzam.Itzamable;

import java.nio.ByteBuffer;

import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.io.DateTypeConverter;
import pico.types.DateTime;
import pico.types.DbEvent;

// Event index with the sequenceId stored as a 64 bit value.
public class EventPrimaryIndex64 implements PrimaryIndex {

    private DateTime date = new DateTime();
    /**
     * -1 marks both as unset for a key built by the no-argument constructor until restore runs.
     */
    private long sequenceId = -1;
    private long recordRef = -1;

    public EventPrimaryIndex64() {
    }

    public EventPrimaryIndex64(DbEvent e) {
        date = e.getTimeStamp();
        sequenceId = e.getSequenceId();
        recordRef = e.getRecordPointer();
    }

    @Override
    public int compare(Itzamable key) {
        if (!(key instanceof EventPrimaryIndex64)) {
            // A key of any other class, including EventPrimaryIndex32, gets -1 rather than an
            // exception.
            return -1;
        }
        // The other key is compared against this one, so the sign is reversed relative to
        // this-versus-other. Ties on date fall back to comparing the sequenceIds, in the same
        // direction.
        int cmp = ((EventPrimaryIndex64) key).date.compareTo(date);
        if (cmp == 0) {
            cmp = Long.compare(((EventPrimaryIndex64) key).sequenceId, sequenceId);
        }
        return cmp;
    }

    @Override
    public ByteBuffer persist() throws ItzamException {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        TypeWriter.writeUnsignedInt(DateTypeConverter.DateTimeToSystemTime(date), b);
        // Only the sequenceId widens to an unsigned long; date and recordRef stay unsigned ints,
        // and restore reads all three back in the same order.
        TypeWriter.writeUnsignedLong(sequenceId, b);
        TypeWriter.writeUnsignedInt(recordRef, b);
        return b;
    }

    @Override
    public void restore(ByteBuffer b, int pos) throws ItzamException {
        b.position(pos);
        date = DateTypeConverter.systemTimeToDateTime(TypeReader.readUnsignedInt(b));
        sequenceId = TypeReader.readUnsignedLong(b);
        recordRef = TypeReader.readUnsignedInt(b);
    }

    @Override
    public long getRecordRef() {
        return recordRef;
    }

    @Override
    public long getSequenceId() {
        return sequenceId;
    }

    @Override
    public int getSize() {
        return 28;
    }

    @Override
    public DateTime getTimeStamp() {
        return date;
    }

    public void setRecordRef(long value) {
        recordRef = value;
    }
}
