/*
 * Adapts a stored location record (DbLocation) to the API's Location interface, copying its name
 * and record number into the ACObject base at construction and passing the description and domain
 * accessors straight through to the record.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.Location;

import pico.db.DbLocation;
import pico.services.Session;

public class LocationImpl extends ACObject implements Location {

    private DbLocation location;

    public LocationImpl(Session session) {
        this(new DbLocation(session.getSystemContext()), session);
    }

    public LocationImpl(DbLocation dbLocation, Session session) {
        super(dbLocation.getRecordNumber(), 64, session);
        this.location = dbLocation;

        // The name is copied only when the record has one; otherwise the base name is left
        // untouched.
        if (dbLocation.getName() != null) {
            super.setName(dbLocation.getName());
        }
        super.setId(dbLocation.getRecordNumber());

        // Null descriptions are replaced in the record itself, so a freshly wrapped location
        // returns empty strings rather than null from all three description getters until a setter
        // stores null.
        if (dbLocation.getDescription1() == null) {
            location.setDescription1("");
        }
        if (dbLocation.getDescription2() == null) {
            location.setDescription2("");
        }
        if (dbLocation.getDescription3() == null) {
            location.setDescription3("");
        }
    }

    @Override
    public int getDomainId() {
        return location.getDomainId();
    }

    @Override
    public String getDescription1() {
        return location.getDescription1();
    }

    @Override
    public Location setDescription1(String description) {
        location.setDescription1(description);
        return this;
    }

    @Override
    public String getDescription2() {
        return location.getDescription2();
    }

    @Override
    public Location setDescription2(String description) {
        location.setDescription2(description);
        return this;
    }

    @Override
    public String getDescription3() {
        return location.getDescription3();
    }

    @Override
    public Location setDescription3(String description) {
        location.setDescription3(description);
        return this;
    }
}
