/*
 * Models a person in the access-control client: a name and id kept by the base class, a main token
 * plus additional tokens, a PIN, a validity window, access-group ids, free text fields and
 * entry-phone data. The first constructor makes an empty person. The second constructor layers one
 * database record onto an earlier instance and shares that instance's token list, access list and
 * validator. A main record sets the person's core data, and any other record only adds a token.
 * Most setters change one field and validate the whole person. If validation fails, they restore
 * the old value and throw IllegalArgumentException.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.AccessEntry;
import com.melbezo.vaka.client.api.data.Person;
import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;
import com.melbezo.vaka.client.api.global.FreeFieldId;
import com.melbezo.vaka.client.api.services.CouldNotPreformOperationException;
import com.melbezo.vaka.client.backend.services.AccessControllerServiceImpl;
import com.melbezo.vaka.client.backend.validators.InternalPersonValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import pico.comm.SystemContext;
import pico.db.DBException;
import pico.db.DbPerson;
import pico.db.PersonMetrics;
import pico.io.DateTypeConverter;
import pico.types.SecurityCode;

/**
 *
 * A person with security tokens, PIN, validity period and access entries.
 */
public class PersonImpl extends ACObject implements Person {
    //data owned by Person

    private final ArrayList<Integer> accessEntries;
    /**
     * Additional tokens. Persons built through the second constructor share this list object, so a
     * token added to one shows up in the others. The access-entry list above is shared the same
     * way.
     */
    private final ArrayList<SecurityTokenImpl> subSecurityTokens;
    /**
     * Null when the person has no main token. A main record whose token key is "0" also leaves it
     * null.
     */
    private SecurityTokenImpl mainSecurityToken;
    /**
     * Validity times are stored in the store's timestamp format. The setters convert from Java
     * milliseconds, and the getters convert back on every read.
     */
    private long validityStopTime;
    private long validityStartTime;
    /**
     * Starts as a PIN of 0. In private PIN mode getPIN hides it, and only getPINPrivate returns
     * it.
     */
    private SecurityCode pin;
    //shared resources
    private final AccessControllerServiceImpl accessController;
    /**
     * All persons chained through the second constructor use this one validator instance, which is
     * told when a main record has been read.
     */
    private final InternalPersonValidator validator;
    /**
     * Free fields start as empty strings. setFreeField enforces a length limit for each field.
     */
    private String freeField1 = "";
    private String freeField2 = "";
    private String freeFieldNumeric = "";
    /**
     * -1 means no organisation group, and getOrganisationGroup turns it into null.
     */
    private int organisationGroupid;
    //util
    public final SystemContext systemContext;
    /**
     * Fixed at construction: taken from the system's private PIN setting in the first constructor
     * and from the record in the second. getPIN and both resetPIN methods read the current setting
     * on each call instead.
     */
    private final boolean hasPrivatePin;
    private String email = "";
    private int entryPhoneShortNumber;
    private String entryPhonePhoneNumber = "";
    /**
     * Starts at 2 here, and a main record overrides it.
     */
    private int dialRoute;

    /**
     * Creates a person with no tokens, no access groups and no main record, bound to the service's
     * session and the given system context.
     */
    public PersonImpl(SystemContext systemContext, AccessControllerServiceImpl acs) {
        // The id stays -1 until a main record supplies a record number.
        super(-1, 32, acs.getSession());

        validator = new InternalPersonValidator();
        // The initial capacity is the system's maximum number of access groups.
        // getAccessEntriesIds reads only that many entries.
        accessEntries = new ArrayList<Integer>(PersonMetrics.getMetrics(systemContext).MAX_ACCESS_GROUPS);
        subSecurityTokens = new ArrayList<SecurityTokenImpl>();
        accessController = acs;
        pin = new SecurityCode(SecurityCode.SecurityCodeType.PIN, 0);
        // The stop time starts at the raw stored value 0xFFFFFFFF. getValidityStopTime converts it
        // to Java time like any other stored value.
        validityStopTime = 0xFFFFFFFFL;
        organisationGroupid = -1;
        this.systemContext = systemContext;
        // Read once here, so hasPrivatePIN keeps returning this value even if the system setting
        // changes later.
        hasPrivatePin = acs.getSystemServices().getSecurityTokenSettings().getPrivatePinMode();
        dialRoute = 2;
    }

