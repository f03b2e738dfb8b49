/*
 * Holiday entry that covers a date period rather than one day. The period is a nested object, so
 * store, restore, isModified and clone all forward to it alongside the superclass state. A day
 * matches only when the entry is not free and the day falls inside the period. The entry counts as
 * passed once the period's stop date lies before the given day.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.types.DateTime;

public class CalendarHoliday extends CalendarDay {

    private DatePeriod datePeriod;

    public CalendarHoliday(SystemContext c) {
        super(c);
    }

    public CalendarHoliday(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, serialized);
    }

    @Published
    public DatePeriod getDatePeriod() {
        return datePeriod;
    }

    @Published
    public void setDatePeriod(DatePeriod value) {
        datePeriod = value;
    }

    @Override
    public final void init() {
        super.init();
        // The new period is initialized and then stored, the same sequence setFree uses to clear
        // it.
        datePeriod = new DatePeriod();
        datePeriod.init();
        datePeriod.store();
        isYearlyRepeating = false;
    }

    @Override
    public boolean isModified() {
        boolean result = super.isModified();
        if (!result) {
            result = datePeriod.isModified();
        }
        return result;
    }

    @Override
    public Object clone() {
        try {
            CalendarHoliday obj = (CalendarHoliday) super.clone();
            // The period is copied so the clone does not share it with this entry; null is
            // returned if cloning is refused.
            obj.datePeriod = (DatePeriod) datePeriod.cloneInstance();
            return obj;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public void store() {
        super.store();
        datePeriod.store();
    }

    @Override
    public void restore() {
        super.restore();
        datePeriod.restore();
    }

    @Override
    public boolean isFree() {
        return datePeriod.isFree();
    }

    @Override
    public boolean isPassed(DateTime today) {
        return datePeriod.getStopDate().before(today);
    }

    @Override
    public void setFree() {
        name = "";
        datePeriod.init();
        datePeriod.store();
    }

    @Override
    public boolean matching(DateTime day) {
        if (isFree()) {
            return false;
        }
        return DatePeriod.DateRelation.inside == DatePeriod.getDateRelation(datePeriod, day);
    }

    @Override
    public String toString() {
        return name + " " + getDatePeriod();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        // The buffer layout is the period followed by a name read with the MAX_NAME_LEN limit of
        // 12, mirrored by writeObject.
        datePeriod = new DatePeriod(b);
        name = TypeReader.readStr(b, CalendarDay.MAX_NAME_LEN, true);
    }

    @Override
    public void writeObject(ByteBuffer b) {
        datePeriod.writeObject(b);
        TypeWriter.writeStr(name, b, CalendarDay.MAX_NAME_LEN);
    }
}
