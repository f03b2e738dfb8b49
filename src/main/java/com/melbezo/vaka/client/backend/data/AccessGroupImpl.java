/*
 * Holds one access group, built either with defaults or from a database group record. The record's
 * three per-door bitmaps are unpacked into a list of time-control access entries, with one entry
 * per door. Privilege and mode setters reject null. Setting the group code requires a session
 * check and a four-digit format check. Setting the time schedule looks the schedule up through the
 * session's data services before accepting it.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.AccessEntry;
import com.melbezo.vaka.client.api.data.AccessGroup;
import com.melbezo.vaka.client.api.data.TimeControlAccessEntry;
import com.melbezo.vaka.client.backend.services.AccessControllerServiceImpl;

import java.util.ArrayList;
import java.util.List;

import pico.db.DBException;
import pico.db.DBMetrics;
import pico.db.DbAccessGroup;
import pico.services.Session;
import pico.utils.BitHelper;

/**
 *
 * Concrete class representing a {@code AccessGroup}.
 *
 */
public class AccessGroupImpl extends AccessEntryImpl implements AccessGroup, AccessEntry {



    // Backend
    private AccessControllerServiceImpl accessController;
    /**
     * Always non-null after construction, because both constructors set it and its setter rejects
     * null; the same holds for the other privilege and mode fields.
     */
    private AlarmPrivilege alarmPrivilege;
    private CaretakerPrivilege caretakerPrivilege;
    private DoorOpenerMode doorOpenerMode;
    private EnhancedDoorOpening enhancedDoorOpening;
    /**
     * Either empty, meaning no code, or a decimal string; codes set through setGroupCode are
     * exactly four digits.
     */
    private String groupCode;
    private SpokenMessages spokenMessages;
    /**
     * Holds at most one entry per door id; addDoorAccess enforces this, and the lookup and reset
     * methods depend on it.
     */
    private final ArrayList<TimeControlAccessEntry> timeControlAccessEntries;
    private int timeSchedule;



    /**
     * Starts with every privilege and mode at its disabled or none value, no door access, an empty
     * group code and a time schedule of 0.
     */
    public AccessGroupImpl( Session session ) {
        super( EntryType.ACCESS_GROUP, 32, session );
        alarmPrivilege = AlarmPrivilege.NONE;
        caretakerPrivilege = CaretakerPrivilege.NONE;
        doorOpenerMode = DoorOpenerMode.DISABLED;
        enhancedDoorOpening = EnhancedDoorOpening.DISABLED;
        spokenMessages = SpokenMessages.DISABLED;
        timeControlAccessEntries = new ArrayList<>();
        groupCode = "";
    }



    public AccessGroupImpl( DbAccessGroup accessGroupBackend, Session session ) {
        super( EntryType.ACCESS_GROUP, 32, session );

        // Each enum is rebuilt from the raw stored value by its own create factory.
        alarmPrivilege = AlarmPrivilege.create( accessGroupBackend.getAlarmRights());
        caretakerPrivilege = CaretakerPrivilege.create( accessGroupBackend.getCareTaker());
        doorOpenerMode = DoorOpenerMode.create( accessGroupBackend.getActivatesDoorOpener());
        enhancedDoorOpening = EnhancedDoorOpening.create( accessGroupBackend.getEnhancedOpening());
        spokenMessages = SpokenMessages.create( accessGroupBackend.getSpokenMessages());


        // A stored group code of 65535 becomes the empty string; any other value becomes its
        // decimal text, so 1234 gives "1234".
        if( accessGroupBackend.getGroupCode() == 65535 )
            groupCode = "";
        else
            groupCode = "" + accessGroupBackend.getGroupCode();
        super.setName( accessGroupBackend.getName());
        super.setId( accessGroupBackend.getRecordNumber());

        timeControlAccessEntries = new ArrayList<>();
        byte[] group1Bitmap = accessGroupBackend.getTimeZone0Bitmap();
        byte[] group2Bitmap = accessGroupBackend.getTimeZone1Bitmap();
        byte[] otherBitmap = accessGroupBackend.getOtherTimeBitmap();
        // The loop bound comes from the system context of the record, so the number of doors
        // scanned depends on that context.
        for(int i = 0; i < DBMetrics.getByContext( accessGroupBackend.getSystemContext()).MAX_DOORS_PER_SYSTEM; i++) {
            boolean enabledGroup1 = BitHelper.getBitInBitMask( group1Bitmap, i );
            boolean enabledGroup2 = BitHelper.getBitInBitMask( group2Bitmap, i );
            boolean enabledOtherTime = BitHelper.getBitInBitMask( otherBitmap, i );

            // An entry is made only when at least one of the three bits is set. For example, if
            // bit 3 is set only in the other-time bitmap, door 3 gets an entry with (false, false,
            // true). Entries are added in ascending door order.
            if( enabledGroup1 || enabledGroup2 || enabledOtherTime ) {
                TimeControlAccessEntry entry = new TimeControlAccessEntryImpl( i, enabledGroup1, enabledGroup2, enabledOtherTime );
                timeControlAccessEntries.add( entry );
            }
        }
        timeSchedule = accessGroupBackend.getTimeSchedule();
    }