    /**
     * Builds a person from a database record, sharing state with superPerson.
     */
    public PersonImpl(PersonImpl superPerson, DbPerson p) {
        // Shares the base class session with superPerson.
        super(-1, 32, superPerson.getSession());

        // The system context comes from the record, not from superPerson.
        this.systemContext = p.getSystemContext();
        this.validator = superPerson.validator;
        // These are the same list and validator objects as superPerson's, not copies. Tokens and
        // groups read from each record therefore build up in one place across a chain of records.
        this.subSecurityTokens = superPerson.subSecurityTokens;
        this.accessEntries = superPerson.accessEntries;
        // The main token reference is inherited. afterConstructorInitialize replaces it only when
        // this record is the main one.
        this.mainSecurityToken = superPerson.mainSecurityToken;
        this.accessController = superPerson.accessController;

        this.validityStartTime = superPerson.validityStartTime;
        this.validityStopTime = superPerson.validityStopTime;

        // The PIN and the private-PIN flag always come from the current record, even when it is
        // not the main one.
        this.pin = p.getPin();

        this.hasPrivatePin = p.getPrivatePin();

        //synch free fields

        freeField1 = superPerson.freeField1;
        freeField2 = superPerson.freeField2;
        freeFieldNumeric = superPerson.freeFieldNumeric;
        email = superPerson.getEmail();
        entryPhoneShortNumber = superPerson.getEntryPhoneShortNumber();
        entryPhonePhoneNumber = superPerson.getEntryPhonePhoneNumber();
        dialRoute = superPerson.getDialRoute();

        // Id and name are copied before afterConstructorInitialize runs, so a non-main record
        // keeps superPerson's identity. Only a main record overwrites them.
        super.setId(superPerson.getId());
        super.setName(superPerson.getName());

        afterConstructorInitialize(p);
    }

    /**
     * rest of constructer
     */
    private void afterConstructorInitialize(DbPerson p) {
        // Only a main record carries the core person data. For any other record, only the token
        // below is taken.
        if (p.isMainItem()) {
            super.setName(p.getName());
            super.setId(p.getRecordNumber());

            // These setters run the validator and throw IllegalArgumentException if the record's
            // times fail. The record's times arrive in milliseconds and are converted back into
            // store format.
            setValidityStartTime(p.getStartDateTime().asMilliSeconds());
            setValidityStopTime(p.getStopDateTime().asMilliSeconds());
            organisationGroupid = p.getOrganisationGroup();

            // Read access groups
            for (int accessgroup : p.getAccessGroups()) {
                // Empty slots in the record's group array are -1 and are skipped. For example,
                // groups {4, -1, 9} add 4 and 9, appended to whatever the shared list already
                // holds.
                if (accessgroup != -1) {
                    accessEntries.add(accessgroup);
                }
            }
            validator.reportMainNameFound();

            freeField1 = p.getFreeField1();
            freeField2 = p.getFreeField2();
            // The numeric free field is filled from the record's telephone number.
            freeFieldNumeric = p.getTelephoneNumber();
            freeField2 = p.getFreeField2();
            email = p.getEmail();
            entryPhoneShortNumber = p.getEntryPhoneShortNumber();
            entryPhonePhoneNumber = p.getEntryPhonePhoneNumber();
            dialRoute = p.getDialRoute();
        }
        // A record without a token leaves both token holders unchanged.
        if (p.getToken() != null) {
            // The token takes the record's name and record number as its own.
            SecurityTokenImpl t = new SecurityTokenImpl(
                    p.getToken(),
                    p,
                    p.getName(),
                    p.getRecordNumber(),
                    getSession());

            if (p.isMainItem()) {
                // A main token with key "0" is dropped. The person then has no main token, even if
                // superPerson had one.
                if (t.getKey().equals("0")) {
                    // swallow, remove
                    this.mainSecurityToken = null;
                } else {
                    this.mainSecurityToken = t;
                    this.mainSecurityToken.setName(p.getName());
                }
            } else {
                // A token from a non-main record becomes an additional token, in the list shared
                // with superPerson.
                subSecurityTokens.add(t);
            }
        }


    }

