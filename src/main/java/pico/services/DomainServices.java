package pico.services;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import pico.comm.dap.NodeAddress;
import pico.db.ClusterController;
import pico.db.DBException;
import pico.db.DBInfoRecord;
import pico.db.Domain;
import pico.db.DomainInfo;
import pico.db.DoorInfo;
import pico.db.ReservationInfo;
import pico.services.hardware.HardwareConfiguration;
import pico.utils.PicoException;

/**
 * Domain operations on top of DataServices. Domain records are file type 3. Create and delete are
 * checked against the session user's role.
 */
public class DomainServices {

    private final DataServices dS;

    /**
     * Both access-denied exceptions carry error code 271.
     */
    public class DeleteDomainAccessDenied extends PicoException {

        public DeleteDomainAccessDenied() {
            super(271);
        }
    }

    public class CreateDomainAccessDenied extends PicoException {

        public CreateDomainAccessDenied() {
            super(271);
        }
    }

    private static final Logger LOG = Logger.getLogger(DomainServices.class.getName());

    public DomainServices(DataServices ds) {
        dS = ds;
    }

    /**
     * Returns null after logging any PicoException other than CreateDomainAccessDenied, including
     * 280 when no record was obtained. The new domain is not stored here.
     */
    public Domain create(int recnbr) throws DBException, CreateDomainAccessDenied {

        if (!userAllowedToCreate()) {
            throw new CreateDomainAccessDenied();
        }
        try {
            List<DomainInfo> ds = this.domainList();
            Domain newdomain = (Domain) dS.requestRecord((short) 3, recnbr);
            if (newdomain == null) {
                throw new PicoException(280);
            }
            newdomain.init();
            if (!ds.isEmpty()) {
                Domain d = this.get(ds.get(0).getRecordNumber());
                if (d != null) {
                    // With clevel 33 or above and factor100, the language comes from the domain of
                    // the HTTP controller's cluster controller. Otherwise it comes from the first
                    // listed domain.
                    if (dS.getSession().getClevel() >= 33 && dS.isFactor100()) {
                        int connpoint = dS.getSession().getSystemServices().getHttpControllerAddress();
                        ClusterController c = dS.clusterControllerGet(connpoint);
                        Domain domainmaster = dS.domainGet(c.getDomainId());
                        newdomain.setSystemLanguage(domainmaster.getSystemLanguage());
                    } else {
                        newdomain.setSystemLanguage(d.getSystemLanguage());
                    }
                }
            }

            return newdomain;
        } catch (PicoException ex) {

            if (LOG.isLoggable(Level.INFO)) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    public Domain get(int recnbr) throws DBException {
        return dS.domainGet(recnbr);
    }

    public DomainInfo getInfo(int recnbr) throws DBException {
        return dS.domainGetInfo(recnbr);
    }

    public DomainInfo getInfoWithId(int id) throws DBException {
        // Matches on the domain id, not the record number. Returns null when no domain matches.
        return domainList().stream().filter((d) -> (d.getId() == id)).findAny().orElse(null);
    }

    /**
     * Find the Domain with the clusterController id given in ccu, if no domain
     * has this ccu id as domainMaster null is returned.
     *
     * @param ccu the clusterController id for which we want the associated
     * domain.
     * @return The domain with ccu as domainMasterCcu or null if no such ccu
     * exists.
     * @throws DBException on database errors.
     */
    public Domain getWithClusterControllerId(int ccu) throws DBException {
        if (ccu < 0) {
            return null;
        }
        return dS.domainRecordList().stream()
                .filter((d) -> d.getDomainMaster() == ccu)
                .findAny().orElse(null);
    }

    /**
     * Returns a list of record reference to all Domain records defined in the
     * system.
     *
     * @return a list of all Domain records defined in this system.
     * @throws DBException on database errors.
     */
    public List<Domain> getAllDomains() throws DBException {
        return dS.domainRecordList();
    }

    public List<DomainInfo> domainList() throws DBException {
        return dS.domainList();
    }

    public enum DomainUse {

        NOT_USED,
        HAS_CLUSTERCONTROLLERS,
        HAS_DOORS,
        HAS_RESERVATIONS
    }

    /**
     * Checks run in order: cluster controllers, then doors, then reservations. The first match is
     * returned. With excludedomainmaster, a single cluster controller that is this domain's master
     * does not count.
     */
    public DomainUse inUse(int domain, boolean excludedomainmaster) throws DBException {
        List<ClusterController> cs = dS.clusterControllerRecordList(domain);
        if (!cs.isEmpty()) {
            if (!excludedomainmaster) {
                return DomainUse.HAS_CLUSTERCONTROLLERS;
            }
            if (cs.size() > 1) {
                return DomainUse.HAS_CLUSTERCONTROLLERS;
            }
            if (cs.get(0).getRecordNumber() != get(domain).getDomainMaster()) {
                return DomainUse.HAS_CLUSTERCONTROLLERS;
            }
        }
        List<DoorInfo> ds = dS.doorList(domain);
        if (!ds.isEmpty()) {
            return DomainUse.HAS_DOORS;
        }
        List<ReservationInfo> rs = dS.reservationList(domain);
        if (!rs.isEmpty()) {
            return DomainUse.HAS_RESERVATIONS;
        }

        return DomainUse.NOT_USED;
    }

    /**
     * A CCU address resolves through its cluster controller, giving -1 when none is found or on a
     * database error. Any other address carries the domain directly.
     */
    public int getId(NodeAddress a) {
        if (a.isCcuAddr()) {
            try {
                ClusterController c = dS.clusterControllerGetByNodeAddr(a.getCcuAddr());
                if (c == null) {
                    return -1;
                }
                return c.getDomainId();
            } catch (DBException ex) {
                Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, ex);
            }
            return -1;
        } else {
            return a.getDomainAddr();
        }
    }

    /**
     * Names are sorted in natural order. A database error gives an empty list.
     */
    public List<String> getAllNames() {
        List<String> result;
        try {
            result = domainList().stream().map(DBInfoRecord::getName).collect(Collectors.toList());
            result.sort(null);
        } catch (DBException ex) {

            result = new ArrayList<>();
            Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Provides the name of a domain by its id.
     *
     * @param domain the domain id
     * @return the domain name, or an empty string on database errors
     */
    public String getName(int domain) {
        String res;
        try {
            // An unknown id yields the name of DomainInfo.NullRecord.
            res = domainList().stream().filter((d) -> d.getId() == domain).findAny().orElse(DomainInfo.NullRecord).getName();
        } catch (DBException e) {
            Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, e);
            res = "";
        }
        return res;
    }

    public void store(Domain d) throws DBException {
        dS.storeRecord(d);
    }

    public void delete(int recnbr) throws DBException, DeleteDomainAccessDenied {

        if (!userAllowedToDelete()) {
            throw new DeleteDomainAccessDenied();
        }
        dS.deleteRecord((short) 3, recnbr);
    }

    public boolean userAllowedToCreate() {

        int rolecontext = dS.getSession().getUser().getRole();
        // Roles 1 and 2 may create domains. Only role 1 may delete them.
        return rolecontext == 1
                || rolecontext == 2;
    }

    public boolean userAllowedToDelete() {
        int rolecontext = dS.getSession().getUser().getRole();
        return rolecontext == 1;
    }

    public Domain getConnectionDomain() throws DBException {
        // Without factor100, domain 0 is always used.
        int domain = dS.isFactor100()
                ? dS.getConnectionClusterController().getDomainId() : 0;
        return this.get(domain);
    }

    /**
     * Creates a new or sets up an existing domain record.
     *
     * @param ds the data services to use
     * @param domain recnbr of the domain, -1 for new record
     * @param name the name of the domain
     * @param httpservicecontroller record number of the domain master
     * clusterController.
     * @param defaultlang the default system language
     * @param d0 a reference Domain from which some data can be reused
     * @return the modified or newly created domain.
     * @throws PicoException on database errors.
     */
    public static Domain setupDomain(DataServices ds, int domain, String name,
            int httpservicecontroller, int defaultlang, Domain d0
    ) throws PicoException {
        // A domain of -1, or a record number with no domain, creates a new record. The HTTP
        // service controller also becomes the domain master. The result is always stored.
        Domain d = null;
        DomainServices dss = new DomainServices(ds);
        if (domain > -1) {
            d = dss.get(domain);
        }
        if (d == null) {
            d = dss.create(domain);
            if (d == null) {
                throw new PicoException(280);
            }
        }
        d.setSystemLanguage(defaultlang);
        d.setName(name);
        d.setHttpServiceController(httpservicecontroller);
        d.setDomainMaster(httpservicecontroller);
        // Reassigned because the configured domain is the one returned.
        d = HardwareConfiguration.configureDefaultEventSystemFilter(d);
        if (d0 != null) {
            d.setTimezone(d0.getTimezone());
            d.setTimezoneId(d0.getTimezoneId());
        }
        dss.store(d);
        return d;
    }
}
