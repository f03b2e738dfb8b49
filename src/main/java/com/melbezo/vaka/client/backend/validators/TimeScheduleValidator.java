/*
 * Validates a time schedule: its name must be free among schedule records and non-empty, it may
 * have at most three time groups, and each group then validates itself. The group checks run last,
 * so a name or count failure is reported before any period overlap inside a group.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.backend.data.TimeGroupImpl;
import com.melbezo.vaka.client.backend.data.TimeScheduleImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class TimeScheduleValidator extends ValidatorWithAccessToServices<TimeScheduleImpl>{

    public TimeScheduleValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(TimeScheduleImpl ts) throws ValidationException, DBException{
        // The uniqueness lookup runs before the empty-name check, so an empty name is looked up
        // first.
        if (getServiceBackend().getDataServices().nameInUse(FileType.TIMESCHEDULE_FILE,ts.getName(), ts.getId())) {
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains TimeSchedule record with name " + ts.getName() + ", record name must be unique.");
        }

        if (ts.getName().isEmpty()) {
            throw new ValidationException(
                    ValidationException.Reason.NO_VALUE,
                    "Name",
                    "A TimeSchedule must haev a name.");
        }

        // Four groups fail with INVALID_LENGTH; zero groups pass.
        if (ts.getTimeGroups().size() > 3) {
             throw new ValidationException(
                    ValidationException.Reason.INVALID_LENGTH,
                    "Time Groups",
                    "A TimeSchedule can have at most 3 Time Groups.");
        }

        for (TimeGroup g : ts.getTimeGroups()) {
            // Each group must be a TimeGroupImpl for the cast to succeed.
            TimeGroupImpl gi = (TimeGroupImpl) g;
            gi.validate();
        }
    }

}
