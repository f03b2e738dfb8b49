/*
 * Enforces permissions, validation and in-use checks around location records, while DataServices
 * does the actual reading and writing. A location is born through create, which returns a record
 * flagged as deleted, and becomes active only when store accepts it. store checks each changed
 * field against its own permission, validates the domain and its capacity, and hands organisation
 * groups to the group service when the domain changes. delete only refuses locations used by
 * organisation groups, while checkCanDelete also looks at doors and information screens. In a pico
 * system context create returns null, delete does nothing and checkCanDelete returns false.
 */
package pico.services;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import pico.db.DBException;
import pico.db.DbInformationTerminal;
import pico.db.DbLocation;
import pico.db.DbLocationInfo;
import pico.db.DbOrganisationGroup;
import pico.db.Domain;
import pico.db.Door;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.utils.PicoAppException;
import pico.utils.PicoException;

public class VakaLocationServices {
    private final DataServices dS;

    /**
     * English message texts. toString looks up a translation using the constant's name as key, and
     * the result is used as a String.format pattern wherever it contains %s.
     */
    private enum I18NStrings implements TranslationEnum {
        STR_NAME_NOTUNIQUE("The name is not unique."),
        STR_NAME_EMPTY("Must have a name."),
        STR_DOMAIN_NOTVALID("Not a valid domain."),
        STR_ERR_DEL_LOCATION_INUSE_ORGGROUP("Unable to delete, location is used by %s"),
        STR_ERR_DEL_LOCATION_INUSE_DOOR("Unable to delete, location is used by door %s"),
        STR_ERR_DEL_LOCATION_INUSE_INFOTERM("Unable to delete, location is used by screen %s");

        private final String value;

        I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }

