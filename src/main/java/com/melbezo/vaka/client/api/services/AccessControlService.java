package com.melbezo.vaka.client.api.services;

import com.melbezo.vaka.client.api.data.AccessGroup;
import com.melbezo.vaka.client.api.data.Calendar;
import com.melbezo.vaka.client.api.data.DoorController;
import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.OrganisationGroup;
import com.melbezo.vaka.client.api.data.Person;
import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.api.data.TimeControlAccessEntry;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.data.VakaDomain;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;

import java.util.List;

import pico.db.DBException;

/**
 * Allows access from user application to AccessControlServices based logic.
 * 
 */
public interface AccessControlService {

    /**
     * DoorControllerID of controller that controls single door.
     */
    public final static int SINGLE_DOOR_ID = 0;

    /**
     * Adds an access group configuration to database.
     * 
     * @param accessGroup to be added.
     * @return added accessGroupId
     * @throws DBException if an error with database occurs.
     */
    public int addAccessGroup(AccessGroup accessGroup) throws DBException;

    /**
     * Adds a calendar configuration to database.
     * 
     * @param calendar to be added.
     * @return added calendar's ID
     * @throws DBException if an error with database occurs.
     */
    public int addCalendar(Calendar calendar) throws DBException;

    /**
     * Adds an organisation group configuration to database.
     * 
     * @param organisationGroup to be added.
     * @return added organisationGroup's ID
     * @throws DBException DBException if an error with database occurs.
     */
    public int addOrganisationGroup(OrganisationGroup organisationGroup) throws DBException;

    /**
     * Adds a person configuration to database.
     * 
     * @param person to be added.
     * @return added personId
     * @throws DBException if an error with database occurs.
     */
    public int addPerson(Person person) throws DBException;

    /**
     * Adds a user configuration to database
     * 
     * @param user to be added.
     * @return id of added user
     * @throws DBException if an error with database occurs.
     */
    public int addUser(User user) throws DBException;

    /**
     * Adds a time schedule configuration to database.
     * 
     * @param timeSchedule to be added.
     * @return added timeSchedule's ID
     * @throws DBException if an error with database occurs.
     */
    public int addTimeSchedule(TimeSchedule timeSchedule) throws DBException;

    /**
     * Creates a new access group filled with default values. Returned group
     * can be added to db with {@link #addAccessGroup(AccessGroup)}.
     * 
     * @return new AccessGroup.
     */
    public AccessGroup createAccessGroup();

    /**
     * Creates a new calendar filled with default values. Returned calendar
     * can be added to db with {@link #addCalendar(Calendar)}.
     * 
     * @return new Calendar.
     */
    public Calendar createCalendar();

    /**
     * Creates a new organisation group filled with default values. Returned
     * group can be added to db with {@link #addOrganisationGroup(OrganisationGroup)}.
     * 
     * @return new OrganisationGroup.
     */
    public OrganisationGroup createOrganisationGroup();

    /**
     * Creates a new person filled with default values. Returned person can be
     * added to db with {@link #addPerson(Person)}.
     * 
     * @return new Person.
     */
    public Person createPerson();

    /**
     * Creates a new security token wrapping argument token as a String.
     * 
     * @param tokenType Type of the token that is to be created.
     * @param value String form token code.
     * @return new security token.
     */
    public SecurityToken createSecurityToken(SecurityToken.TokenType tokenType, String value);

    /**
     * Creates a new TimeControlAccessEntry.
     * 
     * @param dcId ID of dc that this TimeControlAccessEntry is created for.
     * @return New TimeControlAccessEntry
     */
    public TimeControlAccessEntry createTimeControlAccessEntry(int dcId);

    /**
     * Create a new TimeControlAccessEntry.
     * 
     * @param dcId ID of dc that this TimeControlAccessEntry is created for.
     * @param mondayTCAE Defines if TimeControlAccessEntry should allow monday
     *            access.
     * @param tuesdayTCAE Defines if TimeControlAccessEntry should allow
     *            tuesday access.
     * @param wednesdayTCAE Defines if TimeControlAccessEntry should allow
     *            wednesday access.
     * @return New TimeControlAccessEntry
     */
    public TimeControlAccessEntry createTimeControlAccessEntry(int dcId, boolean mondayTCAE,
                                                               boolean tuesdayTCAE, boolean wednesdayTCAE);


    /**
     * Creates a new time schedule of the given type.
     * 
     * @param type type of time schedule.
     * @return A basic implementation of time schedule.
     */
    public TimeSchedule createTimeSchedule(TimeSchedule.TimeScheduleType type);

    /**
     * Creates a new User which can be used to connect to Vaka server. Returned
     * user can be send to backend with {@link #addUser(User)}
     * 
     * @param role User's role which will be set user.
     * @return new user.
     */
    public User createUser(User.Roles role);

