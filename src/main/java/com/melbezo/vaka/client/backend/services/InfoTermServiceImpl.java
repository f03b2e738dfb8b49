package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.InfoTermDisplayData;
import com.melbezo.vaka.client.api.data.InformationTerminal;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.exceptions.InvalidRecordNumberException;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.CouldNotPreformOperationException;
import com.melbezo.vaka.client.api.services.InfoTermService;
import com.melbezo.vaka.client.backend.data.ACObject;
import com.melbezo.vaka.client.backend.data.InfoTermImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.utils.InfoTermConverter;
import com.melbezo.vaka.client.backend.validators.InformationTerminalValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.db.DBException;
import pico.db.DBMetrics;
import pico.db.DbInformationTerminal;
import pico.db.FileType;
import pico.db.InfoDisplayData;
import pico.services.InfoTermServices;
import pico.utils.PicoException;

/**
 * Backend for information terminals. All database access goes through databaseLock. The lock and
 * the logger exist only after init(), so every method except create() needs init() to have run
 * first.
 */
public class InfoTermServiceImpl extends ServiceBackend implements InfoTermService {
    /**
     * Created in init() as a fair lock, so waiting threads get it in arrival order.
     */
    private ReentrantLock         databaseLock;
    VakaLogger                    logger;
    
    /** Empty constructor. */
    public InfoTermServiceImpl() {
    }

    /**
     * Create a new unmanaged Information Terminal object.
     * @return The newly created Information Terminal.
     */
    @Override
    public InformationTerminal create() {
        // No privilege check is made and nothing is written to the database. The object is bound
        // to this service.
        return new InfoTermImpl(this);
    }
    
