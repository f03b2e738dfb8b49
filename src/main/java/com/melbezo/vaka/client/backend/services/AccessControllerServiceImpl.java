/*
 * Implements the access-control service on top of the pico database. Each public call checks the
 * caller's roles or privileges, checks that the given object belongs to this session and
 * connection, and runs a validator. It then reads, creates, updates or deletes records through the
 * data services. Private populate methods copy API objects such as calendars, access groups, time
 * schedules, persons and domains into their database records field by field and then store them.
 * One fair reentrant lock, created in init, wraps the database calls, and because it is reentrant,
 * list methods can hold it while calling single-record getters that lock again. A person is kept
 * as one main record plus one sub-record per additional security token, and the person list, add
 * and update code pair these by record number.
 */
package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.AccessGroup;
import com.melbezo.vaka.client.api.data.Calendar;
import com.melbezo.vaka.client.api.data.CalendarDate;
import com.melbezo.vaka.client.api.data.DoorController;
import com.melbezo.vaka.client.api.data.Holiday;
import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.OddDay;
import com.melbezo.vaka.client.api.data.OrganisationGroup;
import com.melbezo.vaka.client.api.data.Person;
import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.data.RedDay;
import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.api.data.TimeControlAccessEntry;
import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.data.VakaDomain;
import com.melbezo.vaka.client.api.data.collections.HolidayCollection;
import com.melbezo.vaka.client.api.data.collections.OddDayCollection;
import com.melbezo.vaka.client.api.data.collections.RedDayCollection;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;
import com.melbezo.vaka.client.api.exceptions.InvalidRecordNumberException;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;
import com.melbezo.vaka.client.api.global.FreeFieldId;
import com.melbezo.vaka.client.api.global.FreeFieldType;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.AccessControlService;
import com.melbezo.vaka.client.api.services.CouldNotPreformOperationException;
import com.melbezo.vaka.client.backend.data.ACObject;
import com.melbezo.vaka.client.backend.data.AccessGroupImpl;
import com.melbezo.vaka.client.backend.data.CalendarImpl;
import com.melbezo.vaka.client.backend.data.DoorControllerImpl;
import com.melbezo.vaka.client.backend.data.OrganisationGroupImpl;
import com.melbezo.vaka.client.backend.data.PersonImpl;
import com.melbezo.vaka.client.backend.data.PersonInfoImpl;
import com.melbezo.vaka.client.backend.data.SecurityTokenImpl;
import com.melbezo.vaka.client.backend.data.TimeControlAccessEntryImpl;
import com.melbezo.vaka.client.backend.data.TimeScheduleImpl;
import com.melbezo.vaka.client.backend.data.UserImpl;
import com.melbezo.vaka.client.backend.data.VakaDomainImpl;
import com.melbezo.vaka.client.backend.logger.VakaLogger;
import com.melbezo.vaka.client.backend.validators.AccessGroupValidator;
import com.melbezo.vaka.client.backend.validators.CalendarValidator;
import com.melbezo.vaka.client.backend.validators.DoorControllerValidator;
import com.melbezo.vaka.client.backend.validators.OrganisationGroupValidator;
import com.melbezo.vaka.client.backend.validators.PersonValidator;
import com.melbezo.vaka.client.backend.validators.TimeScheduleValidator;
import com.melbezo.vaka.client.backend.validators.UserValidator;
import com.melbezo.vaka.client.backend.validators.VakaDomainValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import pico.db.AccessGroupInfo;
import pico.db.CalendarHoliday;
import pico.db.CalendarInfo;
import pico.db.CalendarOddDay;
import pico.db.CalendarRedDay;
import pico.db.DBException;
import pico.db.DBInfoRecord;
import pico.db.DBMetrics;
import pico.db.DatePeriod;
import pico.db.DbAccessGroup;
import pico.db.DbCalendar;
import pico.db.DbModule;
import pico.db.DbOrganisationGroup;
import pico.db.DbPerson;
import pico.db.DbPersonInfo;
import pico.db.DbTimeSchedule;
import pico.db.DbUser;
import pico.db.Domain;
import pico.db.Door;
import pico.db.DoorInfo;
import pico.db.FileType;
import pico.db.OrganisationGroupInfo;
import pico.db.TimeScheduleInfo;
import pico.db.TimeScheduleMetrics;
import pico.db.TimeZone;
import pico.db.TimeZonePeriod;
import pico.db.UserInfo;
import pico.services.DomainServices;
import pico.services.EnumInfoRecordsListener;
import pico.services.OrganisationGroupServices;
import pico.types.DateTime;
import pico.utils.BitHelper;

/**
 * Every other method depends on init having run first, since logger and databaseLock stay null
 * until then and nearly every method logs or locks.
 */
public class AccessControllerServiceImpl extends ServiceBackend implements AccessControlService {
  /**
   * Created in init with this service's logging category; the throw helpers at the end log each
   * message through it at ERROR before throwing.
   */
  VakaLogger logger;
  /**
   * Fair lock held around data-services calls: waiting threads get it roughly in arrival order,
   * and reentrancy lets a method that holds it call another method that locks again.
   */
  private ReentrantLock databaseLock;

  /**
   * Adds a new calendar and returns its record number. The steps run in a fixed order: session
   * check, privilege check, validator, then the id must still be -1, so a calendar that is already
   * stored must go through updateCalendar instead.
   */
  @Override
  public int addCalendar(Calendar c) throws DBException{
    validate((CalendarImpl)c);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Calendar);
    try {
      new CalendarValidator(this).validate((CalendarImpl)c);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    if (c.getId() != -1) {
      throwIllegalArgumentException("Calendar to be added cannot not already exist in database, use update instead if it does.");
    }
    DbCalendar cdb;
    databaseLock.lock();
    try{
      // The limit comes from the metrics of the connected system, so a full calendar file refuses
      // the add before any record is created.
      if (getDataServices().getRecordCount(FileType.CALENDAR_FILE) >=
              DBMetrics.getByContext(getConnection().getSystemContext()).MAX_CALENDARS) {
        throwCouldNotPreformOperationException("Could not add Calendar since database already have maximum amount of Calendars, which is " +
                DBMetrics.getByContext(getConnection().getSystemContext()).MAX_CALENDARS +  ".");
      }
      // The count check and the create run under one lock hold, so other callers of this service
      // cannot create a calendar between them.
      cdb = getDataServices().calendarCreate();
      if (cdb == null) {
        throwCouldNotPreformOperationException("Calendar record could not be created, unknown errror in database.");
      }
    } finally {
      databaseLock.unlock();
    }
    // The created record is deleted again when its fields cannot be stored.
    try {
      populateAndWriteToDB(c, cdb);
    } catch (Exception ex) {
      getDataServices().deleteRecord(FileType.CALENDAR_FILE, cdb.getRecordNumber());
      throw ex;
    }
    ((CalendarImpl)c).setId(cdb.getRecordNumber());
    return c.getId();
  }