        @Override
        public String getNative() {
            return value;
        }
    }

    /**
     * These exception classes are inner rather than static, so code outside this class needs a
     * VakaLocationServices instance to construct one.
     */
    public class NameNotUniqueException extends Exception {
        public NameNotUniqueException(String msg) {
            super(msg);
        }
    }

    public class NameEmptyException extends Exception {
        public NameEmptyException(String msg) {
            super(msg);
        }
    }

    public class InvalidDomainException extends Exception {
        public InvalidDomainException(String msg) {
            super(msg);
        }
    }

    public class VakaLocationInUseException extends Exception {
        public VakaLocationInUseException(String msg) {
            super(msg);
        }
    }

    public VakaLocationServices(DataServices ds) {
        this.dS = ds;
    }

    /**
     * Throws PicoException 271 when the user may not create. The deleted flag set on the new
     * record is cleared only by store, so a created record that is never stored stays marked as
     * deleted.
     */
    public DbLocation create() throws DBException, PicoException {
        if (dS.getSystemContext().isPico()) {
            return null;
        }

        if (!userAllowedToCreate()) {
            throw new PicoException(271);
        }

        DbLocation result = dS.locationCreate();
        result.setMarkedAsDeleted(true);     // A new record is created as deleted!
        return result;
    }

    /**
     * Returns silently in a pico system context and throws PicoException 271 without delete
     * permission. Only organisation groups are checked here: the first group whose location equals
     * this record number aborts the delete, and its name goes into the message. Door and screen
     * use is checked only by checkCanDelete.
     */
    public void delete(DbLocation l) throws DBException, PicoException, VakaLocationInUseException {
        if (dS.getSystemContext().isPico()) {
            return;
        }

        if (!userAllowedToDelete()) {
            throw new PicoException(271);
        }

        try {
            OrganisationGroupServices ogs = new OrganisationGroupServices(dS);
            List<DbOrganisationGroup> gs = ogs.getAll();

            for (DbOrganisationGroup g : gs) {
                if (l.getRecordNumber() == g.getLocation()) {
                    throw new VakaLocationInUseException(String.format(I18NStrings.STR_ERR_DEL_LOCATION_INUSE_ORGGROUP.toString(), g.getName()));
                }
            }

            dS.locationDelete(l);
        } catch (DBException ex) {
            throw ex;
        }
    }

    public DbLocation get(int recnbr) throws DBException {
        return dS.locationGet(recnbr);
    }

    /**
     * Scans the info list for the first exact, case-sensitive name match and then loads the full
     * record by its number. Returns null when no name matches. name must not be null, since
     * name.equals is called on it.
     */
    public DbLocation get(String name) throws DBException {
        Optional<DbLocationInfo> location = this.getInfoList().stream()
                .filter(e -> name.equals(e.getName()))
                .findFirst();
        return (location.isPresent()) ?
                this.get(location.get().getRecordNumber()) : null;
    }

    /**
     * The value -1 means no location and yields DbLocationInfo.NullRecord without a database call.
     */
    public DbLocationInfo getInfo(int recnbr) throws DBException {
        return (recnbr != -1) ?
                dS.locationGetInfo(recnbr) : DbLocationInfo.NullRecord;
    }

    public List<DbLocationInfo> getInfoList() throws DBException {
        return dS.locationList();
    }

    public List<DbLocation> getAll() throws DBException {
        return dS.locationGetAll();
    }

    /**
     * Loads every location and filters by domain id in memory, so the cost grows with the total
     * number of locations.
     */
    public List<DbLocation> getAllForDomain(int domain) throws DBException {
        return this.getAll().stream()
                .filter((l) -> (l.getDomainId() == domain))
                .collect(Collectors.toList());
    }

    /**
     * @param l The record
     * @return true if successfully or false if validation failed
     * @throws DBException
     * @throws PicoException
     * @throws NameNotUniqueException
     * @throws NameEmptyException
     * @throws InvalidDomainException
     * @throws ExceptionDomainFull
     */
    public boolean store(DbLocation l) throws DBException, PicoException, NameNotUniqueException, NameEmptyException, InvalidDomainException, ExceptionDomainFull {
        // A stored record with this number means an update. Null means the record is new, and only
        // create permission is checked.
        final DbLocation prev = dS.locationGet(l.getRecordNumber());

        // Each field that differs from the stored record needs its own permission. The first
        // missing one throws PicoException 271 before anything is validated or written.
        if (prev != null) {
            // UPDATE
            if (l.getDomainId() != prev.getDomainId()) {
                if (!userAllowedToEditDomain()) {
                    throw new PicoException(271);
                }
            }

            if (!l.getName().equals(prev.getName())) {
                if (!userAllowedToEditName()) {
                    throw new PicoException(271);
                }
            }

            if (!l.getDescription1().equals(prev.getDescription1())) {
                if (!userAllowedToEditAddress1()) {
                    throw new PicoException(271);
                }
            }

            if (!l.getDescription2().equals(prev.getDescription2())) {
                if (!userAllowedToEditAddress2()) {
                    throw new PicoException(271);
                }
            }

            if (!l.getDescription3().equals(prev.getDescription3())) {
                if (!userAllowedToEditAddress3()) {
                    throw new PicoException(271);
                }
            }


        } else if (!userAllowedToCreate()) {
            // CREATE
            throw new PicoAppException(271);
        }

        // doValidate either returns true or throws, because canMoveToDomain never returns false.
        // Validation failures therefore reach the caller as exceptions rather than as a false
        // result.
        boolean valid = doValidate(l, prev);

        if (valid) {
            // When the domain changed, each organisation group at this location is passed to
            // moveToLocationWithPossibleDeletion with its current location and this record's
            // number. This happens before the location itself is written.
            if (prev != null && l.getDomainId() != prev.getDomainId()) {
                OrganisationGroupServices ogs = new OrganisationGroupServices(dS);
                List<DbOrganisationGroup> gs = ogs.getAllOrgAtLocation(prev.getRecordNumber());

                for (DbOrganisationGroup g : gs) {
                    ogs.moveToLocationWithPossibleDeletion(g, g.getLocation(), l.getRecordNumber());
                }
            }

            l.setMarkedAsDeleted(false);     // If the record was created previously it will be marked as 'deleted' but as soon it's stored via this function it will be marked as active...
            dS.storeRecord(l);
        }

        return valid;
    }

    /**
     * Loads the stored state by record number itself, so a record with no stored version is
     * validated as new.
     */
    public boolean doValidate(DbLocation l) throws InvalidDomainException, DBException, ExceptionDomainFull {
        DbLocation ref = dS.locationGet(l.getRecordNumber());
        return doValidate(l, ref);
    }

    /**
     * Validate record
     *
     * @param locold The previous state of the domain object, may be null
     * @param locnew The SUGGESTED NEW state of the domain object, will NOT be MODIFIED but CAN be VALIDATED
     *
     * @return true if valid/possible change or false if invalid/not possible
     * @throws pico.services.VakaLocationServices.InvalidDomainException
     * @throws ExceptionDomainFull
     * @throws DBException
     */
    private boolean doValidate(DbLocation locnew, DbLocation locold) throws InvalidDomainException, ExceptionDomainFull, DBException {
        boolean valid = true;

        // A domain id of -1, a domain that cannot be found, or a DBException during the lookup all
        // end in InvalidDomainException. The DBException is logged first, and its detail is not
        // passed on.
        if (locnew.getDomainId() == -1) {
            throw new InvalidDomainException(I18NStrings.STR_DOMAIN_NOTVALID.toString());
        }

        Domain d;

        try {
            d = dS.domainGet(locnew.getDomainId());

            if (d == null) {
                throw new InvalidDomainException(I18NStrings.STR_DOMAIN_NOTVALID.toString());
            }
        } catch (DBException ex) {
            Logger.getLogger(VakaLocationServices.class.getName()).log(Level.SEVERE, null, ex);
            throw new InvalidDomainException(I18NStrings.STR_DOMAIN_NOTVALID.toString());
        }

        // For a new record or a changed domain, check the capacity of the new domain
        if (locold == null || locnew.getDomainId() != locold.getDomainId()) {
            valid = this.canMoveToDomain(locnew, d);
        }

        return valid;
    }

    /**
     * Returns true if destination domain is capable of containing all orgainisation groups in this location
     *
     * @param l Location
     * @param d Suggested new location domain
     * @return true if new location is possible to move to or false
     * @throws DBException
     * @throws ExceptionDomainFull Destination domain full
     */
    public boolean canMoveToDomain(DbLocation l, Domain d) throws DBException, ExceptionDomainFull {
        // Adds the organisation groups counted at this location to those counted in the target
        // domain and allows at most 1024 in total. For example, 24 here and 1000 in the domain
        // give 1024 and pass, while 25 and 1000 give 1025 and throw ExceptionDomainFull.
        OrganisationGroupServices ogs = new OrganisationGroupServices(dS);

        int nbrinlocation = ogs.numbersInLocation(l.getRecordNumber());
        int n = ogs.numbersInDomain(d.getRecordNumber());

        boolean move = nbrinlocation + n <= 1024;

        if (!move) {
            throw new ExceptionDomainFull(d);
        }

        return move;
    }

    /**
     * Returns false in a pico system context and throws PicoException 271 without delete
     * permission. Otherwise it returns true or throws VakaLocationInUseException naming the first
     * user found. It checks organisation groups, then doors, then information screens.
     */
    public boolean checkCanDelete(DbLocation l) throws DBException, PicoException, VakaLocationInUseException {
        boolean candelete = true;

        if (dS.getSystemContext().isPico()) {
            return false;
        }

        if (!userAllowedToDelete()) {
            throw new PicoException(271);
        }

        OrganisationGroupServices ogs = new OrganisationGroupServices(dS);
        List<DbOrganisationGroup> gs = ogs.getAll();

        for (DbOrganisationGroup g : gs) {
            if (l.getRecordNumber() == g.getLocation()) {
                throw new VakaLocationInUseException(String.format(I18NStrings.STR_ERR_DEL_LOCATION_INUSE_ORGGROUP.toString(), g.getName()));
            }
        }

        // Only doors listed for the location's own domain are examined.
        List<Door> ds = dS.doorRecordList(l.getDomainId());
        Optional<Door> firstdoor = ds.stream()
                .filter((d) -> d.getLocation() == l.getRecordNumber()).findFirst();

        if (firstdoor.isPresent()) {
            throw new VakaLocationInUseException(String.format(I18NStrings.STR_ERR_DEL_LOCATION_INUSE_DOOR.toString(), firstdoor.get().getName()));
        }

        InfoTermServices tss = new InfoTermServices(dS);
        List<DbInformationTerminal> ts = tss.getAll();
        Optional<DbInformationTerminal> t = ts.stream()
                .filter((e) -> (e.getLocationId() == l.getRecordNumber()))
                .findFirst();

        if (t.isPresent()) {
            // Screens are named by record number plus one, so terminal record 0 appears as screen
            // 1.
            throw new VakaLocationInUseException(String.format(I18NStrings.STR_ERR_DEL_LOCATION_INUSE_INFOTERM.toString(), (t.get().getRecordNumber() + 1)));
        }

        return candelete;
    }

    /**
     * Needs both clevel 35 or higher and role 1, unless the session is in installer mode, which is
     * enough on its own.
     */
    public boolean userAllowedToCreate() {
        return ((dS.getSession().getClevel() >= 35) && (dS.getSession().getUser().getRole() == 1)) || (dS.getSession().inInstallerMode());
    }

    /**
     * Same rule as domain editing, except that a pico system context always refuses.
     */
    public boolean userAllowedToDelete() {
        if (dS.getSystemContext().isPico()) {
            return false;
        }

        return userAllowedToEditDomain();
    }

    public boolean userAllowedToEditDomain() {
        return (dS.getSession().getUser().getRole() == 1) || (dS.getSession().inInstallerMode());
    }

    /**
     * Name editing is the only permission here that also admits role 2.
     */
    public boolean userAllowedToEditName() {
        int rolecontext = dS.getSession().getUser().getRole();

        return (rolecontext == 1 || rolecontext == 2) || (dS.getSession().inInstallerMode());
    }

    public boolean userAllowedToEditAddress1() {
        return (dS.getSession().getUser().getRole() == 1) || (dS.getSession().inInstallerMode());
    }

    public boolean userAllowedToEditAddress2() {
        return this.userAllowedToEditAddress1();
    }

    public boolean userAllowedToEditAddress3() {
        return this.userAllowedToEditAddress1();
    }

    /**
     * Throws NameNotUniqueException when DataServices reports the name taken for this record
     * number. Otherwise it returns true, including after a DBException that is only logged.
     */
    public boolean nameInUse(String name, int recnbr) throws NameNotUniqueException {
        try {
            if (dS.locationNameInUse(name, recnbr)) {
                throw new NameNotUniqueException(I18NStrings.STR_NAME_NOTUNIQUE.toString());
            }
        } catch (DBException ex) {
            Logger.getLogger(VakaLocationServices.class.getName()).log(Level.SEVERE, null, ex);
        }

        return true;
    }

    /**
     * Print record as a string
     *
     * @param l The record
     * @return String representation
     */
    public String print(DbLocation l) {
        // Produces one line such as recNum=3, name='Hall', domain='1', addr1='…', with every field
        // after the record number in single quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("recNum=").append(l.getRecordNumber())
                .append(", name='").append(l.getName()).append("'")
                .append(", domain='").append(l.getDomainId()).append("'")
                .append(", addr1='").append(l.getDescription1()).append("'")
                .append(", addr2='").append(l.getDescription2()).append("'")
                .append(", addr3='").append(l.getDescription3()).append("'");
        return sb.toString();
    }

}
