/*
 * Single-day calendar entry storing an encoded date, with 0 meaning free, plus the inherited name
 * and yearly flag. Matching and isPassed look at the date alone, and the yearly flag travels in
 * the buffer only above clevel 30.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

public class CalendarRedDay extends CalendarDay {

    private int date;

    public CalendarRedDay(SystemContext c) {
        super(c);
    }

    public CalendarRedDay(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, serialized);
    }

    @Published
    public DateTime getDate() {
        return DateTypeConverter.dateTypeToDateTime(date);
    }

    @Published
    public void setDate(DateTime value) {
        date = DateTypeConverter.dateTimeToDateType(value);
    }

    @Override
    public boolean isFree() {
        return date == 0;
    }

    @Override
    public boolean isPassed(DateTime today) {
        return getDate().before(today);
    }

    @Override
    public void setFree() {
        // Resets the date to 0, the name to empty and the yearly flag to false.
        init();
    }

    @Override
    public boolean matching(DateTime day) {
        return date == DateTypeConverter.dateTimeToDateType(day);
    }

    @Override
    public void init() {
        super.init();
        date = 0;
        isYearlyRepeating = false;
    }

    @Override
    public String toString() {
        return name + " " + getDate().toShortDateString();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        date = TypeReader.readUnsignedShort(b);
        name = TypeReader.readStr(b, CalendarDay.MAX_NAME_LEN, true);
        // At clevel 30 or below the buffer holds no yearly flag and this method leaves the field
        // unchanged. The same check must stay in writeObject so that both sides agree on the
        // record length.
        if (getClevel() > 30) {
            isYearlyRepeating = TypeReader.readBoolean(b);
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        TypeWriter.writeUnsignedShort(date, b);
        TypeWriter.writeStr(name, b, CalendarDay.MAX_NAME_LEN);
        if (getClevel() > 30) {
            TypeWriter.writeBoolean(isYearlyRepeating, b);
        }
    }
}
