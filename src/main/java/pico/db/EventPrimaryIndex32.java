/*
 * Serves as an Itzam primary key for an event, taken from a DbEvent or restored from a buffer,
 * holding its timestamp, sequenceId and record reference. Keys order by date and then by
 * sequenceId, both in reversed direction, and persist and restore share one field layout.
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

// Event index with the sequenceId stored as a 32 bit value.
public class EventPrimaryIndex32 implements Itzamable, PrimaryIndex {

    private DateTime date = new DateTime();
    /**
     * Both stay -1 for a key made by the no-argument constructor until restore fills them.
     */
    private long sequenceId = -1;
    private long recordRef = -1;

    public EventPrimaryIndex32() {
    }

    public EventPrimaryIndex32(DbEvent e) {
        date = e.getTimeStamp();
        sequenceId = e.getSequenceId();
        recordRef = e.getRecordPointer();
    }

    @Override
    public int compare(Itzamable key) {
        if (!(key instanceof EventPrimaryIndex32)) {
            // A key of another type always gets -1 here, where EventHistoryIndex and
            // EventTickerIndex throw instead.
            return -1;
        }
        // The other key is compared against this one, which reverses the usual this-versus-other
        // order. Equal dates fall back to comparing the sequenceIds, in the same direction.
        int cmp = ((EventPrimaryIndex32) key).date.compareTo(date);
        if (cmp == 0) {
            cmp = Long.compare(((EventPrimaryIndex32) key).sequenceId, sequenceId);
        }
        return cmp;
    }

    @Override
    public ByteBuffer persist() throws ItzamException {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        // Field order is date, sequenceId, recordRef, each as an unsigned int; restore must read
        // them back in the same order.
        TypeWriter.writeUnsignedInt(DateTypeConverter.DateTimeToSystemTime(date), b);
        TypeWriter.writeUnsignedInt(sequenceId, b);
        TypeWriter.writeUnsignedInt(recordRef, b);
        return b;
    }

    @Override
    public void restore(ByteBuffer b, int pos) throws ItzamException {
        b.position(pos);
        // Reads the three fields starting at pos, in the order persist wrote them.
        date = DateTypeConverter.systemTimeToDateTime(TypeReader.readUnsignedInt(b));
        sequenceId = TypeReader.readUnsignedInt(b);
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