    /**
     * Add a new information terminal to the database.
     *
     * @param infoTerm Information Terminal to be added to database.
     * @return Id of the Information Terminal.
     * @throws DBException
     * @throws PicoException
     * @throws CouldNotPreformOperationException
     * @throws ValidationException 
     */
    @Override
    public int add(InformationTerminal infoTerm) throws DBException, PicoException,
                                                        ValidationException {
        // The session and host checks run before the privilege check. An argument that is not an
        // ACObject fails the cast with ClassCastException.
        validate((ACObject) infoTerm);
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        InformationTerminalValidator v = new InformationTerminalValidator(this);
        // A ValidationException propagates unchanged here, while update() wraps it in
        // IllegalArgumentException.
        v.validate(infoTerm);
        // Only objects not yet stored, which carry id -1, may be added.
        if (infoTerm.getId() != -1) {
            throwIllegalArgumentException("infoTerm to be added can not already exist in database, use update instead if it does.");
        }
        DbInformationTerminal dbInfoTerm = null;
        // Counting and creating happen under one lock, so two concurrent adds cannot both pass the
        // limit check. With a maximum of 8 and 7 records stored, only the first of two callers
        // gets a record.
        databaseLock.lock();
        try {
            int recordCount = getDataServices().getRecordCount(FileType.INFORMATION_TERMINAL_FILE);
            // The limit comes from the metrics of the connection's system context. A count equal
            // to the maximum already refuses the add.
            if (recordCount >= DBMetrics.getByContext(getConnection().getSystemContext()).MAX_NUMBER_OF_INFORMATION_TERMINALS) {
                throwCouldNotPreformOperationException("Could not add the terminal since database already have maximum amount of information terminals, which is " + DBMetrics.getByContext(getConnection().getSystemContext()).MAX_NUMBER_OF_INFORMATION_TERMINALS + ".");
            }
            try {
                dbInfoTerm = new InfoTermServices(getDataServices()).create();
            } catch (PicoException ex) {
                Logger.getLogger(InfoTermServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (dbInfoTerm == null) {
                throwCouldNotPreformOperationException("Information Terminal record could not be created, unknown errror in database.");
            }
        } finally {
            databaseLock.unlock();
        }
        // The fields are written after the lock is released. populateAndWriteToDB acquires the
        // lock again just for the store.
        try {
            populateAndWriteToDB(infoTerm, dbInfoTerm);
        } catch (Throwable ex) {
            // The empty record created above is removed again when its fields cannot be stored.
            databaseLock.lock();
            try {
                new InfoTermServices(getDataServices()).delete(dbInfoTerm);
            } finally {
                databaseLock.unlock();
            }
            throw ex;
        }
        if (dbInfoTerm != null) {
            ((InfoTermImpl) infoTerm).setId(dbInfoTerm.getRecordNumber());
        }
        // The id returned is the record number assigned when the record was created.
        return infoTerm.getId();
    }

    /**
     * Close the service.
     */
    @Override
    public void close() {
        logger.log("Shut down complete.", LoggingConstants.LogLevel.INFO);
    }

    /**
     * Get all Information Terminals currently in the database.
     * @return List of Information Terminals in the database.
     * @throws DBException
     */
    @Override
    public List<InformationTerminal> getAll() throws DBException {
        // Listing also admits callers with only the Persons privilege, which get(int) does not
        // accept.
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Persons);
        List<InformationTerminal> vapiInfoTerminals = new ArrayList<>();

        List<DbInformationTerminal> dbInfoTerminal;
        databaseLock.lock();
        try {
        dbInfoTerminal = new InfoTermServices(getDataServices()).getAll();
        } finally {
            databaseLock.unlock();
        }
        // Wrapping into API objects needs no database access, so it runs outside the lock.
        dbInfoTerminal.forEach(e -> vapiInfoTerminals.add(new InfoTermImpl(e, this)));
        return vapiInfoTerminals;
    }

    /**
     * Get an Information Terminal by its id.
     * @param id The id of the Information Terminal.
     * @return The Information Terminal with the specified id.
     * @throws DBException
     * @throws NoSuchRecordException 
     */
    @Override
    public InformationTerminal get(int id) throws DBException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        DbInformationTerminal dbInfoTerm = null;
        
        databaseLock.lock();
        try {
            InfoTermServices service = new InfoTermServices(getDataServices());
            dbInfoTerm = service.get(id);
            // A missing record is reported as NoSuchRecordException.
            if (dbInfoTerm == null) throw new NoSuchRecordException("No infoTerm record found with id " + id);
        } catch (IllegalArgumentException ex) {
            // An id that the lookup rejects with IllegalArgumentException is reported as
            // InvalidRecordNumberException.
            throw new InvalidRecordNumberException("No infoTerm record found with id " + id);
        } finally {
            databaseLock.unlock();
        }
        
        return new InfoTermImpl(dbInfoTerm, this);
    }

    /**
     * Update an Information Terminal.
     * @param infoTerm The information terminal to be updated.
     * @throws DBException
     * @throws PicoException
     * @throws CouldNotPreformOperationException
     * @throws IllegalArgumentException 
     */
    @Override
    public void update(InformationTerminal infoTerm) throws DBException, PicoException {
        validate((ACObject) infoTerm);
        getCurrentUser().requirePrivileges(User.Roles.Installer, User.Roles.SystemAdmin);
        try {
            InformationTerminalValidator v = new InformationTerminalValidator(this);
            v.validate(infoTerm);
        } catch (ValidationException ex) {
            // Validation failures surface as IllegalArgumentException, with the
            // ValidationException as the cause.
            throwIllegalArgumentException(ex.toString(), ex);
        }
        DbInformationTerminal dbInfoTerm = null;
        databaseLock.lock();
        try {
            // The stored record is reloaded, so sort orders left null on the argument keep their
            // stored values.
            dbInfoTerm = new InfoTermServices(getDataServices()).get(infoTerm.getId());
            if (dbInfoTerm == null) {
                throwIllegalArgumentException("Cannot update an information terminal that does not exist in Database.");
            }
        } finally {
            databaseLock.unlock();
        }
        populateAndWriteToDB(infoTerm, dbInfoTerm);
    }

    /** Initiate the service. */
    @Override
    public void init() {
        logger = new VakaLogger(this, LoggingConstants.Logging.AccessControllerService);
        // Fair ordering: threads acquire the lock in the order they asked for it.
        databaseLock = new ReentrantLock(true);
    }

