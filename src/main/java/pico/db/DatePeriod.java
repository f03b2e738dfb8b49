/*
 * Holds a date range as two integer date values convertible to DateTime through DateTypeConverter,
 * and caches each end as year-month-day and month-day numbers so relation checks compare plain
 * integers. Constructors, setters and readObject recompute the caches, while equals, hashCode,
 * text output and serialization use only the two integer values. The range is inclusive: the
 * iterator and the relation checks treat both start and stop days as inside. The serialized form
 * is start then stop, each an unsigned short.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.DataObject;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.io.StringConverterType;
import pico.types.DateTime;

/**
 * Ein Zeitraum mit Start- und Endzeitpunkt
 *
 */
public class DatePeriod extends DataObject implements Iterable<DateTime>, StringConverterType
{
    /**
     * Relation results describe the second argument relative to the first period; overlap is only
     * produced when comparing two periods.
     */
    public enum DateRelation
    {
        after,
        before,
        inside,
        overlap
    }
    
    /**
     * Walks every integer date value from startDate to stopDate inclusive, converting each to
     * DateTime; it reads stopDate live, so changing the period during iteration moves the end, and
     * a start after stop yields nothing.
     */
    class DateIterator implements Iterator<DateTime>
    {
        private int x=startDate;

        @Override
        public boolean hasNext()
        {
            return x<=stopDate;
        }

        @Override
        public DateTime next()
        {
            return DateTypeConverter.dateTypeToDateTime(x++);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException("Not supported!");
        }
    }
    private int startDate;
    private int stopDate;
    /**
     * Cached year*10000+month*100+day form, e.g. day 7 of month 3 in year Y gives Y*10000+307, so
     * numeric order equals calendar order.
     */
    private int startYmd;
    private int stopYmd;
    /**
     * Cached month*100+day form, e.g. 307, for comparisons that ignore the year.
     */
    private int startMd;
    private int stopMd;

    public DatePeriod(){}

    public DatePeriod(ByteBuffer b) throws IOException
    {
        super(b);
    }
    
    public DatePeriod(DateTime startdate, DateTime stopdate)
    {
        startDate = DateTypeConverter.dateTimeToDateType(startdate);
        stopDate = DateTypeConverter.dateTimeToDateType(stopdate);
        startYmd = convert2Ymd(startdate);
        stopYmd = convert2Ymd(stopdate);
        startMd = convert2Md(startdate);
        stopMd = convert2Md(stopdate);
        store();
    }

    public DatePeriod(int startdate, int stopdate)
    {
        startDate = startdate;
        stopDate = stopdate;
        startYmd = convert2Ymd(DateTypeConverter.dateTypeToDateTime(startDate));
        stopYmd = convert2Ymd(DateTypeConverter.dateTypeToDateTime(stopDate));
        startMd = convert2Md(DateTypeConverter.dateTypeToDateTime(startDate));
        stopMd = convert2Md(DateTypeConverter.dateTypeToDateTime(stopDate));
        store();
    }
    
    @Override
    public void init()
    {
        // Only the raw values are zeroed, which makes isFree true; the cached Ymd and Md values
        // keep their previous contents.
        startDate = 0;
        stopDate = 0;
    }
    
    private static int convert2Ymd(DateTime d)
    {
        return d.getYear()*10000 + d.getMonth()*100 + d.getDay();
    }
    
    private static int convert2Md(DateTime d)
    {
        return d.getMonth()*100 + d.getDay();
    }

    public int getStartDateAsInt()
    {
        return startDate;
    }

    public int getStopDateAsInt()
    {
        return stopDate;
    }
    
    @Published
    public DateTime getStartDate()
    {
        return DateTypeConverter.dateTypeToDateTime(startDate);
    }

    @Published
    public DateTime getStopDate()
    {
        return DateTypeConverter.dateTypeToDateTime(stopDate);
    }
    
    @Published
    public final void setStartDate(DateTime value)
    {
        startDate = DateTypeConverter.dateTimeToDateType(value);
        startYmd = convert2Ymd(value);
        startMd = convert2Md(value);
    }

    @Published
    public final void setStopDate(DateTime value)
    {
        stopDate = DateTypeConverter.dateTimeToDateType(value);
        stopYmd = convert2Ymd(value);
        stopMd = convert2Md(value);
    }
    
    public boolean isFree()
    {
        return startDate == 0 && stopDate == 0;
    }
    
    public static DateRelation getYearlyDateRelation(DatePeriod p, DateTime d)
    {
        // Compares month-day only: with startMd 301 and stopMd 531, any day from 301 to 531 in any
        // year is inside. When startMd is greater than stopMd, as for a range crossing the year
        // end, no date returns inside.
        int dMd = d.asMd();
        if(dMd<p.startMd) return DateRelation.before;
        if(dMd>p.stopMd) return DateRelation.after;
        return DateRelation.inside;
    }
    
    public static DateRelation getDateRelation(DatePeriod p, DateTime d)
    {
        // before means d is earlier than the start day and after means later than the stop day;
        // both end days count as inside.
        int dYmd = d.asYmd();
        if(dYmd<p.startYmd) return DateRelation.before;
        if(dYmd>p.stopYmd) return DateRelation.after;
        return DateRelation.inside;
    }
    
    public static DateRelation getDateRelation(DatePeriod p1, DatePeriod p2) 
    { 
        // before here means p2 ends before p1 starts and after means p2 starts after p1 ends;
        // sharing even one day counts as overlap.
        if (p1.startYmd > p2.stopYmd) return DateRelation.before; 
        if (p1.stopYmd < p2.startYmd) return DateRelation.after;
        return DateRelation.overlap;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only the raw values take part, matching hashCode; the cached forms follow from them.
        return (obj instanceof DatePeriod && startDate == ((DatePeriod) obj).startDate &&
               stopDate == ((DatePeriod) obj).stopDate);
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 79 * hash + startDate;
        hash = 79 * hash + stopDate;
        return hash;
    }

    @Override
    public String toString()
    {
        // Gives raw integer values, not calendar dates, e.g. start 10 and stop 20 give "10-20".
        return startDate + "-" + stopDate;
    }

    @Override
    public String objectToString()
    {
        return startDate + "-" + stopDate;
    }

    @Override
    public Iterator<DateTime> iterator()
    {
        return new DateIterator();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException
    {
        // Values come back as unsigned shorts, so each end lies in 0..65535, and the caches are
        // rebuilt from them.
        startDate = TypeReader.readUnsignedShort(b);
        stopDate = TypeReader.readUnsignedShort(b);
        startYmd = convert2Ymd(DateTypeConverter.dateTypeToDateTime(startDate));
        stopYmd = convert2Ymd(DateTypeConverter.dateTypeToDateTime(stopDate));
        startMd = convert2Md(DateTypeConverter.dateTypeToDateTime(startDate));
        stopMd = convert2Md(DateTypeConverter.dateTypeToDateTime(stopDate));
    }

    @Override
    public void writeObject(ByteBuffer b)
    {
        // Write order must match readObject: start first, then stop.
        TypeWriter.writeUnsignedShort(startDate, b);
        TypeWriter.writeUnsignedShort(stopDate, b);
    }
}
