/*
 * Converts between ACS times and Java times, where ACS counts from an epoch 946684800 seconds
 * after the Java epoch. Timestamps are whole seconds and date types are whole days. Each static
 * method shifts by the epoch difference and rescales the units; no state is shared.
 */
package pico.io;

import java.util.Date;

import pico.types.DateTime;

public class DateTypeConverter {

    public static final long ACS_EPOC_DIFFERENCE = 946684800;
    public static final long ACS_EPOC_DIFFERENCE_MS = 946684800000L;
    public static final long ACS_MAX_TIME = 3124051200L;
    public static final long ACS_MAX_TIME_MS = 3124051200000L;

    /**
     * Converts a day count since the ACS epoc to a DateTime
     *
     * @param datetype
     * @return pico.types.DateTime
     */
    public static DateTime dateTypeToDateTime(int datetype) {
        // The day count is widened to long before multiplying, so large counts don't overflow int;
        // day 1 gives 946684800000 + 86400000 = 946771200000 ms.
        return new DateTime(ACS_EPOC_DIFFERENCE_MS + (long) datetype * 86400000L);
    }

    /**
     * Converts the date part of a DateTime to a day count since the ACS epoc
     *
     * @param d pico.types.DateTime
     * @return int
     */
    public static int dateTimeToDateType(DateTime d) {
        DateTime dt = d.dateOf();
        long ms = dt.asMilliSeconds() - ACS_EPOC_DIFFERENCE_MS;
        // Integer division truncates toward zero, so any leftover milliseconds within a day are
        // dropped.
        return (int) (ms / 86400000L);
    }

    public static Date ACSTimestampToDate(long timestamp) {
        Date dt = new Date();
        dt.setTime((timestamp + ACS_EPOC_DIFFERENCE) * 1000);

        return dt;
    }

    public static long DateToACSTimestamp(Date d) {
        // Milliseconds are cut to whole seconds before the shift, so a Date at 946684800999 ms
        // gives 0.
        return (d.getTime() / 1000 - ACS_EPOC_DIFFERENCE);
    }

    public static long ACSTimeStampToJavaTimeStamp(long timestamp) {
        return (timestamp + ACS_EPOC_DIFFERENCE) * 1000;
    }

    public static DateTime getACSMaxTime() {
        return new DateTime(5241652095000L);
    }

    public static DateTime getACSMinTime() {
        return new DateTime(ACS_EPOC_DIFFERENCE_MS);
    }

    public static long JavaTimeStampToACSTimeStamp(long timestamp) {
        return timestamp / 1000 - ACS_EPOC_DIFFERENCE;
    }

    public static DateTime systemTimeToDateTime(long dt) {
        return new DateTime((dt + ACS_EPOC_DIFFERENCE) * 1000);
    }

    public static long DateTimeToSystemTime(DateTime d) {
        return d.asMilliSeconds() / 1000 - ACS_EPOC_DIFFERENCE;
    }
}
