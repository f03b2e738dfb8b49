/*
 * Declares the operations on Location records: create a new one, add it, look one up by id or by
 * name, list them all, remove by object or by id, and update.
 */
package com.melbezo.vaka.client.api.services;

import com.melbezo.vaka.client.api.data.Location;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.List;

import pico.db.DBException;
import pico.services.ExceptionDomainFull;
import pico.services.VakaLocationServices;
import pico.utils.PicoException;

public interface LocationService {

    /**
     * add and update share the name, domain and domain-full exceptions, but only add also declares
     * ValidationException.
     */
    int add(Location location) throws
            DBException,
            PicoException,
            VakaLocationServices.NameNotUniqueException,
            VakaLocationServices.InvalidDomainException,
            ExceptionDomainFull,
            VakaLocationServices.NameEmptyException,
            ValidationException;

    /**
     * @return a new, locally referencing location record ready for population with data.
     */
    Location create();

    Location get(int locationId) throws DBException;
    Location get(String name) throws DBException;
    /**
     * This no-argument overload returns the whole list rather than a single record.
     */
    List<Location> get() throws DBException;

    /**
     * Both remove overloads declare VakaLocationInUseException, so callers must handle a location
     * that is still in use.
     */
    boolean remove(Location location) throws VakaLocationServices.VakaLocationInUseException, DBException, PicoException;
    boolean remove(int locationId) throws VakaLocationServices.VakaLocationInUseException, DBException, PicoException;

    void update(Location location) throws
            DBException,
            PicoException,
            VakaLocationServices.NameNotUniqueException,
            VakaLocationServices.InvalidDomainException,
            ExceptionDomainFull,
            VakaLocationServices.NameEmptyException;
}
