/*
 * Holds a start and a stop DateTime and classifies a given instant against them.
 */
package pico.types;

public class DateTimePeriod {
    public enum DateTimeRelation {
        after,
        before,
        inside
    }

    private final DateTime mStart;
    private final DateTime mStop;

    public DateTimePeriod(DateTime start, DateTime stop) {
        mStart = start;
        mStop  = stop;
    }

    public DateTime getStart() {
        return mStart;
    }

    public DateTime getStop() {
        return mStop;
    }

    /**
     * The start is compared exactly, but the stop only against midnight of d's date, so any time
     * on the stop's date counts as inside, even after mStop.
     */
    public DateTimeRelation getRelation(DateTime d) {
        if (d.before(mStart)) {
            return DateTimeRelation.before;
        } else if (d.dateOf().after(mStop)) {
            return DateTimeRelation.after;
        }

        return DateTimeRelation.inside;
    }
}