    /**
     * Adds the group id only after the group is found in the database, then validates the whole
     * person. A database error during the lookup becomes a RuntimeException. The argument must be
     * an AccessEntryImpl, or the cast throws ClassCastException.
     */
    @Override
    public boolean addAccessEntry(AccessEntry entrytmp) {
        AccessEntryImpl e = null;

        try {
            if (entrytmp == null) {
                throw new NullPointerException("AccessEntry parameter must not be null.");
            }
            if (getSession().getDataServices().accessGroupGetInfo(entrytmp.getId()) == null) {
                throw new IllegalArgumentException("AccessEntry must exist in database before being added to Person.");
            }
            e = (AccessEntryImpl) entrytmp;

        } catch (DBException ex) {
            throw new RuntimeException("Database error: " + ex.getMessage() + ex.getErrorDescription(ex.getErrorCode()));
        }

        // ArrayList.add always returns true, so validation always runs. The list itself does not
        // refuse a duplicate id.
        boolean success = accessEntries.add(e.getId());
        if (success) {
            try {
                this.validator.validate(this);
            } catch (ValidationException ex) {
                success = false;
                // Undoes the add by removing the first matching id, so the list holds the same ids
                // as before the call.
                this.removeAccessEntry(e);
                throw new IllegalArgumentException(ex.toString(), ex);
            }
        }

        return success;
    }

    /**
     * Resets the token's id to -1, appends it and validates. If validation fails, the token is
     * removed again and IllegalArgumentException is thrown. The token is linked back to this
     * person only when validation succeeds.
     */
    public boolean addAdditionalSecurityToken(SecurityToken t) {
        SecurityTokenImpl t2 = null;
        if (t == null) {
            throw new NullPointerException("SecurityToken parameter must not be null.");
        }
        t2 = (SecurityTokenImpl) t;
        t2.setId(-1);
        boolean success = subSecurityTokens.add(t2);
        if (success) {
            try {
                this.validator.validate(this);
            } catch (ValidationException ex) {
                success = false;
                this.removeSecurityToken(t2);
                throw new IllegalArgumentException(ex.toString(), ex);
            }
        }

        t2.setPersonPointer(this);

        return success;
    }

    /**
     * Resolves each stored id through the access controller, in list order. A single id whose
     * group no longer exists aborts the whole call with CouldNotPreformOperationException.
     */
    public List<AccessEntry> getAccessEntries() throws DBException {
        ArrayList<AccessEntry> result = new ArrayList<AccessEntry>();

        for (int id : accessEntries) {
            try {
                result.add(accessController.getAccessGroup(id));
            } catch (NoSuchRecordException ex) {
                throw new CouldNotPreformOperationException("Person is outdated, it contains references to AccessEntries that does no longer exist. Please replace this Person object by calling getPerson( thisPerson.getId() ) in the AccessControllerService.");
            }
        }

        return result;
    }

    /**
     * Returns exactly MAX_ACCESS_GROUPS slots: the stored ids first, then -1 in the rest. For
     * example, with a maximum of 4 and ids [3, 8], the result is [3, 8, -1, -1]. Ids beyond the
     * maximum are left out.
     */
    public int[] getAccessEntriesIds() {
        int result[] = new int[PersonMetrics.getMetrics(systemContext).MAX_ACCESS_GROUPS];
        Iterator<Integer> iter = accessEntries.iterator();

        for (int i = 0; i < PersonMetrics.getMetrics(systemContext).MAX_ACCESS_GROUPS; i++) {
            result[i] = iter.hasNext() ? iter.next() : -1;
        }

        return result;
    }

    public List<Integer> getAccessEntriesIntegers() {
        // A shallow copy, so callers can change the returned list without touching this person.
        return (List<Integer>) accessEntries.clone();
    }

