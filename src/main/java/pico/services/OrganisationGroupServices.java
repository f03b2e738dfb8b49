/*
 * Manages organisation group records on top of DataServices: lookups, listing by location or
 * domain, deletion, validation and moves between locations. A group's domain comes from its record
 * number by integer division by the per-domain limit, so each domain owns a block of record
 * numbers. Moving a group into another domain therefore means creating a new record in that
 * domain's block. A move copies the group's published data to the target record and stores it
 * locked, and a cross-domain move then repoints persons and reservations to the new number before
 * the old record is deleted. isValid checks anything only when isFactor100 is true, and reports
 * problems by throwing the nested exceptions or ExceptionDomainFull.
 */
package pico.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.db.DBException;
import pico.db.DbLocation;
import pico.db.DbLocationInfo;
import pico.db.DbOrganisationGroup;
import pico.db.DbPerson;
import pico.db.DbPersonInfo;
import pico.db.Domain;
import pico.db.DomainInfo;
import pico.db.OrganisationGroupInfo;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class OrganisationGroupServices 
{
    /**
     * Fixed at construction from the metrics. It is both the block size used to derive a domain
     * from a record number and the capacity checked before moving groups into a domain.
     */
    private final int MAX_ORGGROUPS_PER_DOMAIN;
    private final DataServices dataServices;
    
    /**
     * Message keys for this class. toString returns the localized text looked up by constant name,
     * and getNative returns the built-in English text. The second entry is a format that takes the
     * group name, then the domain name.
     */
    private enum I18NStrings implements TranslationEnum
    {
        STR_ERROR_NO_LOCATION_FOUND("Must have a location."),
        STR_ERROR_RECORD_ID_NOT_IN_DOMAIN("<html><i>%s</i> is not in domain <i>%s");
        
        private final String value;
        private I18NStrings(String value)
        {
            this.value = value;
        }
        
        @Override
        public String toString()
        {
            return Localizer.translate(this.name(), this);
        }
        
        @Override
        public String getNative()
        {
            return this.value;
        }
    }
    
        /**
         * Thrown by isValid when the group's new location cannot be loaded.
         */
        public class BadLocationException extends Exception
    {
        BadLocationException(String msg)
        {
            super(msg);
        }
    }
    
    /**
     * Thrown when a group's record number lies outside the block of numbers belonging to its
     * location's domain.
     */
    public class NotMatchingRecordIdANdDomainException extends Exception
    {
        NotMatchingRecordIdANdDomainException(String msg)
        {
            super(msg);
        }
    }
    
    public OrganisationGroupServices(DataServices ds)
    {
        dataServices = ds;
        MAX_ORGGROUPS_PER_DOMAIN = ds.getMetrics().MAX_ORGANISATIONSGROUPS_PER_DOMAIN;
    }
    
    /**
     * The domain is the record number's block index. With a limit of 100, record 250 gives 250 /
     * 100 = 2, and records 0 to 99 fall in domain 0.
     */
    public int calculatedDomain(DbOrganisationGroup g)
    {
        return g.getRecordNumber() / MAX_ORGGROUPS_PER_DOMAIN;
    }
    
    /**
     * Same derivation for the info view, so both record forms agree on a group's domain.
     */
    public int calculatedDomain(OrganisationGroupInfo g)
    {
        return g.getRecordNumber() / MAX_ORGGROUPS_PER_DOMAIN;
    }
    
    public DbOrganisationGroup create(int domain) throws DBException
    {
        return dataServices.organisationGroupCreate(domain);
    }
    
    public DbOrganisationGroup create() throws DBException
    {
        // Passes -1 as the domain; organisationGroupCreate decides what that means.
        return dataServices.organisationGroupCreate(-1);
    }
    
    public void delete(int recnbr) throws DBException
    {
        //Set any persons to undefined group
        List<DbPersonInfo> ps = dataServices.personList(true);
        // Persons are detached before the group record is removed, so none is left referencing a
        // deleted number. Each match is reloaded as a full DbPerson, set to group -1 and stored.
        // An empty lookup result is skipped.
        for(DbPersonInfo p : ps)
        {
            if(p.getOrganisationGroup() == recnbr)
            {
                List<DbPerson> pss = dataServices.personGet(p.getRecordNumber());
                if(!pss.isEmpty())
                {
                    pss.get(0).setOrganisationGroup(-1);
                    dataServices.storeRecord(pss.get(0));
                }
            }
        }
        
        //Delete
        dataServices.deleteRecord((short) 12, recnbr);
    }
    
    public DbOrganisationGroup get(int recnbr) throws DBException
    {
        return dataServices.organisatonGroupGet(recnbr);
    }

    public OrganisationGroupInfo getInfo(int recnbr) throws DBException
    {
        // A record number of -1 means no group and yields the shared NullRecord, so -1 never
        // reaches the data layer.
        return recnbr != -1 ? 
                dataServices.organisationGroupGetInfo(recnbr) 
                : OrganisationGroupInfo.NullRecord;
    }
    
    public boolean inUse(int recnbr) throws DBException
    {
        // Stops at the first person referencing recnbr. The person list is fetched with false
        // here, whereas delete fetches it with true.
        return dataServices.personList(false)
                .stream()
                .anyMatch((p) -> (p.getOrganisationGroup() == recnbr));
    }
    
    public int numbersInLocation(int location) throws DBException
    {
        return getAllOrgInfoAtLocation(location).size();
    }
   
    public List<OrganisationGroupInfo> getAllOrgInfoAtLocation(int location) throws DBException
    {
        List<OrganisationGroupInfo> rs = dataServices.organisationGroupList();
        // Filters the list returned by organisationGroupList in place, keeping only groups whose
        // location equals the argument.
        rs.removeIf((r) -> r.getLocation() != location);
        return rs;
    }
    
    public List<DbOrganisationGroup> getAllOrgAtLocation(int location) throws DBException
    {
        List<DbOrganisationGroup> result = new ArrayList<>();
        List<OrganisationGroupInfo> gs = getAllOrgInfoAtLocation(location);
        // Loads each full record separately, so this costs one get per group at the location.
        for(OrganisationGroupInfo g : gs)
        {
            result.add(get(g.getRecordNumber()));
        }
        return result;
    }
    
    public List<OrganisationGroupInfo> getAllInDomain(int domain) throws DBException
    {
        List<OrganisationGroupInfo> result = getAllInfo();
        // Keeps the groups whose getId divided by the per-domain limit equals the domain.
        // numbersInDomain uses this count for every capacity check.
        result.removeIf((g) -> g.getId() / MAX_ORGGROUPS_PER_DOMAIN != domain);
        return result;
    }

    public List<OrganisationGroupInfo> getAllInfo() throws DBException
    {
        return dataServices.organisationGroupList();
    }
    
    public List<DbOrganisationGroup> getAll() throws DBException
    {
        return dataServices.organisationGroupRecordList();
    }
    
    public boolean isValid(DbOrganisationGroup g) throws ExceptionDomainFull, BadLocationException, NotMatchingRecordIdANdDomainException
    {
        // Starts true, so a null group, or a system where isFactor100 is false, passes without any
        // check.
        boolean result = true; //innocent
        if(g != null && dataServices.isFactor100())
        {
            try
            {
                // Compares against the stored state of the same record number. For a group
                // numbered -1, getInfo returns NullRecord without a query.
                OrganisationGroupInfo refgroup = getInfo(g.getRecordNumber());
                if(refgroup != null)
                {
                    if(g.getLocation() != refgroup.getLocation())
                    {
                        //Location changed. Check to see if allowed to move.
                        VakaLocationServices vls = new VakaLocationServices(dataServices);
                        DbLocationInfo l = vls.getInfo(g.getLocation());
                        DbLocationInfo lref = vls.getInfo(refgroup.getLocation());
                        if(l == null) 
                            throw new BadLocationException(I18NStrings.STR_ERROR_NO_LOCATION_FOUND.toString());
                        // When both locations share a domain, only the record number still has to
                        // fit that domain. If the old location cannot be loaded, control falls to
                        // the capacity branch.
                        if(lref != null && l.getDomain() == lref.getDomain())
                        {
                            // A mismatch surfaces as NotMatchingRecordIdANdDomainException, so
                            // result stays true on this path.
                            hasValidRecordIdToDomain(g);
                        }
                        else
                        {
                            //If to the same domain, no problem. If to another domain, must check that domain can take one more.
                            int n = numbersInDomain(l.getDomain());
                            // There is room only while the target domain holds fewer groups than
                            // the limit. For example, with a limit of 100 and 100 groups already
                            // there, the move is refused.
                            result = n < MAX_ORGGROUPS_PER_DOMAIN;
                            if(!result)
                            {
                                DomainInfo d = dataServices.domainGetInfo(l.getDomain());
                                throw new ExceptionDomainFull(String.format(ExceptionDomainFull.I18NStrings.STR_ERROR_DOMAIN_IS_FULL.toString(), d.getName()));
                            }
                        }
                    }
                    else
                        hasValidRecordIdToDomain(g);
                }
                else
                    hasValidRecordIdToDomain(g);
            }
            catch (DBException ex)
            {
                // Database failures are logged, not rethrown, and make the group count as invalid.
                Logger.getLogger(DataServices.class.getName()).log(Level.SEVERE, null, ex);
                result = false;
            }
        }    
        return result;
    }
 
    public boolean hasValidRecordIdToDomain(DbOrganisationGroup g) throws NotMatchingRecordIdANdDomainException, DBException
    {
        int location = g.getLocation();
        // A group without a location, or whose location cannot be loaded, is treated as belonging
        // to domain 0.
        int domain = 0;
        if(location != -1)
        {
            DbLocation l = new VakaLocationServices(dataServices).get(location);
            if( l != null)
                domain = l.getDomainId();
        }
        
        // For example, with a limit of 100, a location in domain 3 and record 250,
        // calculatedDomain is 2 and this throws. Record 310 would pass.
        if(domain != calculatedDomain(g))
        {
            // The domain record is read only for the message text, and "-" stands in when it is
            // missing.
            Domain d = dataServices.domainGet(domain);
            throw new NotMatchingRecordIdANdDomainException(String.format(I18NStrings.STR_ERROR_RECORD_ID_NOT_IN_DOMAIN.toString(), g.getName(), d != null ? d.getName() : "-"));
        }
        
        
        
        // Only ever returns true; a failure is signalled by the exception.
        return true;
    }
    
    public int numbersInDomain(int domain) throws DBException
    {
        return getAllInDomain(domain).size();
    }
    
    /**
     * Never returns false: it either returns true or throws ExceptionDomainFull. Both arguments
     * must be non-null, because their domains are read directly.
     */
    private boolean canMoveToLocation(DbLocationInfo oldloc, DbLocationInfo newloc) throws DBException, ExceptionDomainFull
    {
        //Moving within the same domain is always possible; moving to another domain requires space in that domain.
        if (oldloc.getDomain() == newloc.getDomain())
            return true;
            
            int n = numbersInDomain(newloc.getDomain());
            boolean oktomove = n < MAX_ORGGROUPS_PER_DOMAIN;
            
            if(!oktomove)
            {
                Domain d = dataServices.domainGet(newloc.getDomain());
                throw new ExceptionDomainFull(d);
            }
        return oktomove;
    }
    
    /**
     * Batch check before moving several groups to location l. Returns false only for a null or
     * empty list or a null location, and throws when the target domain cannot take the incoming
     * groups.
     */
    public boolean canMoveToLocation(List<DbOrganisationGroup> gs, DbLocation l) throws DBException, ExceptionDomainFull
    {
        boolean result = false;
        if(gs != null && !gs.isEmpty() && l != null)
        {
            //First check domain of new location
            VakaLocationServices vls = new VakaLocationServices(dataServices);
            int noforgstomove = 0;
            int todomain = l.getDomainId();
            
            // Caches each source location's domain, so a location is loaded once however many
            // groups share it.
            HashMap<Integer, Integer> locationmap = new HashMap<>();
            for(DbOrganisationGroup g: gs)
            {
                int currloc = g.getLocation();
                // Groups without a location count as domain 0, matching hasValidRecordIdToDomain.
                // They add to the count only when the target domain is not 0.
                if( currloc != -1)
                {
                    int currdomain;
                    if(!locationmap.containsKey(currloc))
                    {
                        currdomain = vls.get(currloc).getDomainId();
                        locationmap.put(currloc, currdomain);
                    }
                    else
                        currdomain = locationmap.get(currloc);

                    if( currdomain != todomain)
                    {
                        //Must move to other domain.
                        ++noforgstomove;
                    }
                }
                else
                    if(todomain != 0)
                        ++noforgstomove;
            }
            
            //Check number of records in new domain should allow it...
            int n = numbersInDomain(todomain);
            // The domain may be filled exactly. With a limit of 100 and 98 groups present, moving
            // 2 gives 100 and passes, while moving 3 gives 101 and throws. Groups already in the
            // target domain are not counted again.
            if(noforgstomove + n > dataServices.getMetrics().MAX_ORGANISATIONSGROUPS_PER_DOMAIN)
            {
               Domain d = new DomainServices(dataServices).get(l.getDomainId());
               throw new ExceptionDomainFull(d);
            }
            
            result = true;
        }
        return result;
    }
            
 
    /**
     * Moves g from oldloc to newloc. Within one domain the stored record keeps its number; across
     * domains a new record is created in the target domain's block. In both cases g's published
     * data is copied over, and the record is locked, stored and returned.
     */
    private DbOrganisationGroup moveToLocation(DbOrganisationGroup g, int oldloc, int newloc) throws DBException, ExceptionDomainFull
    {
        DbOrganisationGroup result = null;
        VakaLocationServices vls = new VakaLocationServices(dataServices);
        DbLocationInfo l = vls.getInfo(newloc);
        DbLocationInfo l0 = vls.getInfo(oldloc);
        if(canMoveToLocation(l0, l))
        {
            int oldgrp = g.getRecordNumber();
            int olddomain = l0.getDomain();
            int newdomain = l.getDomain();

            boolean newrecord = false;
            if(olddomain == newdomain) //Move to new location in same domain
            {
                result = get(oldgrp);
            }
            else    //Move to new location in another domain
            {
                result = create(newdomain);
                newrecord = true;
            }
                int recnbr = result.getRecordNumber();
                g.copyPublishedTo(result);
                // The copy may carry g's record number, so the target's own number is put back
                // before the record is stored.
                result.setRecordNumber(recnbr);
                result.setLocation(newloc);
                result.setLocked(true);
                store(result);
                
                // Persons and reservations are repointed to the new number here, before any caller
                // deletes the old record. delete would otherwise reset those persons to group -1.
                if(newrecord)
                {
                    dataServices.personUpdateOrganisationGroup(g.getRecordNumber(), result.getRecordNumber());
                    dataServices.reservationChangeOrgGroup(oldgrp, recnbr);
                }
        }
        return result;
    }
    
    public void moveToLocationWithPossibleDeletion(DbOrganisationGroup g, int oldloc, int newloc) throws DBException, ExceptionDomainFull
    {
        DbOrganisationGroup g2 = this.moveToLocation(g, oldloc, newloc);
        // A different record number means the group changed domain. The old record is deleted and
        // g takes on the new record's published data, so the caller's object describes the moved
        // group.
        if(g2.getRecordNumber() != g.getRecordNumber())
        {
            //Domain changed. delete old record, copy content 
            delete(g.getRecordNumber());
            g2.copyPublishedTo(g);
            
        }
    }
    
    /**
     * Takes the stored record's location as the old one and g's current location as the new one.
     * Database errors and full domains are only logged, so callers get no signal of failure.
     */
    public void updateRecordIdToMatchLocation(DbOrganisationGroup g)
    {
        //Check that the new location is in the same domain, or enough space in domain on the fly.
        try
        {
            OrganisationGroupInfo refgroup = getInfo(g.getRecordNumber());
            DbOrganisationGroup g2 = moveToLocation(g, refgroup.getLocation(), g.getLocation());
            if(g2.getRecordNumber() != g.getRecordNumber())
            {
                //Domain changed. delete old record, copy content 
                delete(g.getRecordNumber());
                g2.copyPublishedTo(g);
            }
        }
        catch (DBException | ExceptionDomainFull ex)
        {
            Logger.getLogger(OrganisationGroupServices.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public DbOrganisationGroup moveToDomain(DbOrganisationGroup g, int domain) throws ExceptionDomainFull, DBException
    {
        // Already inside the target domain's block, so g is returned unchanged and nothing is
        // stored.
        if(g.getRecordNumber() / MAX_ORGGROUPS_PER_DOMAIN == domain)
            return g;
        
        DbOrganisationGroup result = null;
        try
        {
            result = create(domain);
        }
        catch(DBException e)
        {
            // a failed create is reported as a full domain below
        }
        // A DBException from create and a null result are both reported as a full target domain.
        if(result == null)
        {
            throw new ExceptionDomainFull(dataServices.domainGet(domain));
        }
        else
        {
            int recnbr = result.getRecordNumber();
            int oldrecnbr = g.getRecordNumber();
            g.copyPublishedTo(result);
            result.setRecordNumber(recnbr);
            result.setLocked(true);
            store(result);
            // Repointing runs before delete(oldrecnbr), because delete resets every person still
            // on the old number to group -1.
            if(oldrecnbr != recnbr) //If this was a new group, the numbers will not be equal.
            {
                dataServices.personUpdateOrganisationGroup(oldrecnbr, recnbr);
                dataServices.reservationChangeOrgGroup(oldrecnbr, recnbr);
                delete(oldrecnbr);
            }
        }
        return result; 
    }
    
    public void store(DbOrganisationGroup g) throws DBException
    {
        dataServices.storeRecord(g);
    }
}
