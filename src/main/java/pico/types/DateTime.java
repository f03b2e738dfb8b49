/*
 * Represents a point in time as a Calendar fixed to UTC, so every field getter, formatter and
 * arithmetic step reads wall-clock fields without daylight-saving shifts. The no-argument
 * constructor copies the machine's local wall-clock fields into that UTC calendar, so its stored
 * milliseconds equal the local time read as if it were UTC. asLocalDate, normalize and
 * createNormalizedDate convert between that convention and real instants using the default time
 * zone's offset. Instances are mutable: add, the clear and set methods and replaceDate and
 * replaceTime change this object and return it, while the static inc, startOf and endOf helpers
 * return new instances.
 */
package pico.types;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class DateTime implements Comparable<DateTime>, Cloneable  {
    /**
     * Created per instance by getCalendar, so its zone is UTC; clone replaces it with a copy so a
     * clone's changes do not reach the original.
     */
    private Calendar mCalendar = getCalendar();
    public static final long MILLISECONDS_PER_SECOND = 1000;
    public static final long MILLISECONDS_PER_MINUTE = 1000 * 60;
    public static final long MILLISECONDS_PER_HOUR = 1000 * 60 * 60;
    /**
     * Computed in int arithmetic, where 86,400,000 still fits; MILLISECONDS_PER_WEEK multiplies
     * this long constant, so its product is computed as long.
     */
    public static final long MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;
    public static final long MILLISECONDS_PER_WEEK = MILLISECONDS_PER_DAY * 7;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;
    public static final int SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int MINUTES_PER_DAY = 1440;
    public static final int LAST_MINUTE_OF_DAY = MINUTES_PER_DAY - 1;
    public static final int DAYS_IN_WEEK = 7;
    /**
     * Monday-first order; dayIndex maps a Calendar day constant to its position here, so
     * Calendar.MONDAY gives 0 and Calendar.SUNDAY gives 6.
     */
    public static final int DAY_IDENTIFIERS[] = {
        Calendar.MONDAY,
        Calendar.TUESDAY,
        Calendar.WEDNESDAY,
        Calendar.THURSDAY,
        Calendar.FRIDAY,
        Calendar.SATURDAY,
        Calendar.SUNDAY,
    };
    /**
     * Each constant carries its English text as the native value, and toString asks Localizer for
     * a translation keyed by the constant's name, passing the constant itself.
     */
    private enum I18NStrings implements TranslationEnum {
        STR_DAY_NAME_MONDAY("Monday"),
        STR_DAY_NAME_TUESDAY("Tuesday"),
        STR_DAY_NAME_WEDNESDAY("Wednesday"),
        STR_DAY_NAME_THURSDAY("Thursday"),
        STR_DAY_NAME_FRIDAY("Friday"),
        STR_DAY_NAME_SATURDAY("Saturday"),
        STR_DAY_NAME_SUNDAY("Sunday"),
        STR_MONTH_NAME_JANUARY("January"),
        STR_MONTH_NAME_FEBRUARY("February"),
        STR_MONTH_NAME_MARCH("March"),
        STR_MONTH_NAME_APRIL("April"),
        STR_MONTH_NAME_MAY("May"),
        STR_MONTH_NAME_JUNE("June"),
        STR_MONTH_NAME_JULY("July"),
        STR_MONTH_NAME_AUGUST("August"),
        STR_MONTH_NAME_SEPTEMBER("September"),
        STR_MONTH_NAME_OCTOBER("October"),
        STR_MONTH_NAME_NOVEMBER("November"),
        STR_MONTH_NAME_DECEMBER("December"),
        ;
        private final String value;
        I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }

        @Override
        public String getNative() {
            return value;
        }
    }

    /**
     * Filled once during class initialization, so month names reflect the translation in effect
     * when DateTime is first loaded, whereas getDayName translates on every call. Index 0 is
     * January, matching getMonth's 1-based value minus one.
     */
    private static final String[] monthNames = {
        I18NStrings.STR_MONTH_NAME_JANUARY.toString(),
        I18NStrings.STR_MONTH_NAME_FEBRUARY.toString(),
        I18NStrings.STR_MONTH_NAME_MARCH.toString(),
        I18NStrings.STR_MONTH_NAME_APRIL.toString(),
        I18NStrings.STR_MONTH_NAME_MAY.toString(),
        I18NStrings.STR_MONTH_NAME_JUNE.toString(),
        I18NStrings.STR_MONTH_NAME_JULY.toString(),
        I18NStrings.STR_MONTH_NAME_AUGUST.toString(),
        I18NStrings.STR_MONTH_NAME_SEPTEMBER.toString(),
        I18NStrings.STR_MONTH_NAME_OCTOBER.toString(),
        I18NStrings.STR_MONTH_NAME_NOVEMBER.toString(),
        I18NStrings.STR_MONTH_NAME_DECEMBER.toString(),
    };

    /**
     * Shared by the three format factories and dtFormat, so all pattern-based parsing and
     * formatting in this class uses this one locale.
     */
    public static final Locale TIME_FORMATTING_LOCALE = new Locale("sv_SE");
    public static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
    public static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Copies the default-zone calendar's wall-clock fields one by one into the UTC calendar, so
     * the resulting milliseconds are the local time read as UTC, not the current instant. At 14:00
     * local time in a zone two hours ahead of UTC, getHour returns 14 and asMilliSeconds is two
     * hours later than the real instant.
     */
    public DateTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date());
        mCalendar.set(Calendar.YEAR, c.get(Calendar.YEAR));
        mCalendar.set(Calendar.MONTH, c.get(Calendar.MONTH));
        mCalendar.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));

        mCalendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, c.get(Calendar.SECOND));
        mCalendar.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
    }

    /**
     * Stores the milliseconds since the epoch directly, so the field getters show the UTC fields
     * of that instant.
     */
    public DateTime(long timeinmillis) {
        mCalendar.setTimeInMillis(timeinmillis);
    }

    /**
     * The month is 1-based, as in getMonth, and the time of day is midnight.
     */
    public DateTime(int year, int month, int day) {
        this(year, month, day, 0, 0, 0, 0);
    }

    /**
     * Starts from epoch zero before setting the time fields, so the date part is the epoch day in
     * UTC and only the time of day varies; parseTime and timeOf build their results this way.
     */
    public DateTime(int hour, int minute, int second, int millis) {
        mCalendar.setTimeInMillis(0);
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, second);
        mCalendar.set(Calendar.MILLISECOND, millis);
    }

    /**
     * Calendar.set takes a 0-based month, so the 1-based argument is shifted by one. Out-of-range
     * values roll over under the calendar's default lenient handling, so month 13 becomes January
     * of the next year.
     */
    public DateTime(int year, int month, int day, int hour, int minute, int second, int millis) {
        mCalendar.setTimeInMillis(0);
        mCalendar.set(year, month - 1, day, hour, minute, second);
        mCalendar.set(Calendar.MILLISECOND, millis);
    }

    /**
     * field is a Calendar field constant; Calendar.add carries overflow into larger fields, and
     * this object itself is changed.
     */
    public DateTime add(int field, int amount) {
        mCalendar.add(field, amount);
        return this;
    }

    public Date asDate() {
        return mCalendar.getTime();
    }

    /**
     * Packs the fields into one decimal integer, year times 10000 plus month times 100 plus day,
     * so month 12 day 31 fills the last four digits as 1231 and larger values mean later dates;
     * asMd keeps only those four digits.
     */
    public int asYmd() {
        return getYear() * 10000 + getMonth() * 100 + getDay();
    }

    public int asMd() {
        return getMonth() * 100 + getDay();
    }

    /**
     * Reverses the no-argument constructor's convention by building a Date in the default time
     * zone with the same wall-clock fields, giving the real instant those fields denote locally.
     */
    public Date asLocalDate() {
        Calendar c = Calendar.getInstance();
        c.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, mCalendar.get(Calendar.MILLISECOND));
        return c.getTime();
    }

    public long asMinutes() {
        return mCalendar.getTimeInMillis() / MILLISECONDS_PER_MINUTE;
    }

    public long asMilliSeconds() {
        return mCalendar.getTimeInMillis();
    }

    public long asSeconds() {
        return mCalendar.getTimeInMillis() / MILLISECONDS_PER_SECOND;
    }

    /**
     * Strict comparisons on milliseconds, so an equal instant is neither before nor after.
     */
    public boolean after(DateTime d) {
        return asMilliSeconds() > d.asMilliSeconds();
    }

    public boolean before(DateTime d) {
        return asMilliSeconds() < d.asMilliSeconds();
    }

    public DateTime clearSeconds() {
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    public DateTime clearTimeOfDay() {
        mCalendar.set(Calendar.HOUR_OF_DAY,0);
        mCalendar.set(Calendar.MINUTE, 0);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    /**
     * Sets 23:59 with zero seconds and milliseconds, which is earlier than the 23:59:59.999
     * produced by the static endOfDay.
     */
    public DateTime setEndOfDay() {
        mCalendar.set(Calendar.HOUR_OF_DAY,23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    /**
     * Object.clone copies the fields and then the calendar is cloned, so arithmetic on the copy
     * leaves the original unchanged; incMonth depends on this. If cloning failed, null would be
     * returned.
     */
    @Override
    public Object clone() {
        DateTime result = null;
        try {
            result = (DateTime) super.clone();
            if (mCalendar != null) {
                result.mCalendar = (Calendar) mCalendar.clone();
            }
        } catch (CloneNotSupportedException e) {
            // This should never happen
        }
        return result;
    }

    /**
     * Linear search of DAY_IDENTIFIERS; a value that is not a Calendar day constant throws
     * IllegalArgumentException.
     */
    public static int dayIndex(int dayid) {
        for (int i = 0; i < DAY_IDENTIFIERS.length; i++) {
            if (dayid == DAY_IDENTIFIERS[i]) {
                return i;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the millisecond value, so instances built by different constructors are
        // equal when they denote the same instant; hashCode and compareTo use the same value.
        return obj instanceof DateTime && asMilliSeconds() == ((DateTime)obj).asMilliSeconds();
    }

    /**
     * Rebuilds from year, month and day only, dropping the time of day to give midnight UTC on the
     * same date; startOfDay, startOfWeek, endOfMonth and DateTimePeriod rely on it.
     */
    public DateTime dateOf() {
        return new DateTime(mCalendar.get(Calendar.YEAR),
                            mCalendar.get(Calendar.MONTH) + 1,
                            mCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The UTC calendar is created with the default locale, so this returns that locale's week
     * start, for example Calendar.SUNDAY or Calendar.MONDAY.
     */
    public int firstDayOfWeek() {
        return mCalendar.getFirstDayOfWeek();
    }

    public int dayOfWeek() {
        // Here we deliberately do not subtract by one, as the get value
        // corresponds to the already defined day constants used.
        return mCalendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getDay() {
        return mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A fresh array per call lets February gain its leap day without altering shared data: year
     * 2000 gives 29 for February and 1900 gives 28.
     */
    public static int daysInMonth(DateTime d) {
        int[] daysinmonths = {31,28,31,30,31,30,31,31,30,31,30,31};
        daysinmonths[1] += isLeapYear(d.getYear()) ? 1 : 0;

        return daysinmonths[d.getMonth() - 1];
    }

    /**
     * Takes a Calendar day constant from Sunday through Saturday and translates it on each call;
     * other values throw IllegalArgumentException.
     */
    public static String getDayName(int day) {
        switch (day) {
            case Calendar.SUNDAY:
                return I18NStrings.STR_DAY_NAME_SUNDAY.toString();
            case Calendar.MONDAY:
                return I18NStrings.STR_DAY_NAME_MONDAY.toString();
            case Calendar.TUESDAY:
                return I18NStrings.STR_DAY_NAME_TUESDAY.toString();
            case Calendar.WEDNESDAY:
                return I18NStrings.STR_DAY_NAME_WEDNESDAY.toString();
            case Calendar.THURSDAY:
                return I18NStrings.STR_DAY_NAME_THURSDAY.toString();
            case Calendar.FRIDAY:
                return I18NStrings.STR_DAY_NAME_FRIDAY.toString();
            case Calendar.SATURDAY:
                return I18NStrings.STR_DAY_NAME_SATURDAY.toString();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Valid months are 1 to 12; 0 or 13 throws IllegalArgumentException.
     */
    public static String getMonthName(int month) {
        if (month - 1 < 0 || month - 1 >= monthNames.length) {
            throw new IllegalArgumentException();
        }
        return monthNames[month - 1];
    }

    public int getHour() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mCalendar.get(Calendar.MINUTE);
    }

    /**
     * Calendar months are 0-based, so one is added; the constructors and getters of this class all
     * use 1-based months.
     */
    public int getMonth() {
        return mCalendar.get(Calendar.MONTH) + 1;
    }

    public int getSecond() {
        return mCalendar.get(Calendar.SECOND);
    }

    public int getYear() {
        return mCalendar.get(Calendar.YEAR);
    }

    public int getMilliSecond() {
        return mCalendar.get(Calendar.MILLISECOND);
    }

    /**
     * Adds the default zone's offset at that instant to the Date's milliseconds, matching the
     * no-argument constructor's convention; for a zone one hour ahead of UTC the result is one
     * hour later than d.
     */
    public static DateTime normalize(Date d) {
        return new DateTime(d.getTime() + Calendar.getInstance().getTimeZone().getOffset(d.getTime()));
    }

    /**
     * Subtracts the offset in milliseconds from d's value, so a positive offset moves the result
     * earlier.
     */
    public static DateTime normalize(DateTime d, long timezoneOffset) {
        return new DateTime(d.asMilliSeconds() - timezoneOffset);
    }

    /**
     * Takes the no-argument constructor's wall-clock-as-UTC value and subtracts the default zone's
     * offset, so the result holds the current real instant.
     */
    public static DateTime createNormalizedDate() {
        DateTime d = new DateTime();
        long ms = d.asMilliSeconds();
        return new DateTime(ms - Calendar.getInstance().getTimeZone().getOffset(ms));
    }

    /**
     * Each call returns a new Gregorian calendar in UTC with the default locale.
     */
    public static Calendar getCalendar() {
        return GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
    }

    public static DateFormat getDateFormatInstance() {
        return new SimpleDateFormat(DATE_FORMAT_PATTERN, DateTime.TIME_FORMATTING_LOCALE);
    }

    public static DateFormat getTimeFormatInstance() {
        return new SimpleDateFormat(TIME_FORMAT_PATTERN, DateTime.TIME_FORMATTING_LOCALE);
    }

    public static DateFormat getDateTimeFormatInstance() {
        return new SimpleDateFormat(DATE_TIME_FORMAT_PATTERN, DateTime.TIME_FORMATTING_LOCALE);
    }

    /**
     * Built from the same milliseconds as equals, so equal instances hash equally.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + (this.mCalendar != null ? Long.hashCode(asMilliSeconds()) : 0);
        return hash;
    }

    /**
     * Computes d minus d2, so the result is positive when d is later; the division truncates
     * toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
     */
    public static int daysBetween(DateTime d, DateTime d2) {
        return (int) (milliSecondsBetween(d, d2) / MILLISECONDS_PER_DAY);
    }

    public static long milliSecondsBetween(DateTime d, DateTime d2) {
        return d.asMilliSeconds() - d2.asMilliSeconds();
    }

    /**
     * Returns d minus this, the reverse of passing this first to the static form.
     */
    public long milliSecondsBetween(DateTime d) {
        return milliSecondsBetween(d, this);
    }

    /**
     * Each instant is cut to whole minutes before subtracting: from 10:00:59 to 10:01:00 gives 1
     * although one second passes, while 10:01:00 to 10:01:59 gives 0.
     */
    public long minutesBetween(DateTime d) {
        return (d.asMilliSeconds()/(1000 * 60)) - (this.asMilliSeconds() / (1000 * 60));
    }

    /**
     * Parses on a UTC calendar so the fields read back are not shifted by the default zone, then
     * rebuilds at midnight UTC. DateFormat.parse ignores text after a valid prefix, lenient mode
     * rolls out-of-range fields over, and unparseable text throws ParseException.
     */
    public static DateTime parseDate(String datestr) throws ParseException {
        DateFormat f = getDateFormatInstance();
        f.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

        Date d = f.parse(datestr);
        Calendar c = f.getCalendar();
        c.setTime(d);
        return new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Parses the same way as parseDate; the result keeps only the time of day on the epoch date,
     * and the pattern has no milliseconds, so that field is 0.
     */
    public static DateTime parseTime(String timestr) throws ParseException {
        DateFormat f = getTimeFormatInstance();
        f.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

        Date d = f.parse(timestr);
        Calendar c = f.getCalendar();
        c.setTime(d);
        return new DateTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND));
    }

    /**
     * The pattern has no milliseconds, so the result's millisecond field is zero.
     */
    public static DateTime parseDateTime(String strdatetime) throws ParseException {
        DateFormat f = getDateTimeFormatInstance();
        f.setCalendar(Calendar.getInstance(TimeZone.getTimeZone("UTC")));

        Date dt = f.parse(strdatetime);
        Calendar c = f.getCalendar();
        c.setTime(dt);
        return new DateTime(
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE),
            c.get(Calendar.SECOND),
            c.get(Calendar.MILLISECOND));
    }

    /**
     * Adds fixed 24-hour steps to the milliseconds; because the calendar is UTC, with no
     * daylight-saving changes, each step moves exactly one calendar day. incHour, incMinute,
     * incSecond and incWeek work the same way with their own unit.
     */
    public static DateTime incDay(DateTime d, int days) {
        return new DateTime(d.asMilliSeconds() + MILLISECONDS_PER_DAY * days);
    }

    public static DateTime incHour(DateTime d, int hours) {
        return new DateTime(d.asMilliSeconds() + MILLISECONDS_PER_HOUR * hours);
    }

    public static DateTime incMinute(DateTime d, int minutes) {
        return new DateTime(d.asMilliSeconds() + MILLISECONDS_PER_MINUTE * minutes);
    }

    /**
     * Calendar.add on a clone leaves d unchanged and clamps the day to the target month's length,
     * so day 31 plus one month into a 30-day month gives day 30.
     */
    public static DateTime incMonth(DateTime d, int months) {
        DateTime r = (DateTime) d.clone();
        r.mCalendar.add(Calendar.MONTH, months);
        return r;
    }

    public static DateTime incSecond(DateTime d, int seconds) {
        return new DateTime(d.asMilliSeconds() + MILLISECONDS_PER_SECOND * seconds);
    }

    public static DateTime incWeek(DateTime d, int weeks) {
        return new DateTime(d.asMilliSeconds() + MILLISECONDS_PER_WEEK * weeks);
    }

    /**
     * Divisible by 4, except century years, which must be divisible by 400.
     */
    public static boolean isLeapYear(int year) {
        return ((year % 4) == 0) && (((year % 100) != 0) || ((year % 400) == 0));
    }

    /**
     * Reads the fields of the instant in UTC and writes them into this object's UTC calendar, so
     * the stored value becomes timeInMillis.
     */
    public void set(long timeInMillis) {
        Calendar c = getCalendar();
        c.setTimeInMillis(timeInMillis);
        mCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        mCalendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, c.get(Calendar.SECOND));
        mCalendar.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
    }

    public static DateTime startOfDay(DateTime d) {
        return d.dateOf();
    }

    public static DateTime startOfMonth(DateTime d) {
        return new DateTime(d.getYear(), d.getMonth(), 1);
    }

    /**
     * Steps back from midnight of d's date to the calendar's first day of week. delta counts the
     * days since that first day, wrapped into 0 to 6: with Monday first, a Wednesday gives 4 + (1
     * - 2) - 1 = 2 and a Sunday gives 1 - 1 - 1 = -1, wrapped to 6.
     */
    public static DateTime startOfWeek(DateTime d) {
        DateTime result = d.dateOf();
        int daydelta = 1 - result.mCalendar.getFirstDayOfWeek();
        int delta = result.mCalendar.get(Calendar.DAY_OF_WEEK) + daydelta - 1;
        if (delta < 0) {
            delta += 7;
        }

        // A negative add on DAY_OF_WEEK moves the date back by days, crossing month and year
        // boundaries.
        result.mCalendar.add(Calendar.DAY_OF_WEEK, -delta);
        return result;
    }

    public static DateTime endOfDay(DateTime d) {
        return new DateTime(d.getYear(), d.getMonth(), d.getDay(), 23, 59, 59, 999);
    }

    /**
     * getActualMaximum gives the month's real length, including a leap February.
     */
    public static DateTime endOfMonth(DateTime d) {
        DateTime dt = d.dateOf();
        return new DateTime(dt.getYear(), dt.getMonth(), dt.mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59, 999);
    }

    /**
     * Six days after the week's first day, moved to that day's last millisecond.
     */
    public static DateTime endOfWeek(DateTime d) {
        return endOfDay(incDay(startOfWeek(d), 6));
    }

    /**
     * Keeps only the time of day, placed on the epoch date by the four-field constructor.
     */
    public DateTime timeOf() {
        return new DateTime(mCalendar.get(Calendar.HOUR_OF_DAY),
                            mCalendar.get(Calendar.MINUTE),
                            mCalendar.get(Calendar.SECOND),
                            mCalendar.get(Calendar.MILLISECOND));
    }

    public String toShortDateString() {
        return toAnsiDateString();
    }

    public String toShortTimeString() {
        return dtFormat("HH:mm");
    }

    /**
     * Gives the formatter this object's own calendar, so the output shows the same UTC fields as
     * the getters rather than the default zone's view.
     */
    private String dtFormat(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, DateTime.TIME_FORMATTING_LOCALE);
        f.setCalendar(mCalendar);
        return f.format(mCalendar.getTime());
    }

    public String toAnsiDateString() {
        return dtFormat(DateTime.DATE_FORMAT_PATTERN);
    }

    public String toAnsiTimeString() {
        return dtFormat(DateTime.TIME_FORMAT_PATTERN);
    }

    public String toTimeString() {
        return toAnsiTimeString();
    }

    @Override
    public String toString() {
        // Joins date and time with one space, the layout DATE_TIME_FORMAT_PATTERN parses, so
        // parseDateTime can read the output back, losing the milliseconds.
        return toAnsiDateString() + " " + toAnsiTimeString();
    }

    /**
     * Reads d's year, month and day in UTC and writes them here, keeping this object's time of
     * day.
     */
    public DateTime replaceDate(Date d) {
        Calendar c = getCalendar();
        c.setTime(d);
        mCalendar.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return this;
    }

    public DateTime replaceDate(DateTime d) {
        return replaceDate(d.asDate());
    }

    /**
     * Copies hour, minute, second and millisecond of t in UTC, keeping this object's date.
     */
    public DateTime replaceTime(Date t) {
        Calendar c = getCalendar();
        c.setTime(t);
        mCalendar.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
        mCalendar.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
        mCalendar.set(Calendar.SECOND, c.get(Calendar.SECOND));
        mCalendar.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
        return this;
    }

    public DateTime replaceTime(DateTime t) {
        return replaceTime(t.asDate());
    }

    @Override
    public int compareTo(DateTime d) {
        long thistime = asMilliSeconds();
        long anothertime = d.asMilliSeconds();

        return ((thistime < anothertime) ? -1 : ((thistime == anothertime) ? 0 : 1));
    }
}
