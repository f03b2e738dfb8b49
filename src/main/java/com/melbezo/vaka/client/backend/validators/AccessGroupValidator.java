/*
 * Checks an access group before it is stored: its name must not be used by another access-group
 * record, and every door it grants access to must exist. Door ids are read once from the data
 * services into a set, and each door access entry's id is then looked up there.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.TimeControlAccessEntry;
import com.melbezo.vaka.client.backend.data.AccessGroupImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import java.util.HashSet;

import pico.db.DBException;
import pico.db.DoorInfo;
import pico.db.FileType;

public class AccessGroupValidator extends ValidatorWithAccessToServices<AccessGroupImpl>{

    public AccessGroupValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(AccessGroupImpl ag) throws ValidationException, DBException{
        // The record's own id is passed to the lookup along with its name.
        if (getServiceBackend().getDataServices().nameInUse(FileType.ACCESSGROUP_FILE,ag.getName(),ag.getId())) {
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains AccessGroup record with name " + ag.getName() + ", record name must be unique.");
        }

        HashSet<Integer> doorList = new HashSet<Integer>();
        // Collecting the ids into a HashSet makes each later membership test constant time,
        // instead of rescanning the door list for every entry.
        for (DoorInfo d : getServiceBackend().getDataServices().doorList()) doorList.add(d.getId());

        // A group with no door access entries passes; the first entry with an unknown door id
        // stops validation.
        for (TimeControlAccessEntry tcAE : ag.getDoorAccess()) {
            if (! doorList.contains(tcAE.getId())) {
                throw new ValidationException(
                        ValidationException.Reason.INVALID_VALUE,
                        "TimeControlAccessEntry id",
                        "TimeControlAccessEntry in AccessGroup references non existing door.");
            }
        }
    }
}