    public List<SecurityToken> getAdditionalSecurityTokens() {
        // The list is copied but the token objects are not, so changing a returned token changes
        // this person's token.
        return (List<SecurityToken>) subSecurityTokens.clone();
    }

    /**
     * FieldEmail reads the same field as Field2, because setFreeField stores e-mail content there.
     * It does not read the email property.
     */
    public String getFreeField(FreeFieldId fieldId) {
        if (null == fieldId) {
            throw new IllegalArgumentException("Illegal FreeFieldId parameter and/or error when trying to collect FreeField which is not enabled by system");
        }
        switch (fieldId) {
            case Field1:
                return freeField1;
            case Field2:
                return freeField2;
            case FieldEmail:
                return freeField2;
            case FieldNumeric:
                return freeFieldNumeric;
            default:
                throw new IllegalArgumentException("Illegal FreeFieldId parameter and/or error when trying to collect FreeField which is not enabled by system");
        }
    }

    /**
     * Reads the private PIN setting on every call. When it is on, the result is an empty string.
     * Otherwise it is the PIN's string form.
     */
    public String getPIN() {
        return getSession().getSystemServices().getSecurityTokenSettings().getPrivatePinMode() ? "" : pin.toString();
    }

    /**
     * Returns the PIN whatever the PIN mode is. equals compares PINs through this method.
     */
    public SecurityCode getPINPrivate() {
        return pin;
    }

    public SecurityTokenImpl getMainSecurityToken() {
        return mainSecurityToken;
    }

    public long getValidityStartTime() {
        return DateTypeConverter.ACSTimeStampToJavaTimeStamp(validityStartTime);
    }