    @Override
    public void addDoorAccess( TimeControlAccessEntry accessEntry ) {

        // A linear scan on door id keeps the list free of duplicates; a second entry for the same
        // door throws instead of replacing the first.
        for( TimeControlAccessEntry entry : timeControlAccessEntries ) {
            if( entry.getId() == accessEntry.getId())
                throw new IllegalArgumentException( "A TimeControlAccessEntry already exists for door " + accessEntry.getId());
        }

        timeControlAccessEntries.add( accessEntry );

    }



    @Override
    public boolean equals( Object o ) {
        if( !(o instanceof AccessGroupImpl))
            return false;

        AccessGroupImpl ref = (AccessGroupImpl) o;
        if( getId() != ref.getId())
            return false;

        // Unlike the base class, equality here compares the name and every setting, but not
        // through the entry type.
        if( !getName().equals( ref.getName()))
            return false;

        if( alarmPrivilege != ref.alarmPrivilege)
            return false;

        if( caretakerPrivilege != ref.caretakerPrivilege)
            return false;

        if( doorOpenerMode != ref.doorOpenerMode)
            return false;

        if( enhancedDoorOpening != ref.enhancedDoorOpening)
            return false;

        if( spokenMessages != ref.spokenMessages)
            return false;

        if( timeSchedule != ref.timeSchedule)
            return false;

        if( !groupCode.equals( ref.groupCode))
            return false;

        // ArrayList equality depends on order, so two groups with the same door entries added in a
        // different order are not equal.
        if( !timeControlAccessEntries.equals( ref.timeControlAccessEntries))
            return false;

        return true;
    }



    @Override
    public int hashCode() {
        // The hash uses only fields that equals also compares, so equal groups always get equal
        // hashes; id and name are left out of the hash.
        int hash = 7;
        hash = 79 * hash + (this.alarmPrivilege != null ? this.alarmPrivilege.hashCode() : 0);
        hash = 79 * hash + (this.caretakerPrivilege != null ? this.caretakerPrivilege.hashCode() : 0);
        hash = 79 * hash + (this.doorOpenerMode != null ? this.doorOpenerMode.hashCode() : 0);
        hash = 79 * hash + (this.enhancedDoorOpening != null ? this.enhancedDoorOpening.hashCode() : 0);
        hash = 79 * hash + (this.groupCode != null ? this.groupCode.hashCode() : 0);
        hash = 79 * hash + (this.spokenMessages != null ? this.spokenMessages.hashCode() : 0);
        hash = 79 * hash + (this.timeControlAccessEntries != null ? this.timeControlAccessEntries.hashCode() : 0);
        hash = 79 * hash + this.timeSchedule;
        return hash;
    }



    @Override
    public AlarmPrivilege getAlarmPrivilege() {
        return alarmPrivilege;
    }



    @Override
    public CaretakerPrivilege getCaretakerPrivilege() {
        return caretakerPrivilege;
    }



    @Override
    public List<TimeControlAccessEntry> getDoorAccess() {
        // ArrayList.clone makes a shallow copy. Callers can add to or remove from the returned
        // list without changing the group, but the entry objects inside it are shared.
        return (List) timeControlAccessEntries.clone();
    }



