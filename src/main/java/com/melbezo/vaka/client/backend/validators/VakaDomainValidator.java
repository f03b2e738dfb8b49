/*
 * Rejects a domain whose name is already used by a domain record, checked through the data
 * services with the domain's own id passed along with the name.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.VakaDomain;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class VakaDomainValidator extends ValidatorWithAccessToServices<VakaDomain> {

    public VakaDomainValidator(ServiceBackend sb) {
        super(sb);
    }


    @Override
    public void validate(VakaDomain domain) throws ValidationException, DBException{
        // No other field of the domain is checked, and DBException from the lookup reaches the
        // caller unchanged.
        if (getServiceBackend().getDataServices().nameInUse(FileType.DOMAIN_FILE,domain.getName(),domain.getId())) {
            throw new ValidationException(
                    ValidationException.Reason.NOT_EXCLUSIVE,
                    "Name",
                    "Database already contains a domain with name " + domain.getName() + ", domain names must be unique.");
        }
    }
}
