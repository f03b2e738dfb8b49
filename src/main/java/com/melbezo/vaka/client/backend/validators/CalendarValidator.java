/*
 * Rejects a calendar whose name is already used by a calendar record, using the data services'
 * name lookup with the calendar's own id passed along with the name.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.backend.data.CalendarImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class CalendarValidator extends ValidatorWithAccessToServices<CalendarImpl>{

    public CalendarValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(CalendarImpl calendar) throws ValidationException, DBException{
        // The name check is the only rule here, and any DBException from the lookup reaches the
        // caller unchanged.
        if (getServiceBackend().getDataServices().nameInUse(FileType.CALENDAR_FILE,calendar.getName(),calendar.getId())) {
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains Calendar record with name " + calendar.getName() + ", record name must be unique.");
        }

    }
}