    /**
     * Gets the Access group matching the supplied Id from the database. 
     *
     * @param id The id of the Access group to get.
     * @return The access group matching the supplied Id from the database.
     * @throws DBException if there was an error on database.
     */
    public AccessGroup getAccessGroup(int id) throws DBException;

    /**
     * Gets Access group matching the supplied name from the database.
     *
     * @param name The name of the Access group to get.
     * @return The Access group matching the supplied name from the database.
     * @throws DBException if there was an error on database.
     */
    public AccessGroup getAccessGroup(String name) throws DBException;

    /**
     * Returns a list of all Access groups.
     * 
     * @return A list of all Access groups.
     * @throws DBException if database has an error that prohibits it from
     *             returning list of access groups.
     */
    public List<AccessGroup> getAccessGroupList() throws DBException;

    /**
     * Gets the Calendar matching the supplied Id from the database. 
     *
     * @param id The Id of the Calendar to get.
     * @return The Calendar matching the supplied Id from the database.
     * @throws DBException if an error occurs during database query.
     */
    public Calendar getCalendar(int id) throws DBException;

    /**
     * Gets the Calendar matching the supplied name from the database. 
     *
     * @param name the name of the Calendar to get.
     * @return The Calendar matching the supplied name from the database.
     * @throws DBException if an error occurs during database query.
     */
    public Calendar getCalendar(String name) throws DBException;

    /**
     * Returns a list of all Calendars.
     * 
     * @return A list of all Calendars.
     * @throws DBException if an error occurs during database query.
     */
    public List<Calendar> getCalendarList() throws DBException;

    /**
     * Gets DoorController with matching Id from the database.
     * 
     * @param id The Id of the DoorController to get.
     * @return DoorController with matching Id from the database.
     * @throws DBException if an error occurs during database query.
     */
    public DoorController getDoorController(int id) throws DBException;

    /**
     * Gets the DoorController matching the supplied name from the database. 
     *
     * @param name The name of the DoorController to get.
     * @return The DoorController matching the supplied name from the database.
     * @throws DBException if an error occurs during database query.
     */
    public DoorController getDoorController(String name) throws DBException;

    /**
     * Gets a list of all DoorControllers.
     * 
     * @return A list of all DoorControllers.
     * @throws DBException if an error occurs during database query.
     */
    public List<DoorController> getDoorControllerList() throws DBException;

    /**
     * Gets the OrganisationGroup matching the supplied Id from the database.
     * 
     * @param id Id of to organisation group.
     * @return The OrganisationGroup matching the supplied Id from the
     *         database.
     * @throws DBException if an error occurs during database query.
     */
    public OrganisationGroup getOrganisationGroup(int id) throws DBException;

    /**
     * Returns a list of top OrganisationGroups. This only return the top
     * groups, with id, name and group type data filled. In order to list the
     * sub-groups use {@link #getOrganisationGroup(int)}.
     * 
     * @return A list of first level OrganisationGroups in tree.
     * @throws DBException if an error occurs during database query.
     */
    public List<OrganisationGroup> getOrganisationGroupList() throws DBException;

    /**
     * Gets Person matching the supplied Id from the database. 
     *
     * @param id Id of person
     * @return The Person matching the supplied Id from the database.
     * @throws DBException if an error occurs during database query.
     */
    public Person getPerson(int id) throws DBException;

    /**
     * Gets Person matching the supplied name from the database.
     * 
     * @param name Name of person.
     * @return The Person matching the supplied name from the database.
     * @throws DBException if an error occurs during database query.
     */
    public Person getPerson(String name) throws DBException;

    /**
     * Returns a list of all PersonInfos.
     * 
     * @return A list of all PersonInfos.
     * @throws DBException if an error occurs during database query.
     */
    public List<PersonInfo> getPersonInfoList() throws DBException;

    /**
     * Returns a list of all Persons.
     * 
     * @return A list of all Persons.
     * @throws DBException if an error occurs during database query.
     */
    public List<Person> getPersonList() throws DBException;

    /**
     * Returns a list of all Users.
     * 
     * @return A list of all Users.
     * @throws DBException if an error occurs during database query.
     */
    public List<User> getUserList() throws DBException;

    /**
     * Gets the TimeSchedule matching the supplied Id from the database. 
     *
     * @param id The Id of the TimeSchedule to get.
     * @return The TimeSchedule matching the supplied Id from the database.
     * @throws DBException if an error occurs during database query.
     */
    public TimeSchedule getTimeSchedule(int id) throws DBException;

    /**
     * Returns a list of all TimeSchedules.
     * 
     * @return A list of all TimeSchedules.
     * @throws DBException if an error occurs during database query.
     */
    public List<TimeSchedule> getTimeScheduleList() throws DBException;