    @Override
    public TimeControlAccessEntry getDoorAccess( int doorId ) {
        // Returns the entry whose id matches the door id, or null if that door has no access
        // entry.
        for( TimeControlAccessEntry tCAE : timeControlAccessEntries )
            if( tCAE.getId() == doorId)
                return tCAE;
        return null;
    }



    @Override
    public DoorOpenerMode getDoorOpenerMode() {
        return doorOpenerMode;
    }



    @Override
    public EnhancedDoorOpening getEnhancedDoorOpeningMode() {
        return enhancedDoorOpening;
    }



    @Override
    public String getGroupCode() {
        return groupCode;
    }



    @Override
    public SpokenMessages getSpokenMessagesMode() {
        return spokenMessages;
    }



    @Override
    public int getTimeSchedule() {
        return timeSchedule;
    }



    private boolean isLegalGroupCode( String code ) {
        // String.matches must match the whole string, so "0042" passes, while "42", "12345" and
        // "12a4" fail.
        return code.matches( "\\d\\d\\d\\d" );
    }



    @Override
    public void resetDoorAccess() {
        this.timeControlAccessEntries.clear();
    }



    @Override
    public boolean resetDoorAccess( int doorId ) {
        // The entry is removed while the list is being iterated, and the method returns at once.
        // Because the loop never continues after a removal, no ConcurrentModificationException is
        // thrown.
        for( TimeControlAccessEntry tCAE : timeControlAccessEntries )
            if( tCAE.getId() == doorId) {
                timeControlAccessEntries.remove( tCAE );
                return true;
            }
        return false;
    }



    @Override
    public void setAlarmPrivilege( AlarmPrivilege privilege ) {
        if( privilege == null )
            throw new NullPointerException( "Parameter must not be null.");
        alarmPrivilege = privilege;
    }



    @Override
    public void setCaretakerPrivilege( CaretakerPrivilege privilege ) {
        if( privilege == null )
            throw new NullPointerException( "Parameter must not be null.");
        caretakerPrivilege = privilege;
    }



    @Override
    public void setDoorOpenerMode( DoorOpenerMode mode ) {
        if( mode == null )
            throw new NullPointerException( "Parameter must not be null.");
        doorOpenerMode = mode;
    }



    @Override
    public void setEnhancedDoorOpeningMode( EnhancedDoorOpening mode ) {
        if( mode == null )
            throw new NullPointerException( "Parameter must not be null.");
        enhancedDoorOpening = mode;
    }



    @Override
    public void setGroupCode( String code ) throws DBException {

        // The system security-token settings are checked first, so while personal codes are
        // enabled every call fails, even one with a valid code.
        if( this.getSession().getSystemServices().getSecurityTokenSettings().isPersonalCodeEnabled())
            throw new UnsupportedOperationException( "Cannot set group code when personal codes are enabled in system.");

        // A null code and a badly formatted code both produce IllegalArgumentException, and the
        // current code is left unchanged.
        if( code != null && isLegalGroupCode( code ))
            groupCode = code;
        else
            throw new IllegalArgumentException( "Parameter code not a legal group code.");
    }



    @Override
    public void setSpokenMessagesMode( SpokenMessages mode ) {
        if( mode == null )
            throw new NullPointerException( "Parameter must not be null.");
        spokenMessages = mode;
    }



    @Override
    public void setTimeSchedule( int timeScheduleId ) {
        try {
            // A null result from the schedule lookup means no such schedule exists; in that case
            // the field keeps its old value.
            if( null == getSession().getDataServices().timeScheduleGetInfo( timeScheduleId ))
                throw new IllegalArgumentException( "Cannot set a TimeSchedule that does not exist.");
            timeSchedule = timeScheduleId;
        } catch( DBException e ) {
            e.printStackTrace();
            // A DBException is turned into an unchecked RuntimeException that carries both the
            // message and the description of its error code, so callers never see a checked
            // exception.
            throw new RuntimeException( "Database Exception: " + e.getMessage() + ", " + e.getErrorDescription( e.getErrorCode()));
        }
    }
}