    public long getValidityStopTime() {
        return DateTypeConverter.ACSTimeStampToJavaTimeStamp(validityStopTime);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEntryPhoneShortNumber() {
        return entryPhoneShortNumber;
    }

    public void setEntryPhoneShortNumber(int entryPhoneShortNumber) {
        this.entryPhoneShortNumber = entryPhoneShortNumber;
    }

    public String getEntryPhonePhoneNumber() {
        return entryPhonePhoneNumber;
    }

    public void setEntryPhonePhoneNumber(String entryPhonePhoneNumber) {
        this.entryPhonePhoneNumber = entryPhonePhoneNumber;
    }

    public int getDialRoute() {
        return dialRoute;
    }

    /**
     * Returns the flag fixed at construction, not the current system setting.
     */
    public boolean hasPrivatePIN() {
        return hasPrivatePin;
    }

    @Override
    public boolean hasMainSecurityToken() {
        return mainSecurityToken != null;
    }

    public boolean removeAccessEntry(AccessEntry e) {
        if (e == null) {
            throw new NullPointerException("AccessEntry parameter must not be null.");
        }
        return removeAccessEntry(e.getId());
    }

    /**
     * Removes only the first occurrence of the id, and no validation runs afterwards.
     */
    public boolean removeAccessEntry(int id) {
        //linear search
        for (int i = 0; i < accessEntries.size(); i++) {
            // The Integer is unboxed here, so ids are compared by value rather than by reference.
            if (id == accessEntries.get(i)) {
                // With an int argument, remove works by index, so position i is removed rather
                // than a value equal to i.
                accessEntries.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the main token first, then the additional tokens, and removes the first match found
     * by equals. The removed token's id is set to -1. No validation runs after a removal.
     */
    public boolean removeSecurityToken(SecurityToken t) {
        SecurityTokenImpl t2 = null;
        if (t == null) {
            throw new NullPointerException("SecurityToken parameter must not be null.");
        }
        t2 = (SecurityTokenImpl) t;
        // check main token
        if (mainSecurityToken != null && t2.equals(this.getMainSecurityToken())) {
            t2.setId(-1);
            mainSecurityToken = null;
            return true;
        }
        // check additional security tokens
        for (SecurityTokenImpl T : subSecurityTokens) {
            if (t2.equals(T)) {
                // Returning right after the removal stops the for-each loop before it continues
                // over the changed list, which would throw ConcurrentModificationException.
                subSecurityTokens.remove(T);
                T.setId(-1);
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the PIN format first, then refuses the call in private PIN mode.
     */
    public void resetPIN(String pin) throws DBException {
        SecurityCode rollbackPIN = this.pin;

        if (!SecurityCode.validate(SecurityCode.SecurityCodeType.PIN, pin)) {
            throw new RuntimeException(pin + " is not a valid PIN code.");
        }

        if (getSession().getSystemServices().getSecurityTokenSettings().getPrivatePinMode()) {
            throw new IllegalStateException("PIN could not be reset and replaced since system has PIN mode set to private.");
        }

        // A new SecurityCode object is created, so the saved rollback object keeps the old code if
        // validation fails.
        this.pin = new SecurityCode(SecurityCode.SecurityCodeType.PIN, 0);
        this.pin.setCode(pin);
        try {
            validator.validate(this);
        } catch (ValidationException ex) {
            this.pin = rollbackPIN;
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    /**
     * Works only in private PIN mode, where it sets the existing code to 0 in place. In managed
     * mode it throws IllegalStateException. No validation runs.
     */
    @Override
    public void resetPIN() throws DBException {
        if (getSession().getSystemServices().getSecurityTokenSettings().getPrivatePinMode()) {
            pin.setCode(0);
        } else {
            throw new IllegalStateException("PIN could not be reset without PIN parameter to replace old one since system has PIN mode set to managed.");
        }


    }

    /**
     * Length limits: Field1 16 characters, Field2 and FieldEmail 48, FieldNumeric 12. Null content
     * throws NullPointerException at length(). The whole person is not validated here.
     */
    public void setFreeField(FreeFieldId fieldid, String content) {

        if (null == fieldid) {
            throw new IllegalArgumentException("Illegal FreeFieldId parameter and/or error when trying to set a FreeField which is not enabled by system.");
        }
        switch (fieldid) {
            case Field1:
                // The lower bound always holds, so only the upper bound restricts content. An
                // empty string is accepted.
                if (0 <= content.length() && content.length() <= 16) {
                    freeField1 = content;
                } else {
                    throw new IllegalArgumentException("Invalid content length, must be 0-16 characters.");
                }
                break;
            case Field2:
                if (0 <= content.length() && content.length() <= 48) {
                    freeField2 = content;
                } else {
                    throw new IllegalArgumentException("Invalid content length, must be 0-48 characters.");
                }
                break;
            case FieldEmail:
                if (0 <= content.length() && content.length() <= 48) {
                    // The pattern needs a local part of letters, digits, _ or - in dot-separated
                    // pieces, then @, then a domain ending in a dot and at least two letters. An
                    // empty string therefore fails for this field only.
                    if (content.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
                        // E-mail content goes into the same field as Field2 and overwrites it.
                        freeField2 = content;
                    } else {
                        throw new IllegalArgumentException("content is not an email adress.");
                    }
                } else {
                    throw new IllegalArgumentException("Invalid content length, must be 0-48 characters.");
                }
                break;
            case FieldNumeric:
                if (0 <= content.length() && content.length() <= 12) {
                    freeFieldNumeric = content;
                } else {
                    throw new IllegalArgumentException("Invalid content length, must be 0-12 characters.");
                }
                break;
            default:
                throw new IllegalArgumentException("Illegal FreeFieldId parameter and/or error when trying to set a FreeField which is not enabled by system.");
        }//end of switch
    }

    /**
     * Copies this person's name and id onto the token, then validates. If validation fails, the
     * previous main token is restored and IllegalArgumentException is thrown. The token is linked
     * back to this person only after validation passes.
     */
    @Override
    public void setMainSecurityToken(SecurityToken t) {
        SecurityTokenImpl rollbackMainToken = mainSecurityToken;
        if (t == null) {
            throw new IllegalArgumentException("SecurityToken must not be null.");
        }
        mainSecurityToken = (SecurityTokenImpl) t;
        mainSecurityToken.setName(getName());
        mainSecurityToken.setId(getId());
        try {
            validator.validate(this);
        } catch (ValidationException ex) {
            this.mainSecurityToken = rollbackMainToken;
            throw new IllegalArgumentException(ex.toString(), ex);
        }

        ((SecurityTokenImpl) t).setPersonPointer(this);
    }

    /**
     * Wraps the base class name in the same validate-and-restore pattern as the other setters.
     */
    @Override
    public void setName(String name) {
        String rollbackName = super.getName();
        super.setName(name);
        try {
            this.validator.validate(this);
        } catch (ValidationException ex) {
            super.setName(rollbackName);
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    public void setDialRoute(int dialRoute) {
        int rollbackDialRoute = this.dialRoute;
        this.dialRoute = dialRoute;
        try {
            this.validator.validate(this);
        } catch (ValidationException ex) {
            this.dialRoute = rollbackDialRoute;
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    /**
     * On failure, the stored value before the call is put back unchanged.
     */
    @Override
    public void setValidityStartTime(long javaTimeStamp) {
        long rollbackValidityStartTime = this.validityStartTime;
        this.validityStartTime = DateTypeConverter.JavaTimeStampToACSTimeStamp(javaTimeStamp);
        try {
            this.validator.validate(this);
        } catch (ValidationException ex) {
            this.validityStartTime = rollbackValidityStartTime;
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    @Override
    public void setValidityStopTime(long javaTimeStamp) {
        long rollbackValidityStopTime = this.validityStopTime;
        this.validityStopTime = DateTypeConverter.JavaTimeStampToACSTimeStamp(javaTimeStamp);
        try {
            this.validator.validate(this);
        } catch (ValidationException ex) {
            this.validityStopTime = rollbackValidityStopTime;
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    /**
     * Sets both ends before a single validation, so the validator sees the new start and stop
     * together rather than a mix of old and new values.
     */
    @Override
    public void setValidityTime(long startTimeStamp, long stopTimeStamp) {
        long rollbackValidityStartTime = this.validityStartTime;
        long rollbackValidityStopTime = this.validityStopTime;

        this.validityStartTime = DateTypeConverter.JavaTimeStampToACSTimeStamp(startTimeStamp);
        this.validityStopTime = DateTypeConverter.JavaTimeStampToACSTimeStamp(stopTimeStamp);
        try {
            this.validator.validate(this);
        } catch (ValidationException ex) {
            this.validityStartTime = rollbackValidityStartTime;
            this.validityStopTime = rollbackValidityStopTime;
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    /**
     * Unlike the setters, which call the one-argument validate, this passes the system's token
     * settings as well and lets ValidationException reach the caller.
     */
    public void validate() throws ValidationException {
        this.validator.validate(this, getSession().getSystemServices().getSecurityTokenSettings());
    }

    /**
     * Compares id, name, main token ignoring its name, additional tokens, access-group ids, PIN,
     * validity times, free fields, email and entry-phone data. dialRoute counts only when the
     * session's getClevel is at least 33.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (!(o instanceof PersonImpl)) {
            return false;
        }
        PersonImpl p = (PersonImpl) o;

        if (this.getId() != p.getId()) {
            return false;
        }
        if (!this.getName().equals(p.getName())) {
            return false;
        }

        // The inner check returns false when only one side has a main token, so equalsIgnoreName
        // runs only when both have one.
        if (this.getMainSecurityToken() != null || p.getMainSecurityToken() != null) {
            if ((this.getMainSecurityToken() == null) != (p.getMainSecurityToken() == null)) {
                return false;
            }
            if (!this.getMainSecurityToken().equalsIgnoreName(p.getMainSecurityToken())) {
                return false;
            }
        }

        // Token lists are compared with containsAll, which ignores order and repeat counts, so the
        // sizes are checked separately.
        if (subSecurityTokens.size() != p.getAdditionalSecurityTokens().size()) {
            return false;
        }

        if (!(getAdditionalSecurityTokens().containsAll(p.getAdditionalSecurityTokens()) && getAdditionalSecurityTokens().size() == p.getAdditionalSecurityTokens().size())) {
            return false;
        }

        if (accessEntries.size() != p.accessEntries.size()) {
            return false;
        }

        Collection<Integer> this_AccessEntryCollection = accessEntries;
        Collection<Integer> ref_AccessEntryCollection = p.accessEntries;

        if (!this_AccessEntryCollection.containsAll(ref_AccessEntryCollection) && this_AccessEntryCollection.size() == ref_AccessEntryCollection.size()) {
            return false;
        }

        if (!this.getPINPrivate().equals(p.getPINPrivate())) {
            return false;
        }

        // Both times are compared after conversion to Java time.
        if (this.getValidityStartTime() != p.getValidityStartTime()) {
            return false;
        }

        if (this.getValidityStopTime() != p.getValidityStopTime()) {
            return false;
        }
        if (!this.freeField1.equals(p.freeField1)) {
            return false;
        }
        if (!this.freeField2.equals(p.freeField2)) {
            return false;
        }
        if (!this.freeField2.equals(p.freeField2)) {
            return false;
        }
        if (!this.freeFieldNumeric.equals(p.freeFieldNumeric)) {
            return false;
        }
        if (!this.email.equals(p.email)) {
            return false;
        }
        if (this.entryPhoneShortNumber != p.entryPhoneShortNumber) {
            return false;
        }
        if (!this.entryPhonePhoneNumber.equals(p.entryPhonePhoneNumber)) {
            return false;
        }
        if (getSession().getClevel() >= 33 && this.dialRoute != p.dialRoute) {
            return false;
        }
        return true;
    }

    /**
     * Built only from id, access-group ids, additional tokens and free fields. The lists pass
     * through a HashSet, so their order does not change the hash.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 31 * hash + this.getId();
        hash = 97 * hash + (this.accessEntries != null ? new HashSet<Integer>(this.accessEntries).hashCode() : 0);
        hash = 97 * hash + (this.subSecurityTokens != null ? new HashSet<SecurityTokenImpl>(this.subSecurityTokens).hashCode() : 0);
        hash = 97 * hash + (this.freeField1 != null ? this.freeField1.hashCode() : 0);
        hash = 97 * hash + (this.freeField2 != null ? this.freeField2.hashCode() : 0);
        hash = 97 * hash + (this.freeFieldNumeric != null ? this.freeFieldNumeric.hashCode() : 0);
        return hash;
    }

    /**
     * Lists the name, id, validity times, the main token's record number and key, and each
     * additional token. The PIN and free fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("name :");
        sb.append(getName());
        sb.append(", ");

        sb.append("recordNumber :");
        sb.append(getId());
        sb.append(", ");

        sb.append("validityStartTime :");
        sb.append(getValidityStartTime());
        sb.append(", ");

        sb.append("validityStopTime :");
        sb.append(getValidityStopTime());
        sb.append(", ");

        // Main security token
        if (this.mainSecurityToken != null) {
            sb.append("mainSecurityToken :");
            sb.append("recordNumber :");
            sb.append(getMainSecurityToken().getId());
            sb.append(", ");
            sb.append("key :");
            sb.append(getMainSecurityToken().getKey());
            sb.append(", ");
            sb.append(", ");
        }


        if (this.subSecurityTokens.size() > 0) {
            sb.append("additionalTokens :");

            for (SecurityTokenImpl T : subSecurityTokens) {

                sb.append(T.toString());
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * Clears the group without running validation, unlike setOrganisationGroup.
     */
    @Override
    public void removeOrganisationGroup() {
        organisationGroupid = -1;
    }

    @Override
    public void setOrganisationGroup(int groupid) {
        int rollbackValidityOrganisationGroupId = this.organisationGroupid;

        this.organisationGroupid = groupid;
        try {
            this.validator.validate(this);
        } catch (ValidationException ex) {
            this.organisationGroupid = rollbackValidityOrganisationGroupId;
            throw new IllegalArgumentException(ex.toString(), ex);
        }
    }

    /**
     * Maps the -1 marker to null, so callers get null when no group is set.
     */
    @Override
    public Integer getOrganisationGroup() {
        if (organisationGroupid != -1) {
            return organisationGroupid;
        } else {
            return null;
        }
    }

    /**
     * Exposes the actual stored organisation group id, -1 when none is set.
     *
     * @return id of the organisation group
     */
    public int getOrganisationGroupId() {
        return organisationGroupid;
    }
}
