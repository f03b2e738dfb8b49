/*
 * Abstract base for calendar entries that carry a name and a yearly-repeat flag, leaving
 * subclasses to define when an entry is free, passed or matching a given day. Both constructors
 * first bind the system context, then either run specialized initialization or fill the object
 * from a serialized buffer.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.data.annotation.Published;
import pico.types.DateTime;

public abstract class CalendarDay extends DBObject {

    public static final int MAX_NAME_LEN = 12;
    protected String name;
    protected boolean isYearlyRepeating;

    public CalendarDay(SystemContext c) {
        initSystemContextedData(c);
        initSpecialized();
    }

    public CalendarDay(SystemContext c, ByteBuffer serialized) throws IOException {
        initSystemContextedData(c);
        initFromBuffer(serialized);
    }

    @Override
    public void init() {
        super.init();
        // The empty name is the reset state that subclasses build on.
        name = "";
    }

    public abstract boolean isFree();

    public abstract boolean isPassed(DateTime today);

    public abstract void setFree();

    public abstract boolean matching(DateTime day);

    @Published
    public String getName() {
        return name;
    }

    @Published
    public void setName(String value) {
        name = value;
    }

    @Published
    public boolean isIsYearlyRepeating() {
        return isYearlyRepeating;
    }

    @Published
    public void setIsYearlyRepeating(boolean value) {
        isYearlyRepeating = value;
    }
}
