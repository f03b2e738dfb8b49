/*
 * Provides an Itzam key pairing a ticker value with a record reference, each persisted and
 * restored as an unsigned int, and ordered by ticker alone in descending direction.
 */
package pico.db;

import com.cyrenex.itzam.ItzamException;
import com.cyrenex.itzam.Itzamable;

import java.nio.ByteBuffer;

import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

public class EventTickerIndex implements Itzamable {

    /**
     * Both fields stay -1 until the two-argument constructor or restore sets them.
     */
    private long ticker = -1;
    private long recordRef = -1;

    public EventTickerIndex() {
    }

    public EventTickerIndex(long ticker, long recordRef) {
        this.ticker = ticker;
        this.recordRef = recordRef;
    }

    public long getTicker() {
        return ticker;
    }

    public long getRecordRef() {
        return recordRef;
    }

    public void setRecordRef(long value) {
        recordRef = value;
    }

    @Override
    public void restore(ByteBuffer b, int pos) throws ItzamException {
        b.position(pos);
        ticker = TypeReader.readUnsignedInt(b);
        recordRef = TypeReader.readUnsignedInt(b);
    }

    @Override
    public ByteBuffer persist() throws ItzamException {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        TypeWriter.writeUnsignedInt(ticker, b);
        TypeWriter.writeUnsignedInt(recordRef, b);
        return b;
    }

    @Override
    public int compare(Itzamable key) throws ItzamException {
        if (!(key instanceof EventTickerIndex)) {
            // Foreign key types are rejected with an exception instead of being ordered.
            throw new ItzamException();
        }
        // The difference is taken as the other key minus this key, in long, and only its sign is
        // returned. A larger ticker in this key therefore gives a negative result.
        long cmp = ((EventTickerIndex) key).ticker - ticker;
        if (cmp == 0) {
            return 0;
        }
        // Example: this ticker 10 and other ticker 7 give 7 - 10 = -3, so -1 is returned;
        // recordRef never affects the result.
        return cmp < 0 ? -1 : 1;
    }

    @Override
    public int getSize() {
        return 16;
    }
}