  /**
   * Returns a calendar bound to this service; nothing is written to the database until it is
   * passed to addCalendar.
   */
  @Override
  public Calendar createCalendar() {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Calendar);
    return new CalendarImpl(this);
  }


  /**
   * Reads one calendar by id. A null result becomes NoSuchRecordException, and an
   * IllegalArgumentException raised by calendarGet becomes InvalidRecordNumberException.
   */
  @Override
  public Calendar getCalendar(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Calendar);
    DbCalendar cdb;
    databaseLock.lock();
    try {
      cdb = getDataServices().calendarGet(id);
      if (cdb == null) {
        throwNoSuchRecordException("No calendar record found at id " + id);
      }
    } catch (IllegalArgumentException ex) {
      throw new InvalidRecordNumberException("No calendar record found at id " + id);
    } finally{
      databaseLock.unlock();
    }
    return new CalendarImpl(cdb, this);
  }

  /**
   * Returns the first calendar whose name equals the given one exactly, case included, or null
   * when none does. The info list is read without the lock, and the privilege check only happens
   * inside getCalendar(int) once a name matches.
   */
  @Override
  public Calendar getCalendar(String name) throws DBException {
    List<CalendarInfo> cs = getDataServices().calendarInfoList();
    for (CalendarInfo c : cs) {
      if (c.getName().equals(name)) {
        return getCalendar(c.getId());
      }
    }
    return null;
  }

  /**
   * Builds a full calendar for every info record. The lock is held across the loop while
   * getCalendar(int) takes it again for each record, which works because the lock is reentrant.
   */
  @Override
  public List<Calendar> getCalendarList() throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Calendar);
    ArrayList<Calendar> result = new ArrayList<>();
    logger.log("Creating list to insert Calendar records into. Starting to populate...", LoggingConstants.LogLevel.DEBUG);
    databaseLock.lock();
    try {
      List<CalendarInfo> cs = getDataServices().calendarInfoList();
      for(CalendarInfo c : cs){
          result.add(getCalendar(c.getId()));
      }
    } finally{
      databaseLock.unlock();
    }
    logger.log("List with all Calendar records created and populated.", LoggingConstants.LogLevel.DEBUG);
    return result;
  }

  @Override
  public boolean removeCalendar(Calendar calendar) throws DBException {
    return removeCalendar(calendar.getId());
  }

  /**
   * Deletes a calendar after checking that its info record exists; an unknown id throws
   * NoSuchRecordException rather than returning false.
   */
  @Override
  public boolean removeCalendar(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Calendar);
    logger.log("Preparing to remove calendar with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG );
    boolean success;
    databaseLock.lock();
    try {
      CalendarInfo c = getDataServices().calendarGetInfo(id);
      if (c == null) {
        throwNoSuchRecordException("Could not find calendar by id " + id + " and could therefore not remove it.");
      }
      logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG );
      getDataServices().calendarDelete(id);
      success = true;
      logger.log("record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG );
    } finally {
      databaseLock.unlock();
    }
    if (success) {
      return true;
    }
    return false;
  }

  /**
   * Overwrites an existing calendar record with the object's current state; an id with no record
   * throws IllegalArgumentException. The record is fetched under the lock, but it is filled and
   * stored by populateAndWriteToDB, which locks only around the store.
   */
  @Override
  public void updateCalendar(Calendar c) throws DBException {
    validate((CalendarImpl)c);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Calendar);
    try {
      new CalendarValidator(this).validate((CalendarImpl)c);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    DbCalendar cdb = null;
    databaseLock.lock();
    try{
      cdb = getDataServices().calendarGet(c.getId());
      if (cdb == null) {
        throwIllegalArgumentException("Cannot update an Calendar that does not exist in Database.");
      }
    } finally {
      databaseLock.unlock();
    }

    populateAndWriteToDB(c,cdb);
  }

  /**
   * Collects person info records, which enumInfoRecords delivers in batches, into the caller's map
   * keyed by main record number, so a person's main record and sub-records end up in one
   * PersonInfo.
   */
  private class PersonInfoEnumerateListener extends EnumInfoRecordsListener {
    /**
     * The constructor replaces this initial map with the caller's, so results land directly in the
     * map the caller reads afterwards.
     */
    HashMap<Integer, PersonInfo> resultMap = new HashMap<>();

    public PersonInfoEnumerateListener(HashMap<Integer,PersonInfo> personmap) {
      resultMap = personmap;
    }

    @Override
    public void onData(List<DBInfoRecord> rs) {
      for (DBInfoRecord rec : rs) {
        DbPersonInfo p = (DbPersonInfo) rec;
        // A sub-record names its main record, and a main record uses its own id instead, so both
        // kinds share one key. Example: main record 10 and a sub-record 11 whose main record
        // number is 10 are both filed under 10.
        int mainRecordId = p.getMainRecordNumber();
        if (p.isMainRecord()) {
          mainRecordId = p.getId();
        }
        int flags = p.getFlags();
        // Each record's token, flags and name become one SecurityTokenImpl whose id is the
        // record's own id, not the main record number.
        SecurityTokenImpl st = new SecurityTokenImpl(p.getToken(),
                flags,
                p.getName(),
                p.getId(),
                AccessControllerServiceImpl.this.getSession());

        // When the person already has an entry, that entry is removed and replaced by a new
        // PersonInfoImpl built from the old entry and this record's token, passing whether this
        // record is the main one.
        if (resultMap.containsKey(mainRecordId)) {
          PersonInfo oldrec = resultMap.remove(mainRecordId);
          PersonInfo tmppersoninfo = new PersonInfoImpl(mainRecordId,
                  oldrec,
                  st,
                  p.isMainRecord(),
                  p.getName(),
                  AccessControllerServiceImpl.this.getSession());
          resultMap.put(mainRecordId, tmppersoninfo);
        } else {
          PersonInfo tmppersoninfo = new PersonInfoImpl(mainRecordId,
                  st,
                  p.isMainRecord(),
                  p.getName(),
                  AccessControllerServiceImpl.this.getSession());
          resultMap.put(mainRecordId, tmppersoninfo);
        }
      }

    }

  }


  /**
   * Adds a new access group using the same steps as addCalendar: session check, privileges,
   * validator, an id of -1, the count limit, creation under the lock, then filling outside the
   * lock with the record deleted again if filling throws.
   */
  @Override
  public int addAccessGroup(AccessGroup g) throws DBException {
    validate((AccessGroupImpl)g);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups);
    try {
      new AccessGroupValidator(this).validate((AccessGroupImpl)g);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    if (g.getId() != -1) {
      throwIllegalArgumentException("AccessGroup to be added cannot not already exist in database, use update instead if it does.");
    }
    DbAccessGroup gdb;
    databaseLock.lock();
    try {
      if (getDataServices().getRecordCount(FileType.ACCESSGROUP_FILE) >=
              DBMetrics.getByContext(getConnection().getSystemContext()).MAX_ACCESSGROUPS) {
        throwCouldNotPreformOperationException("Could not add AccessGroup since database already have maximum amount of AccessGroups, which is " +
                DBMetrics.getByContext(getConnection().getSystemContext()).MAX_ACCESSGROUPS +  ".");
      }

      gdb = getDataServices().accessGroupCreate(-1);
      if (gdb == null) {
        throwCouldNotPreformOperationException("AccessGroup record could not be created, unknown errror in database.");
      }
    } finally{
      databaseLock.unlock();
    }
    // The created record is deleted again when its fields cannot be stored.
    try {
      populateAndWriteToDB(g, gdb);
    } catch (Exception ex) {
      getDataServices().deleteRecord(FileType.ACCESSGROUP_FILE, gdb.getRecordNumber());
      throw ex;
    }
    ((AccessGroupImpl)g).setId(gdb.getRecordNumber());
    return g.getId();
  }


  /**
   * Adds an organisation group in a different order from the other add methods. A fresh record is
   * created through OrganisationGroupServices before the lock is taken, the fields are copied into
   * it from the group's own backend object, and the group is switched to that record with its
   * number as id. Only then are the count limit and the store done under the lock.
   */
  @Override
  public int addOrganisationGroup(OrganisationGroup g) throws DBException {
    validate((OrganisationGroupImpl)g);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    try {
      new OrganisationGroupValidator(this).validate((OrganisationGroupImpl)g);
    } catch (ValidationException ex) {
      throwIllegalArgumentException(ex.toString(),ex);
    }
    OrganisationGroupServices ogs = new OrganisationGroupServices(getDataServices());
    // The group's current backend holds the caller's edits, and only the fields copied one by one
    // below reach the newly created record.
    DbOrganisationGroup ogtmp = ((OrganisationGroupImpl)g).getOrganisationGroupBackend();
    DbOrganisationGroup ogb = ogs.create();
    ogb.setName(ogtmp.getName());
    ogb.setEntryPhonePhoneNumber(ogtmp.getEntryPhonePhoneNumber());
    ogb.setEntryPhoneShortNumber(ogtmp.getEntryPhoneShortNumber());
    ogb.setApartmentNumber(ogtmp.getApartmentNumber());
    ogb.setDialRoute(ogtmp.getDialRoute());
    ogb.setFloor(ogtmp.getFloor());
    ogb.setLocation(ogtmp.getLocation());
    ogb.setRelayBitmap(ogtmp.getRelayBitmap());
    ogb.setDoorControlBitmap(ogtmp.getDoorControlBitmap());
    ((OrganisationGroupImpl)g).setOrganisationGroupBackend(ogb);
    ((OrganisationGroupImpl)g).setId(ogb.getRecordNumber());
    databaseLock.lock();
    try {
      // A refusal from this limit check and a failing store both reach the catch below.
      if (getDataServices().getRecordCount(FileType.ORGANISATIONGROUP_FILE) >=
              DBMetrics.getByContext(getConnection().getSystemContext()).MAX_ORGANISATIONSGROUPS) {
        throwCouldNotPreformOperationException("Could not add OrganisationGroup since database already have maximum amount of OrganisationGroup, which is " +
                DBMetrics.getByContext(getConnection().getSystemContext()).MAX_ORGANISATIONSGROUPS +  ".");
      }
      ogs.store(ogb);
    } catch (Exception ex) {
      // The record created above is deleted again when the add is refused or fails.
      getDataServices().deleteRecord(FileType.ORGANISATIONGROUP_FILE, ogb.getRecordNumber());
      throw ex;
    } finally {
      databaseLock.unlock();
    }

    return g.getId();
  }

  /**
   * Adds a person as one main record plus one sub-record per additional security token, and
   * returns the main record number, which becomes both the person's id and the main token's id.
   */
  @Override
  public int addPerson(Person p) throws DBException {
    validate((PersonImpl)p);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    PersonImpl person = (PersonImpl)p;
    try {
      new PersonValidator(this).validate(person);
    } catch (ValidationException ex) {
      throwIllegalArgumentException(ex.toString(),ex);
    }
    // The list holds the main record first and then the sub-records in token iteration order;
    // populateAndWriteToDB relies on this order to pair records with tokens.
    ArrayList<DbPerson> dbPersonList = new ArrayList<>(person.getAdditionalSecurityTokens().size() + 1);
    DbPerson mainrec;
    databaseLock.lock();
    try {
      // The main record is created first; the hardware manager's support for extended persons is
      // passed to each create call.
      mainrec = getDataServices().personCreate(
              true,
              -1,
              getSession().getServiceManager().getHardwareManager().hasSupportForExtendedPersons()
      );
      if (mainrec == null) {
        throwCouldNotPreformOperationException("Person record could not be created, unknown errror in database.");
      }
    } finally{
      databaseLock.unlock();
    }

    // The id is set before any sub-record exists, because each sub-record is created with this
    // number as its main record.
    person.setId(mainrec.getRecordNumber());
    if(person.getMainSecurityToken() != null){
      person.getMainSecurityToken().setId(mainrec.getRecordNumber());
    }
    dbPersonList.add(mainrec);
    // The lock is taken once per token, so other callers can run between creations. If a
    // sub-record cannot be created, the main record is deleted before the exception is raised.
    for (SecurityToken t : person.getAdditionalSecurityTokens()) {
      SecurityTokenImpl t2 = (SecurityTokenImpl)t;
      databaseLock.lock();
      DbPerson subrec;
      try {
        subrec = getDataServices().personCreate(
                false,
                mainrec.getRecordNumber(),
                getSession().getServiceManager().getHardwareManager().hasSupportForExtendedPersons());
        if (subrec == null) {
          getDataServices().deleteRecord(FileType.PERSON_FILE, mainrec.getRecordNumber());
          throwCouldNotPreformOperationException("SecurityToken record could not be created, unknown errror in database.");
        }
      } finally{
        databaseLock.unlock();
      }
      // Each token takes the number of its own sub-record as id, which lets updatePerson match it
      // to that record later.
      t2.setId(subrec.getRecordNumber());
      dbPersonList.add(subrec);
    }
    // If the store fails, the record at the person's id is deleted and the exception is rethrown.
    try {
      populateAndWriteToDB(person, dbPersonList);
    } catch(Exception ex){
      getDataServices().deleteRecord(FileType.PERSON_FILE, person.getId());
      throw ex;
    }
    return person.getId();
  }

  /**
   * Adds a time schedule with the create-then-fill pattern of addCalendar. Unlike addCalendar, the
   * schedule's id is not checked before the record is created.
   */
  @Override
  public int addTimeSchedule(TimeSchedule t) throws DBException {
    validate((TimeScheduleImpl)t);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.TimeSchedules);
    try {
      new TimeScheduleValidator(this).validate((TimeScheduleImpl)t);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }

    DbTimeSchedule t2 = null;
    databaseLock.lock();
    try {
      if (getDataServices().getRecordCount(FileType.TIMESCHEDULE_FILE) >=
              DBMetrics.getByContext(getConnection().getSystemContext()).MAX_TIMESCHEDULES) {
        throwCouldNotPreformOperationException("Could not add TimeSchedule since database already have maximum amount of TimeSchedules, which is " +
                DBMetrics.getByContext(getConnection().getSystemContext()).MAX_TIMESCHEDULES +  ".");
      }

      t2 = getDataServices().timeScheduleCreate(-1);
      if (t2 == null) {
        throwCouldNotPreformOperationException("TimeSchedule record could not be created, unknown errror in database.");
      }
    } finally {
      databaseLock.unlock();
    }
    // The created record is deleted again when its fields cannot be stored.
    try {
      populateAndWriteToDB(t, t2);
    } catch (Exception ex) {
      getDataServices().deleteRecord(FileType.TIMESCHEDULE_FILE, t2.getRecordNumber());
      throw ex;
    }
    ((TimeScheduleImpl)t).setId(t2.getRecordNumber());
    return t.getId();
  }

  /**
   * Adds an administrative user. For a new installer the privilege check names SystemAdmin and
   * Installer, and for any other role it names SystemAdmin alone.
   */
  @Override
  public int addUser(User u) throws DBException {
    validate( (UserImpl)u);
    if(u.getRole() == User.Roles.Installer) {
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
    }else{
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin);
    }

    // The same validator instance checks the password below, once that password has been merged
    // into the database record.
    UserValidator v = new UserValidator(this);
    try {
        v.validate((UserImpl)u);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    DbUser u2 = null;
    databaseLock.lock();
    try{
      if (getDataServices().getRecordCount(FileType.ADMIN_FILE) >=
              DBMetrics.getByContext(getConnection().getSystemContext()).MAX_ADMINS) {
        throwCouldNotPreformOperationException("Could not add User since database already have maximum amount of Users, which is " +
                DBMetrics.getByContext(getConnection().getSystemContext()).MAX_ADMINS + ".");
      }
      u2 = getDataServices().userCreate();
      if (u2 == null) {
        throwCouldNotPreformOperationException("TimeSchedule record could not be created, unknown errror in database.");
      }
    }catch(Exception ex){
      throwCouldNotPreformOperationException(ex.getMessage());
    } finally {
      databaseLock.unlock();
    }
    ((UserImpl)u).mergeIntoUserBackend(u2);
    try {
      v.validatePassword(u2.getPassword());
    } catch (ValidationException ex) {
      throwIllegalArgumentException(ex.toString(),ex);
    }
    databaseLock.lock();
    try {
      getDataServices().userStore(u2);
    }finally{
      databaseLock.unlock();
    }
    ((UserImpl)u).setId(u2.getRecordNumber());
    return u2.getRecordNumber();
  }

  /**
   * Only logs the shutdown; the lock and the logger are left as they are.
   */
  @Override
  public void close() {
    logger.log("Shut down complete.", LoggingConstants.LogLevel.INFO);
  }

  /**
   * Returns an access group bound to the session; it is written only when passed to
   * addAccessGroup.
   */
  @Override
  public AccessGroup createAccessGroup() {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups);
    return new AccessGroupImpl(getSession());
  }

  @Override
  public OrganisationGroup createOrganisationGroup() {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    return new OrganisationGroupImpl(getSession());
  }

  /**
   * The person is built with the connection's system context and this service; nothing is stored
   * until addPerson.
   */
  @Override
  public PersonImpl createPerson() {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    return new PersonImpl(getConnection().getSystemContext(), this);
  }

  /**
   * Creating a token requires the same privileges as creating a person, because tokens are only
   * ever stored as part of a person's records.
   */
  @Override
  public SecurityToken createSecurityToken(SecurityToken.TokenType type, String key) {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    return new SecurityTokenImpl(type, key, getSession());
  }

  /**
   * The entry names a door by id; when an access group is written, that id becomes a bit position
   * in the group's three door bitmaps.
   */
  @Override
  public TimeControlAccessEntry createTimeControlAccessEntry(int doorid) {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups);
    return new TimeControlAccessEntryImpl(doorid);
  }

  /**
   * The three flags go to the first time group, the second time group and all other times, which
   * populateAndWriteToDB writes to the TimeZone0, TimeZone1 and OtherTime bitmaps.
   */
  @Override
  public TimeControlAccessEntry createTimeControlAccessEntry(int doorid, boolean accessAtTimegroup1, boolean accessAtTimegroup2, boolean accessAtOtherTime) {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups);
    return new TimeControlAccessEntryImpl(doorid,
            accessAtTimegroup1,
            accessAtTimegroup2,
            accessAtOtherTime);
  }


  @Override
  public TimeSchedule createTimeSchedule(TimeSchedule.TimeScheduleType timeSchedType) {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.TimeSchedules);
    return new TimeScheduleImpl(timeSchedType, getSession());
  }

  /**
   * Uses the same role rule as addUser, so a caller who may create an installer object may also
   * add it.
   */
  @Override
  public User createUser(User.Roles r) {
    if(r == User.Roles.Installer){
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
    }else {
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin);
    }

    return new UserImpl(r, getSession());
  }

  /**
   * Throws NoSuchRecordException directly when the record is null. The check lists the Persons
   * privilege alongside AccessGroups, as getAccessGroupList does.
   */
  @Override
  public AccessGroup getAccessGroup(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups,User.Privileges.Persons);
    DbAccessGroup g = null;
    databaseLock.lock();
    try {
      g = getDataServices().accessGroupGet(id);
      if (g == null) {
        throw new NoSuchRecordException("No access group record found at id " + id);
      }
    } catch (IllegalArgumentException ex) {
      throw new InvalidRecordNumberException("No accessgroup record found at id " + id);
    } finally{
      databaseLock.unlock();
    }
    return new AccessGroupImpl(g, getSession());
  }

  /**
   * Returns the first access group whose name matches exactly, or null; the privilege check
   * happens only in getAccessGroup(int) once a name matches.
   */
  @Override
  public AccessGroup getAccessGroup(String name) throws DBException {

    List<AccessGroupInfo> gs = getDataServices().accessGroupList();
    for (AccessGroupInfo g : gs) {
      if (g.getName().equals(name)) {
        return getAccessGroup(g.getId());
      }
    }
    return null;
  }

  /**
   * Holds the lock across the loop while getAccessGroup(int) locks again for each record, which
   * the reentrant lock allows.
   */
  @Override
  public List<AccessGroup> getAccessGroupList() throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups,User.Privileges.Persons);
    ArrayList<AccessGroup> result = new ArrayList<>();
    logger.log("Creating list to insert AccessGroup records into. Starting to populate...", LoggingConstants.LogLevel.DEBUG);
    databaseLock.lock();
    try {
      List<AccessGroupInfo> gs = getDataServices().accessGroupList();
      for(AccessGroupInfo g : gs){
        result.add(getAccessGroup(g.getId()));
      }
    } finally{
      databaseLock.unlock();
    }
    logger.log("List with all AccessGroup records created and populated.", LoggingConstants.LogLevel.DEBUG);
    return result;
  }

  /**
   * Returns null rather than throwing when no door record exists, and makes no privilege check and
   * takes no lock. An IllegalArgumentException from doorGet becomes InvalidRecordNumberException.
   */
  @Override
  public DoorController getDoorController(int id) throws DBException{
    try {
      Door d = getDataServices().doorGet(id);
      if (d == null) {
        return null;
      }
      return new DoorControllerImpl(d, this);
    }catch(IllegalArgumentException ex){
      throw new InvalidRecordNumberException("No door record found at id "+id);
    }
  }

  /**
   * Wraps each door record from doorRecordList directly instead of reading each door again through
   * getDoorController.
   */
  @Override
  public List<DoorController> getDoorControllerList() throws DBException {
    ArrayList<DoorController> result = new ArrayList<>();
    List<Door> ds = getDataServices().doorRecordList();
    for(Door d : ds){
      result.add(new DoorControllerImpl(d, this));
    }
    return result;
  }

  /**
   * Matches door names exactly and loads the first match by id, or returns null when no name
   * matches.
   */
  @Override
  public DoorController getDoorController(String name) throws DBException {
    List<DoorInfo> ds = getDataServices().doorList();
    for(DoorInfo i : ds){
      if(i.getName().equals(name)){
        return getDoorController(i.getId());
      }
    }
    return null;
  }


  /**
   * Reads one organisation group through OrganisationGroupServices; null becomes
   * NoSuchRecordException and an IllegalArgumentException becomes InvalidRecordNumberException.
   */
  @Override
  public OrganisationGroup getOrganisationGroup(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    OrganisationGroupServices ogs = new OrganisationGroupServices(getDataServices());
    DbOrganisationGroup g;
    databaseLock.lock();
    try {
      g = ogs.get(id);
      if (g == null) {
        throwNoSuchRecordException("No organisation group record found at id " + id);
      }
    } catch (IllegalArgumentException ex) {
      throw new InvalidRecordNumberException("No orggroup record found at id " + id);
    } finally {
      databaseLock.unlock();
    }
    return new OrganisationGroupImpl(g,getSession());

  }

  /**
   * Lists all organisation groups by reading each info id through getOrganisationGroup, which
   * locks again inside the held lock.
   */
  @Override
  public List<OrganisationGroup> getOrganisationGroupList() throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    ArrayList<OrganisationGroup> result = new ArrayList<>();
    logger.log("Creating list to insert OrganisationGroup records into. Starting to populate...", LoggingConstants.LogLevel.DEBUG);
    OrganisationGroupServices ogs = new OrganisationGroupServices(getDataServices());
    databaseLock.lock();
    try {
      List<OrganisationGroupInfo> gs = ogs.getAllInfo();
      for (OrganisationGroupInfo g : gs) {
        result.add(getOrganisationGroup(g.getId()));
      }
    } finally {
      databaseLock.unlock();
    }
    logger.log("List with all OrganisationGroup records created and populated.", LoggingConstants.LogLevel.DEBUG);
    return result;
  }

  /**
   * Loads all records of a person with the main record first and wraps each one in a PersonImpl
   * built from a shared template person and that record. The one built from the main record is
   * returned. An empty record list throws NoSuchRecordException, and an IllegalArgumentException
   * becomes InvalidRecordNumberException.
   */
  @Override
  public PersonImpl getPerson(int id) throws DBException {
    PersonImpl person = null;
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    try {
      List<DbPerson> ps = getPersonBackends(id);
      if (ps.isEmpty()) {
        throwNoSuchRecordException("No person record found at id " + id);
      }
      PersonImpl p = new PersonImpl(getConnection().getSystemContext(), this);
      List<PersonImpl> pImpList = new ArrayList<>(ps.size());
      for (DbPerson p2 : ps) {
        PersonImpl newPerson = new PersonImpl(p, p2);
        pImpList.add(newPerson);
      }
      // Index 0 holds the main record because getPersonBackends moves it to the front.
      person = pImpList.get(0);
    } catch (IllegalArgumentException ex) {
      throw new InvalidRecordNumberException("No person record found at id " + id);
    }
    return person;
  }

  /**
   * Scans getPersonInfoList, which also does the privilege check, and loads the first person whose
   * name matches exactly; returns null when there is none.
   */
  @Override
  public Person getPerson(String name) throws DBException {
    List<PersonInfo> ps = getPersonInfoList();
    for (PersonInfo i : ps) {
      if (i.getName().equals(name)) {
        return getPerson(i.getId());
      }
    }
    return null;
  }

  /**
   * Enumerates every record in the person file through PersonInfoEnumerateListener, which merges
   * main and sub-records by main record number. The result is a copy of the map's values, in no
   * defined order.
   */
  @Override
  public List<PersonInfo> getPersonInfoList() throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    HashMap<Integer, PersonInfo> resultmap = new HashMap<>();
    logger.log("Creating list to insert PersonInfo records into. Starting to populate...", LoggingConstants.LogLevel.DEBUG);
    databaseLock.lock();
    try {
      getDataServices().enumInfoRecords(FileType.PERSON_FILE, new PersonInfoEnumerateListener(resultmap));
    } finally{
      databaseLock.unlock();
    }
    logger.log("List with all PersonInfo records created and populated.", LoggingConstants.LogLevel.DEBUG);

    return new ArrayList<>(resultmap.values());
  }

  /**
   * Loads a full Person for each entry that personList returns. A NoSuchRecordException for one
   * entry is swallowed, so that person is left out instead of failing the whole list.
   */
  @Override
  public List<Person> getPersonList() throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    ArrayList<Person> result = new ArrayList<>();
    logger.log("Creating list to insert Person records into. Starting to populate...", LoggingConstants.LogLevel.DEBUG);

    databaseLock.lock();
    try {
      List<DbPersonInfo> mainPersonInfoBackendsList = getDataServices().personList(false);
      for(DbPersonInfo mainInfoPerson : mainPersonInfoBackendsList){
        try {
          result.add(getPerson(mainInfoPerson.getId()));
        } catch(NoSuchRecordException e){
        }
      }
    } finally {
      databaseLock.unlock();
    }
    logger.log("List with all Person records created and populated.", LoggingConstants.LogLevel.DEBUG);
    return result;
  }

  /**
   * Reads one time schedule by id, mapping a null record and an IllegalArgumentException to
   * NoSuchRecordException and InvalidRecordNumberException.
   */
  @Override
  public TimeSchedule getTimeSchedule(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.TimeSchedules);
    DbTimeSchedule t = null;
    databaseLock.lock();
    try {
      t = getDataServices().timeScheduleGet(id);
      if (t == null) {
        throwNoSuchRecordException("No time schedule record found at id " + id);
      }
    } catch (IllegalArgumentException ex) {
      throw new InvalidRecordNumberException("No person record found at id " + id);
    } finally {
      databaseLock.unlock();
    }
    return new TimeScheduleImpl(t, getSession());
  }

  @Override
  public List<TimeSchedule> getTimeScheduleList() throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.TimeSchedules);
    ArrayList<TimeSchedule> result = new ArrayList<>();
    logger.log("Creating list to insert TimeSchedule records into. Starting to populate...", LoggingConstants.LogLevel.DEBUG);
    databaseLock.lock();
    try {
      List<TimeScheduleInfo> ts = getDataServices().timeScheduleList();
      for (TimeScheduleInfo t : ts) {
        result.add(getTimeSchedule(t.getId()));
      }
    } finally {
      databaseLock.unlock();
    }
    logger.log("List with all TimeSchedule records created and populated.", LoggingConstants.LogLevel.DEBUG);
    return result;
  }

  /**
   * Makes no privilege check, unlike most getters; a missing record throws NoSuchRecordException
   * and an IllegalArgumentException becomes InvalidRecordNumberException.
   */
  @Override
  public User getUser(int id) throws DBException {
    User u = null;
    databaseLock.lock();
    try {
      DbUser u2 = getDataServices().userGet(id);
      if (u2 == null) {
        throw new NoSuchRecordException("No user record found at id " + id);
      }
      u = new UserImpl(u2, getSession());
    } catch (IllegalArgumentException ex) {
      throw new InvalidRecordNumberException("No person record found at id " + id);
    } finally {
      databaseLock.unlock();
    }
    return u;
  }

  /**
   * Loads each user by its info record's record number, without taking the lock around the list
   * read and without a privilege check of its own.
   */
  @Override
  public List<User> getUserList() throws DBException {
    ArrayList<User> result = new ArrayList<>();
    for (UserInfo u : getDataServices().userList()) {
      result.add(getUser(u.getRecordNumber()));
    }
    return result;
  }

  /**
   * Must run before any other call: it creates the logger and the fair lock that the other methods
   * use.
   */
  @Override
  public void init() {
    logger = new VakaLogger(this, LoggingConstants.Logging.AccessControllerService);
    databaseLock = new ReentrantLock(true);
  }

  @Override
  public boolean removeAccessGroup(AccessGroup g) throws DBException {
    return removeAccessGroup(g.getId());
  }

  /**
   * Deletes an access group after checking that its info record exists. No in-use check is made
   * here, unlike removeTimeSchedule and removeOrganisationGroup.
   */
  @Override
  public boolean removeAccessGroup(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups);
    logger.log("Preparing to remove AccessGroup with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG );
    boolean success;
    databaseLock.lock();
    try {
      AccessGroupInfo g = getDataServices().accessGroupGetInfo(id);
      if (g == null) {
        throwNoSuchRecordException("Could not find AccessGroup by id " + id + " and could therefore not remove it.");
      }
      logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG );
      getDataServices().accessGroupDelete(id);
      success = true;
      logger.log("record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG );
    } finally {
      databaseLock.unlock();
    }
    if (success) {
      return true;
    }
    return false;
  }


  /**
   * Refuses to delete a group that inUse reports as referenced, throwing
   * CouldNotPreformOperationException; an unknown id throws NoSuchRecordException.
   */
  @Override
  public boolean removeOrganisationGroup(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    logger.log("Preparing to remove organisation group with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG);
    OrganisationGroupServices ogs = new OrganisationGroupServices(getDataServices());
    boolean success;
    databaseLock.lock();
    try {
      OrganisationGroupInfo  g = ogs.getInfo(id);
      if (g == null) {
        throwNoSuchRecordException("Could not find OrganisationGroup by id " + id + " and could therefore not remove it.");
      }
      if(ogs.inUse(id)){
        throwCouldNotPreformOperationException("Could not remove OrganisationGroup by id " + id + " since it is referenced by other persons in the system.");
      }
      logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG );
      ogs.delete(id);
      success = true;
      logger.log("record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG );
    } finally {
      databaseLock.unlock();
    }
    if (success) {
      return true;
    }
    return false;
  }

  /**
   * A negative id in the returned info marks an unknown person. The result is whatever
   * personDelete reports, so this remove, unlike the others, can return false.
   */
  @Override
  public boolean removePerson(int id) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    logger.log("Preparing to remove record " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG);
    databaseLock.lock();
    try {
      DbPersonInfo p = getDataServices().personGetInfo(id, true);
      if (p.getId() < 0) {
        throwNoSuchRecordException("Could not find Person by id " + id + " and could therefore not remove it.");
      }
      logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG);
      boolean success;
      success = getDataServices().personDelete(id);
      logger.log("record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG);
      return success;
    } finally {
      databaseLock.unlock();
    }
  }

  @Override
  public boolean removePerson(Person p) throws DBException {
     return removePerson(p.getId());
  }

  /**
   * Refuses to delete a schedule that timeScheduleInUse reports as referenced; an unknown id
   * throws NoSuchRecordException.
   */
  @Override
  public boolean removeTimeSchedule(int id) throws DBException {
    boolean success = false;
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.TimeSchedules);
    logger.log("Preparing to remove time schedule with id " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG );
    databaseLock.lock();
    try {
      TimeScheduleInfo t = getDataServices().timeScheduleGetInfo(id);
      if (t == null) {
        throwNoSuchRecordException("Could not find TimeSchedule by id " + id + " and could therefore not remove it.");
      }
      if(getDataServices().timeScheduleInUse(id)){
        throwCouldNotPreformOperationException("Could not remove TimeSchedule by id " + id + " since it is referenced by other objects in the system.");
      }
      logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG );
      getDataServices().timeScheduleDelete(id);
      success = true;
      logger.log("record " + id + " removed = " + success, LoggingConstants.LogLevel.DEBUG );
    } finally {
      databaseLock.unlock();
    }
    return success;
  }

  @Override
  public boolean removeTimeSchedule(TimeSchedule t) throws DBException {
    return removeTimeSchedule(t.getId());
  }

  /**
   * The self-removal check runs before the privilege check, so no user can remove the account it
   * is logged in with. An Installer may only remove users whose stored role number equals the
   * Installer role's value.
   */
  @Override
  public boolean removeUser(int id) throws DBException{
    if(getCurrentUser().getId() == id){
      throw new IllegalArgumentException("Cannot remove the current user.");
    }
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
    logger.log("Preparing to remove user record " + id + ", waiting to get lock.", LoggingConstants.LogLevel.DEBUG );
    databaseLock.lock();
    try {
      DbUser u = getDataServices().userGet(id);
      if (u == null) {
        throwNoSuchRecordException("Could not find User by id " + id + " and could therefore not remove it.");
      }
      if (getCurrentUser().getRole() == User.Roles.Installer) {
        if(u.getRole() != User.Roles.Installer.getValue()){
          throw new InsufficientPermissionsException("Installers can only remove other installers.");
        }
      }
      logger.log("have lock, removing record " + id + " now.", LoggingConstants.LogLevel.DEBUG );
      getDataServices().userDelete(id);

    } finally {
      databaseLock.unlock();
    }
    return true;
  }

  /**
   * Overwrites an existing access group record; an id with no record throws
   * IllegalArgumentException before anything is written.
   */
  @Override
  public void updateAccessGroup(AccessGroup g) throws DBException {
    validate((AccessGroupImpl)g);
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.AccessGroups);
    try {
      new AccessGroupValidator(this).validate((AccessGroupImpl)g);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    DbAccessGroup g2 = null;
    databaseLock.lock();
    try {
      g2 = getDataServices().accessGroupGet(g.getId());
      if (g2 == null) {
        throwIllegalArgumentException("Cannot update an AccessGroup that does not exist in Database.");
      }
    } finally {
      databaseLock.unlock();
    }
    populateAndWriteToDB(g, g2);
  }

  /**
   * Stores the door backend held by the controller after nameInUse, given the door's name and id,
   * reports no clash. Modules are stored after the lock is released, and empty slots in the module
   * array are skipped.
   */
  @Override
  public void updateDoorController(DoorController d) throws DBException {
    validate((DoorControllerImpl)d);
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
    try {
      new DoorControllerValidator(this).validate((DoorControllerImpl)d);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    Door d2 = ((DoorControllerImpl)d).getDoorBackend();
    databaseLock.lock();
    try {
      if (getDataServices().nameInUse(FileType.DOOR_FILE, d.getName(), d.getId())) {
        throwCouldNotPreformOperationException("Database already contains DoorController record with name " + d.getName() + ", record name must be unique.");
      }
      getDataServices().storeRecord(d2);
    } finally {
      databaseLock.unlock();
    }
    DbModule[] ms = ((DoorControllerImpl)d).getModuleList();
    for(DbModule m : ms){
      if(m != null){
        getDataServices().storeRecord(m);
      }
    }
  }

  /**
   * Stores the backend that the group object holds, after the same kind of name check with its own
   * id that updateDoorController does.
   */
  @Override
  public void updateOrganisationGroup(OrganisationGroup g) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    validate((OrganisationGroupImpl)g);
    try {
      new OrganisationGroupValidator(this).validate((OrganisationGroupImpl)g);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    DbOrganisationGroup g2 = ((OrganisationGroupImpl)g).getOrganisationGroupBackend();
    OrganisationGroupServices organisationGroupServices = new OrganisationGroupServices(getDataServices());
    databaseLock.lock();
    try{
      if (getDataServices().nameInUse(FileType.ORGANISATIONGROUP_FILE, g.getName(), g.getId())) {
        throwCouldNotPreformOperationException("Database already contains OrganisationGroup record with name " + g.getName() + ", record name must be unique.");
      }
      organisationGroupServices.store(g2);
    } finally{
      databaseLock.unlock();
    }

  }
  /**
   * Rewrites a person's records so that they match the object. The main record is refilled,
   * additional tokens are matched to existing sub-records by id, new tokens with id -1 get new
   * sub-records, sub-records without a matching token are deleted, and then every kept record is
   * stored.
   */
  @Override
  public void updatePerson(Person p) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.Persons);
    PersonImpl p2 = (PersonImpl)p;
    validate(p2);
    try {
      new PersonValidator(this).validate(p2);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    // getPersonBackends puts the main record at index 0; an id with no records makes get(0) throw
    // IndexOutOfBoundsException.
    List<DbPerson> ps = getPersonBackends(p2.getId());

    DbPerson mainrec = ps.get(0);

    populateSinglePersonBackend(mainrec,p2);
    populateSinglePersonBackendSecurityToken(mainrec, p2.getMainSecurityToken());
    // The main token always takes the person's id, because it lives in the main record.
    if( p2.hasMainSecurityToken() && (p2.getMainSecurityToken().getId() != p2.getId())){
      p2.getMainSecurityToken().setId(p2.getId());
    }

    // Example: stored sub-records 11 and 12 with tokens whose ids are 11 and -1 give this result:
    // record 11 is reused and refilled, a new record is created for the -1 token and its id is
    // set, and record 12 is deleted below.
    List<DbPerson> new_ps = new ArrayList<>();
    HashMap<Integer,DbPerson> dbtokens = new HashMap<>();
    new_ps.add(mainrec);
    // Sub-records still in the database are indexed by record number. Each one matched below is
    // taken out, so the ones that remain are tokens the person no longer has.
    for(DbPerson pb : ps){
      if(!pb.isMainItem()){
        dbtokens.put(pb.getRecordNumber(), pb);
      }
    }
    //verify tokens
    for(SecurityToken t : p2.getAdditionalSecurityTokens()){
      SecurityTokenImpl s2 = (SecurityTokenImpl)t;
      DbPerson pb = null;
      if(dbtokens.containsKey(s2.getId())){
        // an existing token is kept or modified.
        pb = dbtokens.get(s2.getId());
        dbtokens.remove(s2.getId());
      }else{
        if(s2.getId() == -1){
          // Creating a new token, since id is invalid.
        databaseLock.lock();
        try {
          pb = getDataServices().personCreate(false, p2.getId(),getSession().getServiceManager().getHardwareManager().hasSupportForExtendedPersons());
          if (pb == null) {
            throw new CouldNotPreformOperationException("Unable to created new SecurityToken");
          }
          s2.setId(pb.getRecordNumber());
          // clients below Clevel 35 store the new token record right away.
          if(getSession().getClevel() < 35) {
            getDataServices().storeRecord(pb);
          }
        } finally {
          databaseLock.unlock();
        }

        }else{
          // the token id was neither known nor invalid, bail out.
          this.throwIllegalArgumentException("Illegal SecurityToken id = "+ s2.getId() +
                  ", either this is a bug in VakaAPI or the user of API has manually the Id" +
                  " on the SecurityToken and ignored the warnings, tokens should be ID_INVALID or set by database.");

        }
      }
      // Every token record also gets the fields shared by all records, such as PIN, validity times
      // and dial route.
      populateSinglePersonBackend(pb,p2);
      populateSinglePersonBackendSecurityToken(pb,s2);
      new_ps.add(pb);
    }


    for(Map.Entry<Integer,DbPerson> e : dbtokens.entrySet()){
      // deleted additional tokens.
      databaseLock.lock();
      try{
        removeSubRecord(e.getKey());
      }finally{
        databaseLock.unlock();
      }
    }

    // save data to database:

    for(DbPerson pB : new_ps){
      // Each record is stored under its own lock hold, main record first, so other callers can run
      // between the stores.
      databaseLock.lock();
      try {
        getDataServices().storeRecord(pB);
      } finally {
        databaseLock.unlock();
      }
    }
  }


  /**
   * Checks privileges before the session check, then overwrites an existing schedule record; an id
   * with no record throws IllegalArgumentException.
   */
  @Override
  public void updateTimeSchedule(TimeSchedule t) throws DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer,User.Privileges.TimeSchedules);
    validate((TimeScheduleImpl)t);
    try {
      new TimeScheduleValidator(this).validate((TimeScheduleImpl)t);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    DbTimeSchedule t2 = null;
    databaseLock.lock();
    try {
      t2 = getDataServices().timeScheduleGet(t.getId());
      if (t2 == null) {
        throwIllegalArgumentException("Cannot update a TimeSchedule that does not exist.");
      }
    } finally {
      databaseLock.unlock();
    }

    populateAndWriteToDB(t, t2);
  }

  /**
   * Updates a user with the same role rule as addUser. Any failure while reading the stored
   * record, including a missing one, becomes CouldNotPreformOperationException. An Installer may
   * only change users whose stored role is Installer.
   */
  @Override
  public void updateUser(User u) throws DBException {
    if(u.getRole() == User.Roles.Installer) {
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer);
    }else{
      getCurrentUser().requirePrivileges(User.Roles.SystemAdmin);
    }
    validate((UserImpl)u);
    UserValidator v = new UserValidator(this);
    try {
        v.validate((UserImpl)u);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(), e);
    }
    DbUser olduser = null;
    databaseLock.lock();
    try{
      olduser = getDataServices().userGet(u.getId());
      if(olduser == null){
        throw new NoSuchRecordException("No existing user found, cannot update.");
      }
    } catch(Exception e){
      throwCouldNotPreformOperationException(e.getMessage());
    } finally{
      databaseLock.unlock();
    }
    if (getCurrentUser().getRole() == User.Roles.Installer && olduser.getRole() != User.Roles.Installer.getValue()) {
      throw new InsufficientPermissionsException("Installers can only update other installers.");
    }

    try {
      // When users edit themselves, the validator compares the new state with a copy built from
      // the stored record; the copy is made before mergeIntoUserBackend overwrites that record.
      if (u.getId() == getCurrentUser().getId()) {
        v.validateCurrentUserWhenUpdating((UserImpl)u, new UserImpl(olduser, getSession()));
      }
      ((UserImpl)u).mergeIntoUserBackend(olduser);
      v.validatePassword(olduser.getPassword());
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    databaseLock.lock();
    try {
      getDataServices().userStore(olduser);
    }finally{
      databaseLock.unlock();
    }
  }

  /**
   * Reads one domain through DomainServices; a null result throws NoSuchRecordException.
   */
  @Override
  public VakaDomain getDomain(int id) throws NoSuchRecordException, InsufficientPermissionsException, DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
    Domain d = null;
    databaseLock.lock();
    try {
      DomainServices dss = new DomainServices(getDataServices());
      d = dss.get(id);
      if (d == null) {
        throw new NoSuchRecordException("No domain record found with id " + id);
      }
    } finally {
      databaseLock.unlock();
    }
    return new VakaDomainImpl(d,getSession());
  }

  @Override
  public List<VakaDomain> getDomainList() throws InsufficientPermissionsException, DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
    // The capacity of 2 is only the list's starting size; every domain that getAllDomains returns
    // is added.
    List<VakaDomain> ds = new ArrayList<>(2);
    databaseLock.lock();
    try {
      DomainServices dss = new DomainServices(getDataServices());
      List<Domain> alldomains = dss.getAllDomains();
      alldomains.forEach( e -> ds.add(new VakaDomainImpl(e,getSession())));
    } finally{
      databaseLock.unlock();
    }
    return ds;
  }

  /**
   * Fetches the stored domain under the lock; populateAndWriteToDB then writes back only its name.
   */
  @Override
  public void updateDomain(VakaDomain d) throws InsufficientPermissionsException, DBException {
    getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
    validate((VakaDomainImpl )d);
    try {
      new VakaDomainValidator(this).validate((VakaDomainImpl)d);
    } catch (ValidationException e) {
      throwIllegalArgumentException(e.toString(),e);
    }
    DomainServices dss = new DomainServices(getDataServices());
    Domain dbdomain = null;
    databaseLock.lock();
    try{
      dbdomain = dss.get(d.getId());
    } finally {
      databaseLock.unlock();
    }
    populateAndWriteToDB(d, dbdomain);
  }

  /**
   * Reads every record of one person and moves the main record to index 0, which callers depend
   * on. Example: records [sub 11, main 10, sub 12] become [main 10, sub 11, sub 12]. A list of
   * zero or one record is returned as read.
   */
  private List<DbPerson> getPersonBackends(int id) throws DBException{
    databaseLock.lock();
    List<DbPerson> ps;
    try {
      ps = getDataServices().personGet(id);
    } finally{
      databaseLock.unlock();
    }
    // move the main record to the front of the list
    if(ps.size() >= 2) {
      for (int i = 1; i < ps.size(); i++) {
        if (ps.get(i).isMainItem()) {
          DbPerson tmp = ps.get(0);
          ps.set(0, ps.get(i));
          ps.set(i, tmp);
        }
      }
    }
    return ps;
  }

  /**
   * Copies an access group's modes, alarm rights, caretaker flag, group code, schedule, name and
   * door access into its record, then stores it under the lock.
   */
  private void populateAndWriteToDB(AccessGroup g, DbAccessGroup g2) throws DBException {
    g2.setActivatesDoorOpener(g.getDoorOpenerMode().isEnabled());
    g2.setAlarmRights(g.getAlarmPrivilege().getIntRepresentation());
    g2.setCareTaker( g.getCaretakerPrivilege().HasFull() );
    g2.setEnhancedOpening(g.getEnhancedDoorOpeningMode().isEnabled());
    g2.setSpokenMessages(g.getSpokenMessagesMode().isEnabled());

    // An empty group code is stored as 65535. Any other text goes through Integer.parseInt, so
    // "42" is stored as 42, and text that is not a number throws NumberFormatException.
    if(!g.getGroupCode().equals("")){
      g2.setGroupCode(Integer.parseInt(g.getGroupCode()));
    }else{
      g2.setGroupCode(65535);
    }
    g2.setTimeSchedule(g.getTimeSchedule());
    g2.setName(g.getName());
    // The three new bitmaps start all zero with the lengths of the record's current ones, so a
    // door that has no entry in getDoorAccess ends up without access in all three.
    byte[] group1bitmap = new byte[g2.getTimeZone0Bitmap().length];
    byte[] group2bitmap = new byte[g2.getTimeZone1Bitmap().length];
    byte[] otherbitmap = new byte[g2.getOtherTimeBitmap().length];
    // Each entry's id is passed as the bit position. An entry for door 3 with access only in the
    // first time group sets position 3 in the first bitmap and writes it as cleared in the other
    // two.
    for (TimeControlAccessEntry e : g.getDoorAccess()) {
      BitHelper.setBitInBitMask(group1bitmap, e.getId(), e.hasAccessAtTimegroup1());
      BitHelper.setBitInBitMask(group2bitmap, e.getId(), e.hasAccessAtTimegroup2());
      BitHelper.setBitInBitMask(otherbitmap, e.getId(), e.hasAccessAtOtherTime());

    }
    g2.setTimeZone0Bitmap(group1bitmap);
    g2.setTimeZone1Bitmap(group2bitmap);
    g2.setOtherTimeBitmap(otherbitmap);
    databaseLock.lock();
    try {
      getDataServices().storeRecord(g2);
    } finally {
      databaseLock.unlock();
    }
  }

  /**
   * Rewrites a calendar record from the API object. dbC.init runs first, then red days, holidays
   * and odd days are placed at index 0, 1, 2 and so on in collection order, and the record is
   * stored.
   */
  private void populateAndWriteToDB(Calendar c, DbCalendar dbC) throws DBException {
    dbC.init();
    dbC.setName(c.getName());
    dbC.setOrganisationUnit(((CalendarImpl)c).getOrganisationunit());

    RedDayCollection rc = c.getRedDays();
    int i = 0;
    for(RedDay redDay : rc){
      CalendarRedDay rd = new CalendarRedDay(getConnection().getSystemContext());
      rd.setName(redDay.getName());
      // Dates are rebuilt from year, month and day alone.
      rd.setDate(new DateTime(redDay.getDate().getYear(),redDay.getDate().getMonth(),redDay.getDate().getDay()));
      dbC.setRedDay(i, rd);
      i++;
    }

    HolidayCollection hc = c.getHolidays();
    i = 0;
    for(Holiday holiday : hc){
      CalendarHoliday h = new CalendarHoliday(getConnection().getSystemContext());
      h.setName(holiday.getName());
      CalendarDate startDate = holiday.getDate().getStartDate();
      CalendarDate stopDate = holiday.getDate().getStopDate();
      DateTime dbStartDate = new DateTime(startDate.getYear(),startDate.getMonth(),startDate.getDay());
      DateTime dbStopDate = new DateTime(stopDate.getYear(),stopDate.getMonth(),stopDate.getDay());
      // A holiday is stored as the period from its start date to its stop date.
      h.setDatePeriod(new DatePeriod(dbStartDate,dbStopDate));
      dbC.setHoliday(i,h);
      i++;
    }
    OddDayCollection oc = c.getOddDays();
    i = 0;
    for(OddDay oddDay : oc){
      CalendarOddDay od = new CalendarOddDay(getConnection().getSystemContext());
      od.setName(oddDay.getName());
      od.setDate(new DateTime(oddDay.getDate().getYear(),oddDay.getDate().getMonth(),oddDay.getDate().getDay()));
      // The odd day's own period array is filled in place. Row 0 takes the first time group's
      // periods and row 1 the second group's, each starting at slot 0; for example, two Group1
      // periods fill tcp[0][0] and tcp[0][1].
      TimeZonePeriod[][] tcp = od.getTimePeriods();

      TimePeriodCollection tpg1 = oddDay.getTimePeriods(TimeSchedule.TimeGroupType.Group1);

      int periodIndex = 0;
      for(TimePeriod tp : tpg1){
        tcp[0][periodIndex].setStartTime( (tp).getStartTimeMinutes());
        tcp[0][periodIndex].setStopTime( (tp).getStopTimeMinutes());
        periodIndex++;
      }

      TimePeriodCollection tpg2 = oddDay.getTimePeriods(TimeSchedule.TimeGroupType.Group2);

      periodIndex = 0;
      for(TimePeriod tp : tpg2){
        tcp[1][periodIndex].setStartTime( (tp).getStartTimeMinutes());
        tcp[1][periodIndex].setStopTime( (tp).getStopTimeMinutes());
        periodIndex++;
      }

      dbC.setOddDay(i, od);
      i++;
    }

    databaseLock.lock();
    try {
      getDataServices().storeRecord(dbC);
    } finally {
      databaseLock.unlock();
    }
  }

  /**
   * Copies only the name, and only when it is neither null nor empty; otherwise the stored name
   * stays, and the record is stored either way.
   */
  private void populateAndWriteToDB(VakaDomain d, Domain dbDomain) throws DBException {
    if(d.getName() != null && !d.getName().isEmpty()) {
      dbDomain.setName(d.getName());
    }
    try {
      databaseLock.lock();
      DomainServices dss = new DomainServices(getDataServices());
      dss.store(dbDomain);
    } finally{
      databaseLock.unlock();
    }
  }

  /**
   * Fills and stores each record of a new person. Sub-records are paired with additional tokens by
   * order, so the list must hold the main record and then exactly one sub-record per token in the
   * same order. An extra sub-record makes the iterator's next throw NoSuchElementException.
   */
  private void populateAndWriteToDB(PersonImpl p, List<DbPerson> ps) throws DBException{
    Iterator<SecurityToken> subSecurityTokensIterator = p.getAdditionalSecurityTokens().iterator();
    for(DbPerson p2 : ps){
      populateSinglePersonBackend(p2,p);
      if(p2.isMainItem()) {
        populateSinglePersonBackendSecurityToken(p2, p.getMainSecurityToken());
      }else{
        populateSinglePersonBackendSecurityToken(p2, subSecurityTokensIterator.next());
      }
      databaseLock.lock();
      try {
        getDataServices().storeRecord(p2);
      } finally {
        databaseLock.unlock();
      }
    }
  }

  /**
   * Replaces the schedule record's time zones with a fresh set built from the schedule's time
   * groups, copies the holiday flags and stores the record.
   */
  private void populateAndWriteToDB(TimeSchedule t, DbTimeSchedule t2) throws DBException {
    t2.setName(t.getName());
    t2.setType(t.getType().getValue());
    List<TimeGroup> gs = t.getTimeGroups();
    // The array holds one zone fewer than TIMEZONES_PER_SCHEDULE from the system's metrics, each a
    // new TimeZone, so zones for groups the schedule lacks stay as created.
    TimeZone[] zs = new TimeZone[TimeScheduleMetrics.getMetrics(getConnection().getSystemContext()).TIMEZONES_PER_SCHEDULE -1];
    for(int i = 0;i<zs.length;i++){
      zs[i] = new TimeZone(getConnection().getSystemContext());
    }
    t2.setTimeZones(zs);
    // A group's type value is its index in the array; a group with type value 1 writes the second
    // zone.
    for(TimeGroup g : gs){
      ((zs)[g.getType().getValue()]).setName(g.getName());
      // Each zone gets 7 rows of 3 periods, indexed by the day's value. A day with one period
      // fills slot 0 and gets empty TimeZonePeriod objects in slots 1 and 2, and any period after
      // the third is not written.
      TimeZonePeriod[][] ps = new TimeZonePeriod[7][3];
      (zs)[g.getType().getValue()].setTimePeriods(ps);
      for(TimeGroup.Day d : TimeGroup.Day.values()){
        Iterator<TimePeriod> timePeriods = g.getTimePeriods(d).iterator();
        for(int i = 0;i<3;i++){
          if(timePeriods.hasNext()){
            TimePeriod tP = timePeriods.next();
            TimeZonePeriod tZP = new TimeZonePeriod();
            tZP.setStartTime( (tP).getStartTimeMinutes());
            tZP.setStopTime( (tP).getStopTimeMinutes());
            ps[d.getValue()][i] = tZP;
          }else{
            ps[d.getValue()][i] = new TimeZonePeriod();
          }
        }
      }
    }
    // The three global flags are copied as they are from the schedule.
    t2.setUseGlobalHolidays(t.getUseHolidays());
    t2.setUseGlobalOddDays(t.getUseOddDays());
    t2.setUseGlobalRedDays(t.getUseRedDays());
    databaseLock.lock();
    try {
      getDataServices().storeRecord(t2);
    } finally{
      databaseLock.unlock();
    }
  }

  /**
   * Copies person fields into one record. Name, access groups, free fields, telephone number and
   * organisation group go to the main record only, while PIN, validity times and dial route are
   * written to every record of the person.
   */
  private void populateSinglePersonBackend(DbPerson p2, PersonImpl p) throws DBException{
    if (p2.isMainItem()) {
      p2.setName(p.getName());
      p2.setAccessGroups(p.getAccessEntriesIds());
      // A free field is written only when the client system settings give it the Generic type.
      // Field 2 takes the email value instead when its type is Email, and the numeric field is
      // written to the telephone number.
      if(getSystemServices().getClientSystemSettings().getFreeField1Type() == FreeFieldType.Generic.getValue()) {
        p2.setFreeField1(p.getFreeField(FreeFieldId.Field1));
      }
      if(getSystemServices().getClientSystemSettings().getFreeField2Type() == FreeFieldType.Generic.getValue()) {
        p2.setFreeField2(p.getFreeField(FreeFieldId.Field2));
      }
      if(getSystemServices().getClientSystemSettings().getFreeField2Type() == FreeFieldType.Email.getValue()) {
        p2.setFreeField2(p.getFreeField(FreeFieldId.FieldEmail));
      }
      if(getSystemServices().getClientSystemSettings().getFreeNumberFieldType() == FreeFieldType.Generic.getValue()) {
        p2.setTelephoneNumber(p.getFreeField(FreeFieldId.FieldNumeric));
      }
      p2.setOrganisationGroup(p.getOrganisationGroupId());
    }
    p2.setPrivatePin(p.hasPrivatePIN());
    p2.setPin(p.getPINPrivate());
    p2.setStartDateTime(new DateTime(p.getValidityStartTime()));
    p2.setStopDateTime(new DateTime(p.getValidityStopTime()));
    p2.setDialRoute(p.getDialRoute());
  }

  /**
   * Writes a token's type, key, state flags and used-today flag into a person record, resetting
   * all of those flags first so that no state is left over from an earlier token.
   */
  private void populateSinglePersonBackendSecurityToken(DbPerson p, SecurityToken t){
    // clear current token information in person record before populating from SecurityToken object:
    p.setTokenUsedToday(false);
    p.setTokenInactive(false);
    p.setTokenDisabled(false);
    p.setAPBViolation(false);
    p.setTokenBlackListed(false);

    // A record without a token gets a CodeKey token built from the security token settings, with
    // no key argument.
    if ( t == null) {
      p.setToken(new pico.types.SecurityToken(pico.types.SecurityToken.SecurityTokenType.CodeKey,getSystemServices().getSecurityTokenSettings()));
    } else {
      // Only sub-records take the token's name; the main record keeps the person's name from
      // populateSinglePersonBackend.
      if(!p.isMainItem()) {
        p.setName(t.getName());
      }

      pico.types.SecurityToken.SecurityTokenType tt;
      switch (t.getType()) {
        case PersonalCode:
          tt = pico.types.SecurityToken.SecurityTokenType.PersonalCode;
          break;
        // ProximityTag tokens are stored with the database's CodeKey type, while the other three
        // types map to types of the same name.
        case ProximityTag:
          tt = pico.types.SecurityToken.SecurityTokenType.CodeKey;
          break;
        case Mifare:
          tt = pico.types.SecurityToken.SecurityTokenType.Mifare;
          break;
        case Rf:
          tt = pico.types.SecurityToken.SecurityTokenType.Rf;
          break;
        default:
          throw new IllegalStateException("Bug in VakaAPI, TokenType is among allowed types");
      }
      p.setToken(new pico.types.SecurityToken(tt, t.getKey(),
              getSystemServices().getSecurityTokenSettings()));

      // Each disable reason sets at most one state flag: ByAdmin sets disabled, Blacklisted sets
      // blacklisted and Outdated sets inactive, while OutsideValidTime and NotDisabled set none.
      // The reason text is used only in the debug log.
      String reason;
      switch (t.getDisableReason()) {
        case ByAdmin:
          p.setTokenDisabled(true);
          reason = "disabled: ByAdmin";
          break;
        case Blacklisted:
          p.setTokenBlackListed(true);
          reason = "disabled: Blacklisted";
          break;
        case Outdated:
          p.setTokenInactive(true);
          reason = "disabled: Outdated";
          break;
        case OutsideValidTime:
          reason = "disabled: OutsideValidTime";
          break;
        case NotDisabled:
          reason = "not disabled";
          break;
        default:
          throw new IllegalStateException("Bug in VakaAPI, unknown DisableStateReason");
      }

      logger.log("SecurityToken in Person " + p.getName() + " " + reason + ".", LoggingConstants.LogLevel.DEBUG );

      // Used-today is set last, after the reset above had cleared it.
      p.setTokenUsedToday(t.isUsedToday());
    }
  }

  /**
   * Deletes one sub-record by its record number and returns what personDelete reports.
   * updatePerson calls it while already holding the lock, which the reentrant lock allows.
   */
  private boolean removeSubRecord(int id) throws DBException{
    databaseLock.lock();
    try{
      return getDataServices().personDelete(id);
    } finally{
      databaseLock.unlock();
    }
  }

  /**
   * Logs the message at ERROR and then throws, so it never returns normally; callers rely on that
   * to leave the current method.
   */
  private void throwCouldNotPreformOperationException(String msg) throws CouldNotPreformOperationException {
    logger.log(msg, LoggingConstants.LogLevel.ERROR );
    throw new CouldNotPreformOperationException(msg);
  }


  /**
   * Logs at ERROR, then throws IllegalArgumentException with the message.
   */
  private void throwIllegalArgumentException(String msg) throws IllegalArgumentException {
    logger.log(msg, LoggingConstants.LogLevel.ERROR );
    throw new IllegalArgumentException(msg);
  }

  /**
   * Same as the one-argument form, but keeps the cause, which is how validator failures travel to
   * the caller.
   */
  private void throwIllegalArgumentException(String msg, Throwable cause) throws IllegalArgumentException {
    logger.log(msg, LoggingConstants.LogLevel.ERROR );
    throw new IllegalArgumentException(msg,cause);
  }

  /**
   * Logs at ERROR, then throws NoSuchRecordException; getters use it for records that read back as
   * null.
   */
  private void throwNoSuchRecordException(String msg) throws NoSuchRecordException {
    logger.log(msg, LoggingConstants.LogLevel.ERROR );
    throw new NoSuchRecordException(msg);
  }

  /**
   * Rejects objects from another session, then objects whose connection reports a different system
   * host name. Both cases throw IllegalArgumentException before the calling method touches the
   * database.
   */
  private void validate(ACObject aco) {
    if(!aco.getSession().equals(getSession())){
      throw new IllegalArgumentException("The access doesn't match the session of the AccessControllerService");
    }

    if(!aco.getSession().getConnection().getSystemHostName().equals(getSession().getConnection().getSystemHostName()) ){
      throw new IllegalArgumentException("The access object doesn't match the connection");
    }
  }
}