    /**
     * Remove an Information Terminal.
     * @param infoTerm Information Terminal to be removed.
     * @return If the Information Terminal was removed or not.
     * @throws DBException
     * @throws PicoException 
     */
    @Override
    public boolean remove(InformationTerminal infoTerm) throws DBException, PicoException {
        // Only the id is used. The session and host checks that add() and update() perform are not
        // applied.
        return remove(infoTerm.getId());
    }

    /**
     * Remove an Information Terminal.
     * @param id Id of the Information Terminal to be removed.
     * @return If the Information Terminal was removed or not.
     * @throws DBException
     * @throws PicoException
     * @throws CouldNotPreformOperationException
     * @throws IllegalArgumentException 
     */
    @Override
    public boolean remove(int id) throws DBException, PicoException {
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
        logger.log("Preparing to remove InfoTerminal with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG);

        boolean success = false;
        databaseLock.lock();
        try {
            InfoTermServices service = new InfoTermServices(getDataServices());
            DbInformationTerminal dbInfoTerm = service.get(id);
            if (dbInfoTerm == null) {
                // A missing record throws instead of returning false, so a normal return always
                // gives true.
                throwNoSuchRecordException("Could not find InfoTerminal by id " + id + " and could therefore not remove it.");
            }
            logger.log("Have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG);
            service.delete(dbInfoTerm);
            success = true;
            logger.log("Record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG);
        } finally {
            databaseLock.unlock();
        }
        return success;
    }

    /**
     * Stores the information from the given Information Terminal into the database, overwriting its previous values.
     * @param newValue Object containing contentents to be written to database.
     * @param dbInfoTerm Object to have its value overwritten.
     * @throws DBException 
     */
    private void populateAndWriteToDB(InformationTerminal newValue, DbInformationTerminal dbInfoTerm) throws DBException {
        // A null name or device type name is stored as an empty string.
        dbInfoTerm.setName(newValue.getName() != null ? newValue.getName() : "");
        dbInfoTerm.setDeviceTypeName(newValue.getDeviceTypeName() != null ? newValue.getDeviceTypeName() : "");
        dbInfoTerm.setLocationId(newValue.getLocationId());
        // Sort orders are only overwritten when a value is given.
        if (newValue.getPrimarySortOrder() != null) {
            dbInfoTerm.setPrimarySortOrder(DbInformationTerminal.SortOrderType.get(newValue.getPrimarySortOrder().getValue()));
        }
        if (newValue.getSecondarySortOrder() != null) {
            dbInfoTerm.setSecondarySortOrder(DbInformationTerminal.SortOrderType.get(newValue.getSecondarySortOrder().getValue()));
        }
        // The page orientation has no null guard and must be set. API enum values map to database
        // enums through their numeric value.
        dbInfoTerm.setPageOrientation(DbInformationTerminal.PageOrientation.get(newValue.getPageOrientation().getValue()));
        dbInfoTerm.setShowApartmentNumber(newValue.getShowApartmentNumber());
        // Ten slots. Slots beyond the supplied display data stay null.
        InfoDisplayData[] dbIDD = new InfoDisplayData[10];
        InfoTermDisplayData[] allDisplayData = newValue.getAllDisplayData();
        System.out.println("******************************************");
        for(int i = 0; i < allDisplayData.length; i++) {
            System.out.println(getClass().getName() + " creating index " + i);
            // Each entry is converted using the system context of the session.
            InfoDisplayData idd = InfoTermConverter.createIDD_fromVapiToDb(
                allDisplayData[i],
                getSession().getSystemContext());

            dbIDD[i] = idd;
        }
        System.out.println("******************************************");

        dbInfoTerm.setAllDisplayData(dbIDD);
        // add() and update() have already released the lock, so this is a fresh acquisition around
        // the store.
        databaseLock.lock();
        try {
            new InfoTermServices(getDataServices()).store(dbInfoTerm);
        } finally {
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
