/*
 * Rejects an organisation group whose name is already used by an organisation-group record,
 * checked through the data services with the group's own id passed along with the name. No other
 * field of the group is checked, and DBException from the lookup reaches the caller.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.backend.data.OrganisationGroupImpl;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class OrganisationGroupValidator extends ValidatorWithAccessToServices<OrganisationGroupImpl> {


    public OrganisationGroupValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(OrganisationGroupImpl og) throws ValidationException, DBException {
        if (getServiceBackend().getDataServices().nameInUse(FileType.ORGANISATIONGROUP_FILE, og.getName(), og.getId())) {
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains OrganisationGroup record with name " + og.getName() + ", record name must be unique.");
        }
    }
}
