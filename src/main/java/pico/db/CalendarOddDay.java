/*
 * Special-day entry for one date that carries its own schedule of two time zones with three time
 * periods each. A stored date of 0 marks the entry free, and matching compares the encoded form of
 * the given day exactly against the stored date. Store, clone and isModified walk the period grid
 * as well as the superclass state, and readObject rebuilds the grid from the buffer.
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

public class CalendarOddDay extends CalendarDay {

    public static final int TIMEZONES = 2;
    public static final int TIMEPERIODS_PER_TIMEZONE = 3;
    /**
     * Date in the encoded form used by DateTypeConverter; 0 means free.
     */
    private int date;
    private TimeZonePeriod[][] timePeriods;

    public CalendarOddDay(SystemContext c) {
        super(c);
    }

    public CalendarOddDay(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, serialized);
    }

    @Published
    public DateTime getDate() {
        return DateTypeConverter.dateTypeToDateTime(date);
    }

    @Published
    public TimeZonePeriod[][] getTimePeriods() {
        return timePeriods;
    }

    @Published
    public void setTimePeriods(TimeZonePeriod[][] value) {
        timePeriods = value;
    }

    @Published
    public void setDate(DateTime value) {
        date = DateTypeConverter.dateTimeToDateType(value);
    }

    @Override
    public void init() {
        super.init();
        date = 0;
        timePeriods = new TimeZonePeriod[TIMEZONES][TIMEPERIODS_PER_TIMEZONE];
        for (TimeZonePeriod[] ps : timePeriods) {
            for (int k = 0; k < ps.length; k++) {
                ps[k] = new TimeZonePeriod();
                ps[k].store();
                ps[k].init();
            }
        }
        isYearlyRepeating = false;
    }

    @Override
    public void store() {
        super.store();
        for (TimeZonePeriod[] ps : timePeriods) {
            for (TimeZonePeriod p : ps) {
                p.store();
            }
        }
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
        // Clears the date, the name and every period by reinitializing the whole entry.
        init();
    }

    @Override
    public boolean matching(DateTime day) {
        return date == DateTypeConverter.dateTimeToDateType(day);
    }

    @Override
    public Object clone() {
        try {
            CalendarOddDay obj = (CalendarOddDay) super.clone();
            // A fresh grid is allocated and each row is replaced by the result of cloneArray on
            // the matching source row, so the copy does not reuse this entry's row arrays.
            obj.timePeriods = new TimeZonePeriod[TIMEZONES][TIMEPERIODS_PER_TIMEZONE];
            for (int i = 0; i < timePeriods.length; i++) {
                obj.timePeriods[i] = (TimeZonePeriod[]) cloneArray(timePeriods[i]);
            }
            return obj;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public boolean isModified() {
        boolean result = super.isModified();
        // Scans zones, then periods, and stops at the first modified period; the inner break only
        // leaves one row, so the outer check ends the scan.
        if (!result) {
            for (TimeZonePeriod[] ps : timePeriods) {
                for (TimeZonePeriod p : ps) {
                    result = p.isModified();
                    if (result) {
                        break;
                    }
                }
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" ").append(getDate().toShortDateString());
        for (TimeZonePeriod[] ps : timePeriods) {
            for (TimeZonePeriod p : ps) {
                sb.append(" ").append(p.toString());
            }
        }
        return sb.toString();
    }

    /**
     * The group indexes a time-zone row, so only 0 or 1 are valid. Each enabled period's short
     * time string is followed by one space, so with periods 0 and 2 enabled the result is "A C "
     * with a trailing space, and with none enabled it is "".
     */
    public String getTimeGroupInfo(int group) {
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < TIMEPERIODS_PER_TIMEZONE; p++) {
            TimeZonePeriod tzp = timePeriods[group][p];
            if (tzp.isEnabled()) {
                sb.append(tzp.toShortTimeString()).append(" ");
            }
        }
        return sb.toString();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        // Layout per zone is three start minutes and then three stop minutes as unsigned ints, 12
        // values in all, followed by the date as an unsigned short and then the name; writeObject
        // must keep this order.
        timePeriods = new TimeZonePeriod[TIMEZONES][TIMEPERIODS_PER_TIMEZONE];
        for (TimeZonePeriod[] ps : timePeriods) {
            for (int k = 0; k < ps.length; k++) {
                ps[k] = new TimeZonePeriod();
            }
            for (TimeZonePeriod p : ps) {
                p.setStartTimeMin(TypeReader.readUnsignedInt(b));
            }
            for (TimeZonePeriod p : ps) {
                p.setStopTimeMin(TypeReader.readUnsignedInt(b));
            }
        }
        date = TypeReader.readUnsignedShort(b);
        name = TypeReader.readStr(b, CalendarDay.MAX_NAME_LEN, true);
    }

    @Override
    public void writeObject(ByteBuffer b) {
        // Writes in exactly the order readObject expects.
        for (TimeZonePeriod[] ps : timePeriods) {
            for (TimeZonePeriod p : ps) {
                TypeWriter.writeUnsignedInt(p.getStartTimeMin(), b);
            }
            for (TimeZonePeriod p : ps) {
                TypeWriter.writeUnsignedInt(p.getStopTimeMin(), b);
            }
        }
        TypeWriter.writeUnsignedShort(date, b);
        TypeWriter.writeStr(name, b, CalendarDay.MAX_NAME_LEN);
    }
}
