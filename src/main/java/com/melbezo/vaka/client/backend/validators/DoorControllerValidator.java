/*
 * Checks a door controller against the database: its name must not be used by another door record,
 * and if it names a time schedule, that schedule must exist. A null lookup result and an
 * IllegalArgumentException from the lookup are both reported as the same INVALID_VALUE failure on
 * the TimeSchedule field.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.backend.data.DoorControllerImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class DoorControllerValidator extends ValidatorWithAccessToServices<DoorControllerImpl>{

    public DoorControllerValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(DoorControllerImpl dc) throws ValidationException, DBException{
        // The controller's own id is passed to the lookup along with its name.
        if (getServiceBackend().getDataServices().nameInUse(FileType.DOOR_FILE,dc.getName(),dc.getId())) {
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains door controller with name " + dc.getName() + ", door controller names must be unique.");
        }

        // A schedule id of -1 skips the existence check, so such a controller passes on its name
        // alone.
        if (dc.getTimeSchedule() != -1) {
            // Wrapping the lookup turns an IllegalArgumentException into a ValidationException, so
            // it does not escape to the caller.
            try {
                if (getServiceBackend().getDataServices().timeScheduleGetInfo(dc.getTimeSchedule()) == null) {
                    throw new ValidationException(
                            ValidationException.Reason.INVALID_VALUE,
                            "TimeSchedule",
                            "Door controller references time schedule by id " + dc.getTimeSchedule() + " but no such time schedule exists in database.");
                }
            } catch (IllegalArgumentException e) {
                /*Time Schedule not valid in database.*/
                throw new ValidationException(
                        ValidationException.Reason.INVALID_VALUE,
                        "TimeSchedule",
                        "Door controller references time schedule by id " + dc.getTimeSchedule() + " but no such time schedule exists in database.");
            }
        }
    }
}
