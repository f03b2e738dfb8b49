/*
 * Manages VakaUri records kept as generic URI files in the database, converting between the API's
 * VakaUri objects and DbUriFile records through UriFileServices. init must run first, because it
 * creates the logger and the lock that every database call takes; close only logs. Each public
 * method checks the caller's roles before touching data, and add and update also check that the
 * object belongs to this service's session and pass VakaUriValidator. Writes go through
 * populateAndWriteToDB, which copies the fields onto a record and stores it, so add and update
 * share one path to storage.
 */
package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.data.VakaUri;
import com.melbezo.vaka.client.api.exceptions.InvalidRecordNumberException;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.CouldNotPreformOperationException;
import com.melbezo.vaka.client.api.services.VakaUriService;
import com.melbezo.vaka.client.backend.data.ACObject;
import com.melbezo.vaka.client.backend.data.VakaUriImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.validators.VakaUriValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.db.DBException;
import pico.db.DBMetrics;
import pico.db.DbUriFile;
import pico.db.FileType;
import pico.services.UriFileServices;
import pico.utils.PicoException;

public class VakaUriServiceImpl extends ServiceBackend implements VakaUriService {
    
    /**
     * Fair lock made in init, so waiting threads get it in arrival order; it is held around every
     * record count and UriFileServices call so these do not interleave between threads, and it is
     * null until init runs.
     */
    private ReentrantLock databaseLock;
    VakaLogger logger;

    @Override
    public VakaUri create() {
        return new VakaUriImpl(getSession());
    }