    /**
     * Get User from the database.
     *
     * @param id Id of the User
     * @return User
     * @throws DBException if an error occurs during database query.
     */
    public User getUser(int id) throws DBException;

    /**
     * Removes access group from the database.
     *
     * @param accessGroup Access group to remove.
     * @return if exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeAccessGroup(AccessGroup accessGroup) throws DBException;

    /**
     * Removes access group from the database.
     *
     * @param accessGroupId Id of access group to remove.
     * @return if exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeAccessGroup(int accessGroupId) throws DBException;

    /**
     * Removes calendar.
     *
     * @param calendar Calendar to remove
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeCalendar(Calendar calendar) throws DBException;

    /**
     * Removes calendar from database
     * 
     * @param calendarId Id of calendar.
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeCalendar(int calendarId) throws DBException;

    /**
     * Removes Organisation from database.
     * 
     * @param organisationGroupId Id of organisation group to remove.
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeOrganisationGroup(int organisationGroupId) throws DBException;

    /**
     * Removes person from database.
     * 
     * @param personId Id of person to remove.
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removePerson(int personId) throws DBException;

    /**
     * Removes person from database.
     * 
     * @param person Person to remove.
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removePerson(Person person) throws DBException;

    /**
     * Removes time schedule from database
     *
     * @param timeScheduleId Id of time schedule.
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeTimeSchedule(int timeScheduleId) throws DBException;

    /**
     * Removes time schedule.
     * 
     * @param timeSchedule Time schedule to remove
     * @return if it exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeTimeSchedule(TimeSchedule timeSchedule) throws DBException;

    /**
     * Removes user from database
     * 
     * @param userId Id of the User
     * @return if exists
     * @throws DBException if an error occurs during database query.
     */
    public boolean removeUser(int userId) throws DBException;




    /**
     * Updates Access group to database.
     *
     * @param accessGroup Modified AccessGroup to be updated
     * @throws DBException if an error occurs during database query.
     */
    public void updateAccessGroup(AccessGroup accessGroup) throws DBException;

    /**
     * Updates calendar in database.
     *
     * @param calendar Calendar object.
     * @throws DBException if an error occurs during database query.
     */
    public void updateCalendar(Calendar calendar) throws DBException;

    /**
     * Updates DoorController and it's contents to database.
     * 
     * @param doorController A modified DoorController Object wanted in the
     *            database.
     * @throws DBException if an error occurs during database query.
     */
    public void updateDoorController(DoorController doorController) throws DBException;

    /**
     * Update organisation group with all sub-groups and persons to database.
     * 
     * @param organisationGroup Modified OrganisationGroup with all the
     *            modifications that will be updated to database.
     * @throws DBException if an error occurs during database query.
     */
    public void updateOrganisationGroup(OrganisationGroup organisationGroup) throws DBException;

    /**
     * Updates person in database.
     * 
     * @param person Person in the database with same ID will be updated with
     *            person object supplied as argument of this method.
     * @throws DBException if an error occurs during database query.
     */
    public void updatePerson(Person person) throws DBException;

    /**
     * Updates time schedule to database.
     *
     * @param timeSchedule Modified TimeSchedule to be updated
     * @throws DBException if an error occurs during database query.
     */
    public void updateTimeSchedule(TimeSchedule timeSchedule) throws DBException;

    /**
     * Updates a user configuration in database.
     * 
     * @param user to be updated
     * @throws DBException if an error occurs during database query.
     */
    public void updateUser(User user) throws DBException;

    
    /**
     * Returns the VakaDomain object with the given id, with complete
     * information.
     * 
     * @param id The id of the domain.
     * 
     * @return The Vaka domain.
     * @throws DBException if an error occurs during database query.
     * @throws NoSuchRecordException if such id doesn't register to a domain.
     * @throws InsufficientPermissionsException if the owner has insufficient
     *             permissions to this item
     */
    public VakaDomain getDomain(int id) throws NoSuchRecordException, InsufficientPermissionsException,
                                       DBException;

    /**
     * Returns a list of all VakaDomains. Returns list with limited data that
     * can be used to get the VakaDomain object by using the
     * {@link #getDomain(int) getDomain(int)} - method before being updated to
     * the database so only the modified portions have to be fetched/updated.
     * 
     * @return A list of VakaDomains
     */
    public List<VakaDomain> getDomainList() throws InsufficientPermissionsException, DBException;

    /**
     * Updates the domain to the database. Updates the domain specified in this
     * object to the database.
     * 
     * @param domain Modified VakaDomain
     * @throws InsufficientPermissionsException if the owner has insufficient
     *             permissions to this item
     */
    public void updateDomain(VakaDomain domain) throws InsufficientPermissionsException, DBException;
}
