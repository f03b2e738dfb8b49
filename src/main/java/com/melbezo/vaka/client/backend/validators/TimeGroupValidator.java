/*
 * Validates a time group by validating its period collection for each TimeGroup.Day value in turn,
 * stopping at the first day that fails.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.backend.data.TimeGroupImpl;
import com.melbezo.vaka.client.backend.data.TimePeriodCollectionImpl;

public class TimeGroupValidator implements Validator<TimeGroupImpl> {


    @Override
    public void validate(TimeGroupImpl timeGroup) throws ValidationException{
        for (TimeGroup.Day d : TimeGroup.Day.values()) {
            // The cast requires each day's periods to be a TimePeriodCollectionImpl; any other
            // implementation throws ClassCastException.
            TimePeriodCollectionImpl tPC = (TimePeriodCollectionImpl) timeGroup.getTimePeriods(d);
            tPC.validate();
        }
    }
    
}