    @Override
    public int add(VakaUri vakaUri) throws DBException, PicoException, ValidationException {
        // The session check comes first, so an object from another session is refused with
        // IllegalArgumentException before privileges or fields are looked at.
        validate((ACObject) vakaUri);
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        
        VakaUriValidator v = new VakaUriValidator(this);
        v.validate(vakaUri);
        
        // Id has to be -1 for an add operation
        if (vakaUri.getId() != -1) {
            throwIllegalArgumentException("VakaUri to be added can not already exist in database, use update instead if it does.");
        }

        // Get lock and add to database
        DbUriFile dbUriFile = null;
        // The count check and the record creation happen under one lock hold, so two concurrent
        // adds cannot both pass the check when only one slot is left; e.g. with a maximum of 100
        // and 99 records, the second caller sees 100 and is refused.
        databaseLock.lock();
        try {
            int recordCount = getDataServices().getRecordCount(FileType.GENERIC_URI_FILE);
            long maxRecords = DBMetrics.getByContext(getConnection().getSystemContext()).MAX_NUMBER_OF_GENERIC_URI_FILES;
            if (recordCount >= maxRecords) {
                throwCouldNotPreformOperationException("Could not add vakaUri since database already have maximum amount of vakaUris, which is " + DBMetrics.getByContext(getConnection().getSystemContext()).MAX_NUMBER_OF_GENERIC_URI_FILES + ".");
            }
            try {
                // A PicoException here is only logged; the null check below then turns it into
                // CouldNotPreformOperationException.
                dbUriFile = new UriFileServices(getDataServices()).create();
            } catch (PicoException ex) {
                Logger.getLogger(VakaUriServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
        
            if (dbUriFile == null) {
                throwCouldNotPreformOperationException("Vakauri record could not be created, unknown errror in database.");
            }
        } finally {
            databaseLock.unlock();
        }

        // The created record is deleted again when its fields cannot be stored.
        try {
            populateAndWriteToDB(vakaUri, dbUriFile);
        } catch (Exception ex) {
            // The original exception is rethrown after the delete, so the caller sees the storage
            // failure and no half-filled record stays behind.
            getDataServices().deleteRecord(FileType.GENERIC_URI_FILE, dbUriFile.getRecordNumber());
            throw ex;
        }
                    
        // The new id is the record number assigned on creation, written back into the caller's
        // object so later update or remove calls can find it.
        if(dbUriFile != null) {
            ((VakaUriImpl) vakaUri).setId(dbUriFile.getRecordNumber());
        }
        
        return vakaUri.getId();
    }

    @Override
    public void close() {
        logger.log("Shut down complete.", LoggingConstants.LogLevel.INFO);
    }

    @Override
    public List<VakaUri> getAll() throws DBException {
        // Listing also accepts the Persons privilege, which get, add, update and remove do not.
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Persons);
        List<VakaUri> uris = new ArrayList<>();
        List<DbUriFile> dbUriFiles;
        databaseLock.lock();
        try {
            dbUriFiles = new UriFileServices(getDataServices()).getAll();
        } finally {
            databaseLock.unlock();
        }
        // Wrapping happens after the lock is released, keeping the lock hold to the database read
        // alone.
        dbUriFiles.forEach((e) -> { uris.add(new VakaUriImpl(e, getSession())); });
        return uris;
    }
    
    @Override
    public List<VakaUri> getAll(VakaUri.UriType uriType) throws DBException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Persons);
        List<VakaUri> uris = new ArrayList<>();
        List<DbUriFile> dbUriFiles;
        databaseLock.lock();
        try {
            // Filters by the numeric value of the UriType, passed to UriFileServices as the file
            // type.
            dbUriFiles = new UriFileServices(getDataServices()).getAllOfFileType(uriType.getValue());
        } finally {
            databaseLock.unlock();
        }
        dbUriFiles.forEach((e) -> { uris.add(new VakaUriImpl(e, getSession())); });
        return uris;
    }

    @Override
    public VakaUri get(int id) throws DBException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        DbUriFile dbUriFile = null;
        databaseLock.lock();
        try {
            UriFileServices services = new UriFileServices(getDataServices());
            dbUriFile = services.get(id);
            if (dbUriFile == null) {
                throw new NoSuchRecordException("No vakaUri record found with id " + id);
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the lookup is reported as
            // InvalidRecordNumberException, while a lookup that returns null gives
            // NoSuchRecordException.
            throw new InvalidRecordNumberException("No vakaUri record found with id " + id);
        } finally {
            databaseLock.unlock();
        }
        
        return new VakaUriImpl(dbUriFile, getSession());
    }

    @Override
    public void update(VakaUri vakaUri) throws DBException, PicoException {
        validate((ACObject) vakaUri);
        getCurrentUser().requirePrivileges(User.Roles.Installer, User.Roles.SystemAdmin);
        try {
            VakaUriValidator v = new VakaUriValidator(this);
            v.validate(vakaUri);
        } catch (ValidationException ex) {
            // Validation failures are rethrown as IllegalArgumentException carrying the original
            // as cause, which is why update declares no ValidationException while add does.
            throwIllegalArgumentException(ex.toString(),ex);
        }
        
        DbUriFile dbUriFile = null;
        databaseLock.lock();
        try {
            // The stored record is fetched by id and then overwritten with the new field values;
            // its record number stays the same.
            dbUriFile = new UriFileServices(getDataServices()).get(vakaUri.getId());
            if (dbUriFile == null) {
                throwIllegalArgumentException("Cannot update a vakaUri that does not exist in Database.");
            }
        } finally {
            databaseLock.unlock();
        }
    
        // The lock is released between the lookup and the write, and populateAndWriteToDB takes it
        // again only for the store.
        populateAndWriteToDB(vakaUri, dbUriFile);
    }

    @Override
    public void init() {
        logger = new VakaLogger(this, LoggingConstants.Logging.AccessControllerService);
        databaseLock = new ReentrantLock(true);
    }

    @Override
    public boolean remove(VakaUri vakaUri) throws DBException, PicoException {
        // Removes by id alone; the other fields of the passed object are ignored.
        return remove(vakaUri.getId());
    }

    @Override
    public boolean remove(int id) throws DBException, PicoException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        logger.log("Preparing to remove VakaUri with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG);
        boolean success = false;
        databaseLock.lock();
        try {
            UriFileServices service = new UriFileServices(getDataServices());
            DbUriFile dbUriFile = service.get(id);
            if (dbUriFile == null) {
                throwNoSuchRecordException("Could not find VakaUri by id " + id + " and could therefore not remove it.");
            }
            logger.log("Have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG);
            service.delete(dbUriFile);
            // success becomes true only after delete returns, and a missing record throws instead
            // of returning false, so a normal return is always true.
            success = true;
            logger.log("Record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG);
        } finally {
            databaseLock.unlock();
        }
        return success;
    }

    /**
     * Populates and writes new values to database
     * @param newValue values to write
     * @param dbUriFile database object to write
     * @throws DBException 
     */
    private void populateAndWriteToDB(VakaUri newValue, DbUriFile dbUriFile) throws DBException {
        // Null display name and source are stored as empty strings; the URI data type has no such
        // default and must be set.
        dbUriFile.setDisplayName(newValue.getDisplayName() != null ? newValue.getDisplayName() : "");
        dbUriFile.setSource(newValue.getSource() != null ? newValue.getSource() : "");
        dbUriFile.setUriDataType(newValue.getUriDataType().getValue());
        dbUriFile.setWebAccess(newValue.getWebAccess());

        databaseLock.lock();
        try {
            new UriFileServices(getDataServices()).store(dbUriFile);
        } finally {
            databaseLock.unlock();
        }
    } 

    /**
     * Shortcut for logging and throwing exception.
     */
    private void throwCouldNotPreformOperationException(String msg) throws CouldNotPreformOperationException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new CouldNotPreformOperationException(msg);
    }
    
    /**
     * Shortcut for logging and throwing exception.
     */
    private void throwIllegalArgumentException(String msg) throws IllegalArgumentException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new IllegalArgumentException(msg);
    }
    /**
     * Same as the one-argument form, but keeps the cause, as used when a validation failure is
     * converted in update.
     */
    private void throwIllegalArgumentException(String msg, Throwable cause) throws IllegalArgumentException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new IllegalArgumentException(msg, cause);
    }
    
    /**
     * Shortcut for logging and throwing exception.
     */
    private void throwNoSuchRecordException(String msg) throws NoSuchRecordException {
        logger.log(msg, LoggingConstants.LogLevel.ERROR);
        throw new NoSuchRecordException(msg);
    }
    
    /**
     * Makes sure the session and connection of the access object and the service match.
     * @param aco
     * @throws IllegalArgumentException if the session doesn't match the controller's
     */
    private void validate(ACObject aco) {
        // Sessions are compared with equals first, then the system host names of their
        // connections, so both must match for the object to be used here.
        if (!aco.getSession().equals(getSession())) {
            throw new IllegalArgumentException("The access doesn't match the session of the AccessControllerService");
        }
        if (!aco.getSession().getConnection().getSystemHostName().equals(getSession().getConnection().getSystemHostName())) {
            throw new IllegalArgumentException("The access object doesn't match the connection");
        }
    }
}
