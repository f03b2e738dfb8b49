/*
 * Checks a location in order: it needs a non-empty name, that name must not be used by another
 * location record, and it must reference an existing domain. Each step throws on the first
 * failure, so the database lookups run only after the cheaper checks pass.
 */
package com.melbezo.vaka.client.backend.validators;

import com.melbezo.vaka.client.api.data.Location;
import com.melbezo.vaka.client.backend.services.ServiceBackend;

import pico.db.DBException;
import pico.db.FileType;

public class LocationValidator extends ValidatorWithAccessToServices<Location> {

    public LocationValidator(ServiceBackend sb) {
        super(sb);
    }

    @Override
    public void validate(Location location) throws ValidationException, DBException, IllegalArgumentException {

        // Checking for null and empty first keeps the name lookup from running on a missing name.
        if(location.getName() == null || location.getName().isEmpty() )
            throw new ValidationException( ValidationException.Reason.INVALID_VALUE, "Name","Location must have a name");

        if(getServiceBackend().getDataServices().nameInUse(FileType.LOCATION_FILE, location.getName(),location.getId()))
            throw new ValidationException( ValidationException.Reason.NOT_EXCLUSIVE, "Name","Database already have a Location with name " + location.getName() + ", name must be unique.");

        // An id of -1 is rejected before the domain lookup, which only runs for other ids.
        if(location.getDomainId() == -1)
            throw new ValidationException( ValidationException.Reason.INVALID_VALUE, "domain","Must have a valid domain id, domain id = " + location.getDomainId());

        // A null result from domainGet means no domain record has that id.
        if(getServiceBackend().getDataServices().domainGet(location.getDomainId()) == null)
            throw new ValidationException( ValidationException.Reason.INVALID_VALUE, "domain","Database does not contain a domain with record " + location.getDomainId() );

    }
    
}
