/*
 * Rejects a collection of time periods in which any two overlap, comparing minute values with
 * inclusive bounds. Each period is checked against the ranges of all periods before it and is then
 * added to that list, so every pair is compared exactly once.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.backend.data.TimePeriodCollectionImpl;

import java.util.ArrayList;

public class TimePeriodCollectionValidator implements Validator<TimePeriodCollectionImpl> {


    public TimePeriodCollectionValidator() {}

    @Override
    public void validate(TimePeriodCollectionImpl ps) throws ValidationException{

        ArrayList<ValueRange> rs = new ArrayList<ValueRange>();
        for (TimePeriod p : ps) {
            for (ValueRange r : rs) {
                // Two periods overlap when either endpoint of the new one falls in an earlier
                // range, or the new one encloses it. With an earlier range of 480–600, a period of
                // 600–700 fails because a shared endpoint counts, and 400–700 fails by enclosing
                // it.
                if (r.isInRange(p.getStartTimeMinutes()) || r.isInRange(p.getStopTimeMinutes())
                        || (p.getStartTimeMinutes() <= r.low && r.high <= p.getStopTimeMinutes())) {
                    throw new ValidationException(ValidationException.Reason.NOT_EXCLUSIVE, "TimePeriod", ". TimePeriods must not overlap.");
                }
            }
            rs.add(new ValueRange(p.getStartTimeMinutes(),p.getStopTimeMinutes()) );
        }
    }

    private class ValueRange{
        int low;
        int high;
        
        private ValueRange(int low,int high){
            this.low = low;
            this.high = high;
        }

        /**
         * Both bounds are inclusive, which is why touching periods are counted as overlapping.
         */
        private boolean isInRange(int value){
            /* note that limits are inclusive*/
            return (low <= value) && (value <= high);
        }
    }
}
