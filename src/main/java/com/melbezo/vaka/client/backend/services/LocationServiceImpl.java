package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.Location;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.exceptions.InvalidRecordNumberException;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.CouldNotPreformOperationException;
import com.melbezo.vaka.client.api.services.LocationService;
import com.melbezo.vaka.client.backend.data.ACObject;
import com.melbezo.vaka.client.backend.data.LocationImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.validators.LocationValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.db.DBException;
import pico.db.DBMetrics;
import pico.db.DbLocation;
import pico.db.FileType;
import pico.services.ExceptionDomainFull;
import pico.services.VakaLocationServices;
import pico.utils.PicoException;

/**
 * Backend for locations. All database access goes through databaseLock. The lock and the logger
 * exist only after init(), so other methods need init() to have run first.
 */
public class LocationServiceImpl extends ServiceBackend implements LocationService {
    private ReentrantLock         databaseLock;
    VakaLogger                    logger;
    
    /**
     * Empty constructor.
     */
    public LocationServiceImpl() {
    }

    /**
     * Add a new location to the database.
     * @param location Object which holds the information to be added to database.
     * @return Id of the new location.
     * @throws DBException If an error in databse occurred.
     * @throws PicoException If an error occurred in the system.
     * @throws CouldNotPreformOperationException If the location could not be created.
     * @throws ExceptionDomainFull
     */
    @Override
    public int add(Location location) throws DBException, PicoException, ExceptionDomainFull, ValidationException {
        // The session and host checks come before the privilege check. An argument that is not an
        // ACObject fails the cast with ClassCastException.
        validate((ACObject) location);
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        LocationValidator v = new LocationValidator(this);
        // A ValidationException propagates unchanged here, while update() wraps it in
        // IllegalArgumentException.
        v.validate(location);
        // Only objects not yet stored, which carry id -1, may be added.
        if (location.getId() != -1) {
            throwIllegalArgumentException("Location to be added cannot not already exist in database, use update instead if it does.");
        }
        DbLocation dbLocation = null;
        // The database stays locked while counting and creating,
        // so the maximum amount of Locations is never exceeded.
        databaseLock.lock();
        try {
            int recordCount = getDataServices().getRecordCount(FileType.LOCATION_FILE);
            // A count equal to MAX_NUMBER_OF_LOCATIONS already refuses the add. With a maximum of 100
            // and 100 records stored, this throws CouldNotPreformOperationException.
            if (recordCount >= DBMetrics.getByContext(getConnection().getSystemContext()).MAX_NUMBER_OF_LOCATIONS) {
                throwCouldNotPreformOperationException("Could not add Location since database already have maximum amount of Locations, which is " + DBMetrics.getByContext(getConnection().getSystemContext()).MAX_NUMBER_OF_LOCATIONS + ".");
            }
            try {
                dbLocation = new VakaLocationServices(getDataServices()).create();
            } catch (PicoException ex) {
                // A PicoException is only logged here. The null check below converts it into
                // CouldNotPreformOperationException.
                Logger.getLogger(LocationServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (dbLocation == null) {
                throwCouldNotPreformOperationException("Location record could not be created, unknown errror in database.");
            }
            // Storing can still fail on a duplicate or empty name or an unknown domain. Those failures
            // come from populateAndWriteToDB, and the created record is then deleted again.
            try {
                populateAndWriteToDB(location, dbLocation);
            } catch (Exception ex) {
                getDataServices().deleteRecord(FileType.LOCATION_FILE, dbLocation.getRecordNumber());
                throw ex;
            }
        } finally {
            databaseLock.unlock();
        }
        if (dbLocation != null) {
            ((LocationImpl) location).setId(dbLocation.getRecordNumber());
        }
        // The id returned is the record number assigned when the record was created.
        return location.getId();
    }

    /**
     * Closes the service.
     */
    @Override
    public void close() {
        logger.log("Shut down complete.", LoggingConstants.LogLevel.INFO);
    }

    /**
     * Create a new unmanaged Location object.
     * @return The newly created Location.
     */
    @Override
    public Location create() {
        // Unlike the terminal service, creating an unsaved object already requires SystemAdmin or
        // Installer. The object is tied to the current session.
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        return new LocationImpl(getSession());
    }

    /**
     * Retrieve all lcoations from system.
     * @return List of locations.
     * @throws DBException If an error in databse occurred.
     */
    @Override
    public List<Location> get() throws DBException {
        // Reading also admits callers that hold only the Persons privilege.
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Persons);
        List<Location> locations = new ArrayList<>();
        List<DbLocation> dbLocations;
        databaseLock.lock();
        try {
            VakaLocationServices vakaLocationServices = new VakaLocationServices(getDataServices());
            dbLocations = vakaLocationServices.getAll();
        } finally {
            databaseLock.unlock();
        }
        // Wrapping into API objects needs no database access, so it runs outside the lock.
        dbLocations.forEach(e -> locations.add(new LocationImpl(e, getSession())));
        return locations;
    }
    
    /**
     * Retrieve a location by its name.
     * @param name Name of the Location to be retrieved.
     * @return Location by given name.
     * @throws DBException If an error in database occurred.
     * @throws InvalidRecordNumberException
     * @throws NoSuchRecordException 
     */
    @Override
    public Location get(String name) throws DBException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Persons);
        DbLocation location = null;
        databaseLock.lock();
        try {
            VakaLocationServices vakaLocationServices = new VakaLocationServices(getDataServices());
            location = vakaLocationServices.get(name);
            // An unknown name is reported as NoSuchRecordException.
            if (location == null) throw new NoSuchRecordException("No location record found with name " + name);
        } catch (IllegalArgumentException ex) {
            // A name that the lookup rejects with IllegalArgumentException is reported as
            // InvalidRecordNumberException.
            throw new InvalidRecordNumberException("No locaiton record found with name " + name);
        } finally {
            databaseLock.unlock();
        }
        return new LocationImpl(location, getSession());
    }
    
    /**
     * Retrieve a location by its id.
     * @param id Id of the location to be retrieved.
     * @return Location by given id.
     * @throws DBException If an error in database occurred.
     * @throws InvalidRecordNumberException 
     * @throws NoSuchRecordException 
     */
    @Override
    public Location get(int id) throws DBException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Persons);
        DbLocation location = null;
        databaseLock.lock();
        try {
            VakaLocationServices vakaLocationServices = new VakaLocationServices(getDataServices());
            location = vakaLocationServices.get(id);
            // A missing record is reported as NoSuchRecordException.
            if (location == null) throw new NoSuchRecordException("No location record found with id " + id);
        } catch (IllegalArgumentException ex) {
            // An id that the lookup rejects with IllegalArgumentException is reported as
            // InvalidRecordNumberException.
            throw new InvalidRecordNumberException("No locaiton record found with id " + id);
        } finally {
            databaseLock.unlock();
        }
        return new LocationImpl(location, getSession());
    }

    /**
     * Update a Location.
     * @param location Location to be updated.
     * @throws DBException If an error in databse occurred.
     * @throws ExceptionDomainFull
     * @throws IllegalArgumentException - If the location does not exist in the database or validation of the data failed.
     * @throws CouldNotPreformOperationException - If the name already exists in the database.
     */
    @Override
    public void update(Location location) throws DBException, ExceptionDomainFull, PicoException {
        validate((ACObject) location);
        getCurrentUser().requirePrivileges(User.Roles.Installer, User.Roles.SystemAdmin);
        try {
            LocationValidator v = new LocationValidator(this);
            v.validate(location);
        } catch (ValidationException ex) {
            // Validation failures surface as IllegalArgumentException, with the
            // ValidationException as the cause.
            throwIllegalArgumentException(ex.toString(), ex);
        }
        DbLocation dbLocation = null;
        databaseLock.lock();
        try {
            // The stored record is reloaded and all of its editable fields are then overwritten.
            dbLocation = new VakaLocationServices(getDataServices()).get(location.getId());
            if (dbLocation == null) {
                throwIllegalArgumentException("Cannot update a Location that does not exist in Database.");
            }
        } finally {
            databaseLock.unlock();
        }
        populateAndWriteToDB(location, dbLocation);
    }

    /**
     * Initiates the service.
     */
    @Override
    public void init() {
        logger = new VakaLogger(this, LoggingConstants.Logging.AccessControllerService);
        // Fair ordering: threads acquire the lock in the order they asked for it.
        databaseLock = new ReentrantLock(true);
    }

    /**
     * Removes a Location from database.
     * @param location Location to be removed.
     * @return If the Location was removed or not.
     * @throws DBException If an error in database occurred.
     * @throws PicoException If an error in the system occurred.
     * @throws IllegalArgumentException 
     */
    @Override
    public boolean remove(Location location) throws DBException, PicoException {
        // Only the id is used. The session and host checks of add() and update() are not applied.
        return remove(location.getId());
    }

    /**
     * Removes a Location from database.
     * @param id Id of the Location to be removed.
     * @return If the Location was removed or not.
     * @throws DBException If an error in database occurred.
     * @throws PicoException If an error in the system occurred.
     * @throws CouldNotPreformOperationException
     * @throws IllegalArgumentException 
     */
    @Override
    public boolean remove(int id) throws DBException, PicoException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        logger.log("Preparing to remove Location with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG);

        boolean success = false;
        databaseLock.lock();
        try {
            VakaLocationServices service = new VakaLocationServices(getDataServices());
            DbLocation location = service.get(id);
            if (location == null) {
                // A missing record throws instead of returning false, so a normal return always
                // gives true.
                throwNoSuchRecordException("Could not find Location by id " + id + " and could therefore not remove it.");
            } else {
                logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG);
                service.checkCanDelete(location);
                service.delete(location);
                success = true;
                logger.log("record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG);
            }
        } catch(VakaLocationServices.VakaLocationInUseException ex) {
            // A location still referenced by other objects is not deleted, and the call fails with
            // CouldNotPreformOperationException.
            throwCouldNotPreformOperationException("Unable to remove location, it's used by other objects in the system.");
        } finally {
            databaseLock.unlock();
        }
        return success;
    }

    /**
     * Writes the given location to the database, overwriting old values.
     * @param newValue Contains the values to be written to db.
     * @param dbLocation Object to have its values overwrtiten.
     * @throws DBException
     * @throws PicoException
     * @throws ExceptionDomainFull 
     */
    private void populateAndWriteToDB(Location newValue, DbLocation dbLocation) throws DBException, PicoException, ExceptionDomainFull {
        // Unlike the terminal service, a null name is passed through unchanged, and the store then
        // rejects an empty name.
        dbLocation.setName(newValue.getName());
        dbLocation.setDomainId(newValue.getDomainId());
        dbLocation.setDescription1(newValue.getDescription1());
        dbLocation.setDescription2(newValue.getDescription2());
        dbLocation.setDescription3(newValue.getDescription3());
        databaseLock.lock();
        try {
            new VakaLocationServices(getDataServices()).store(dbLocation);
        }
        catch (VakaLocationServices.NameNotUniqueException ex) {
            // A duplicate name is reported as CouldNotPreformOperationException. An empty name or
            // an unknown domain is reported as IllegalArgumentException.
            throwCouldNotPreformOperationException("Name " + dbLocation.getName() + " already exist in database.");
        }
        catch (VakaLocationServices.NameEmptyException ex) {
            throwIllegalArgumentException("Name must have a value");
        }
        catch (VakaLocationServices.InvalidDomainException ex) {
            throwIllegalArgumentException("Domain id must referense a domin in the system.");
        }
        finally {
            databaseLock.unlock();
        }
    }
    
    /**
     * Throws CouldNotPreformOperationException with the specified message.
     * @param msg Message in Exception
     * @throws CouldNotPreformOperationException 
     */
    private void throwCouldNotPreformOperationException(String msg) throws CouldNotPreformOperationException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new CouldNotPreformOperationException(msg);
    }

    /**
     * Throws IllegalArgumentException with the specified message.
     * @param msg Message in Exception
     * @throws IllegalArgumentException 
     */
    private void throwIllegalArgumentException(String msg) throws IllegalArgumentException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new IllegalArgumentException(msg);
    }

    /**
     * Throws IllegalArgumentException with the specified message.
     * @param msg Message in IllegalArgumentException
     * @param cause The cause of the Exception.
     * @throws IllegalArgumentException 
     */
    private void throwIllegalArgumentException(String msg, Throwable cause) throws IllegalArgumentException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new IllegalArgumentException(msg, cause);
    }

    /**
     * Throws NoSuchRecordException with the specified message.
     * @param msg Message in NoSuchrecordException
     * @throws NoSuchRecordException 
     */
    private void throwNoSuchRecordException(String msg) throws NoSuchRecordException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new NoSuchRecordException(msg);
    }

    /**
     * Validate that backend object matches this service backend instance.
     * @param aco Vaka Backend object to be validated.
     */
    private void validate(ACObject aco) {
        if (!aco.getSession().equals(getSession())) {
            throw new IllegalArgumentException(
                    "The access doesn't match the session of the AccessControllerService");
        }
        if (!aco.getSession().getConnection().getSystemHostName().equals(getSession().getConnection().getSystemHostName())) {
            throw new IllegalArgumentException("The access object doesn't match the connection");
        }
    }
}
