/*
 * Wraps one DateTime as an Itzam key, converting it to and from a stored unsigned int timestamp
 * and ordering keys by that date.
 */
package pico.db;

import com.cyrenex.itzam.ItzamException;
import com.cyrenex.itzam.Itzamable;

import java.nio.ByteBuffer;

import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

public class EventHistoryIndex implements Itzamable {

    private DateTime date = null;

    public EventHistoryIndex() {
        date = new DateTime();
    }

    public EventHistoryIndex(DateTime d) {
        // The key holds d.dateOf(), not d itself.
        date = d.dateOf();
    }

    @Override
    public void restore(ByteBuffer b, int pos) throws ItzamException {
        b.position(pos);
        date = new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(TypeReader.readUnsignedInt(b)));
    }

    @Override
    public ByteBuffer persist() throws ItzamException {
        ByteBuffer b = ByteBuffer.allocate(getSize());
        TypeWriter.writeUnsignedInt(DateTypeConverter.JavaTimeStampToACSTimeStamp(date.asMilliSeconds()), b);
        return b;
    }

    @Override
    public int compare(Itzamable key) throws ItzamException {
        // A key of another type is an error here, not a fixed ordering.
        if (!(key instanceof EventHistoryIndex)) {
            throw new ItzamException();
        }
        // Usual this-versus-other direction: this key's date is compared against the other key's
        // date.
        return date.compareTo(((EventHistoryIndex) key).getDate());

    }

    @Override
    public int getSize() {
        return 8;
    }

    public DateTime getDate() {
        return date;
    }
}
