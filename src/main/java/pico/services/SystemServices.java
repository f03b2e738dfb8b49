/*
 * Keeps a local copy of the ACS controller's clock and reads and writes system-wide settings held
 * in a cached domain record and system configuration record. initRemote must run first: it
 * registers a data listener, loads or creates both records, copies their time-check and NTP
 * settings into the shared systemTimeSettings, runs one time sync, and starts a timer. On that
 * timer, a one-second tick advances the local time and a sync task replaces it with the
 * controller's time every four minutes. Most getters and setters pick the system configuration
 * when clevel is 33 or more and the domain otherwise, each under that record's own lock.
 * shutdownRemote (also called by close) stops the timer and removes the listener.
 */
package pico.services;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.MessageQueue;
import pico.comm.MessageQueueException;
import pico.comm.dap.messages.RequestSystemTimeMessage;
import pico.comm.dap.messages.SetSystemTimeMessage;
import pico.comm.dap.messages.SetTimezoneMessage;
import pico.comm.dap.messages.SystemTimeMessage;
import pico.data.ValidationException;
import pico.data.ValidationHelper;
import pico.db.DBException;
import pico.db.DBRecord;
import pico.db.Domain;
import pico.db.DomainInfo;
import pico.db.Door;
import pico.db.Registration;
import pico.db.SystemConfig;
import pico.io.DateTypeConverter;
import pico.types.ClientSystemSettings;
import pico.types.DateTime;
import pico.types.EventSystemFilter;
import pico.types.SecurityTokenSettings;
import pico.types.SystemTimeSettings;
import pico.utils.PicoException;
import pico.utils.StringHelper;
import pico.validators.SecurityTokenSettingsValidator;

/**
 * Until initRemote succeeds, domain, sysCfg, sTimer and dataListener are null, and most public
 * methods dereference domain or sysCfg directly.
 */
public final class SystemServices extends SessionContextedService {

    /**
     * Shared mutable time state that also serves as its own monitor: the tick task, the sync task
     * and updateACSTime write it, and readers either return one value or clone it under the same
     * lock.
     */
    private final SystemTimeSettings systemTimeSettings
            = new SystemTimeSettings();
    private static final Logger LOG
            = Logger.getLogger(SystemServices.class.getName());
    /**
     * Registered with DataServices in initRemote and removed in shutdownRemote, so the cached
     * records follow changes stored elsewhere.
     */
    private InternalDataListener dataListener;
    /**
     * One Timer thread runs both the tick and the sync task; scheduleSystemTimeTasks replaces it,
     * and shutdownRemote cancels it and sets it to null.
     */
    private Timer sTimer;
    /**
     * Period in milliseconds of the tick task, so tickTime is called about once a second between
     * syncs.
     */
    private static final long FREQUENCY_SYSTEMTIME_TICK = 1000L;
    /**
     * Period in milliseconds of the sync task: 240000 ms is four minutes between requests to the
     * controller.
     */
    private static final long FREQUENCY_SYSTEMTIME_SYNC = 240000L;
    /**
     * Guards the domain reference and the record it points to; the data listener swaps the
     * reference under this lock.
     */
    private final Object domainSettingsLock = new Object();
    private Domain domain;
    /**
     * Guards sysCfg the same way domainSettingsLock guards domain.
     */
    private final Object sysCfgLock = new Object();
    private SystemConfig sysCfg;

    /**
     * Runs at a fixed one-second rate and only calls tickTime under the systemTimeSettings lock,
     * so readers never see a half-applied tick.
     */
    private class ACSSystemTimeTickTask extends TimerTask {

        @Override
        public void run() {

            synchronized (systemTimeSettings) {

                systemTimeSettings.tickTime();
            }
        }
    }

    /**
     * Requests the controller's time, blocks for the reply, and overwrites the local copy with it.
     * If alerts are enabled, it then compares that time with this machine's clock to set the
     * out-of-sync flag. initRemote calls run directly as well as through the timer.
     */
    private class ACSSystemTimeSyncTask extends TimerTask {

        @Override
        public void run() {

            // Each run creates its own queue and the finally block removes it again, whether the
            // request succeeds, fails or is interrupted.
            MessageQueue mq = getSession().getConnection()
                    .createMessageQueue(this.getClass().getName());
            try {

                SystemTimeMessage resp
                        = (SystemTimeMessage) mq.postAndWaitForMessage(
                                new RequestSystemTimeMessage());

                // All three values from one reply are written under a single lock, so a reader
                // never combines a time from one reply with offsets from another.
                synchronized (systemTimeSettings) {
                    systemTimeSettings.setDaylightSavingTimeOffset(
                            resp.daylightSavingTimeOffset);
                    systemTimeSettings.setTime(resp.systemTime);
                    systemTimeSettings.setTimezoneOffset(resp.timezoneOffset);

                    if (LOG.isLoggable(Level.INFO)) {
                        LOG.log(Level.INFO,
                                String.format("acs time: "
                                        + "time = %s UTC, time (sec) = %d, "
                                        + "tz = %d, dst = %d, tzid = %d",
                                        DateTypeConverter.systemTimeToDateTime(
                                                systemTimeSettings.getTime()).
                                        toString(),
                                        systemTimeSettings.getTime(),
                                        systemTimeSettings.getTimezoneOffset(),
                                        systemTimeSettings.
                                        getDaylightSavingTimeOffset(),
                                        systemTimeSettings.getTimezoneId()));
                    }

                    // Cleared before the check, so the flag is true only when this run measured
                    // drift beyond the limit; with alerts disabled it stays false.
                    systemTimeSettings.setTimeIsOutOfSync(false);
                    if (systemTimeSettings.getAlertIfOutOfSync()) {
                        long pctime;
                        // Timezone id 0 takes this machine's time from DateTime, any other id from
                        // java.util.Date; both are reduced to whole seconds.
                        if (systemTimeSettings.getTimezoneId() == 0) {
                            pctime = new DateTime().asMilliSeconds() / 1000L;
                        } else {
                            pctime = new Date().getTime() / 1000L;
                        }
                        // The controller time goes through the same DateTime conversion and
                        // division by 1000, so both sides are compared in whole seconds.
                        long acstime
                                = DateTypeConverter.systemTimeToDateTime(
                                        systemTimeSettings.getTime()
                                ).asMilliSeconds() / 1000L;

                        if (LOG.isLoggable(Level.INFO)) {
                            LOG.log(Level.INFO, String.format(
                                    "localtime = %s UTC, "
                                    + "localtime (sec) = %d, "
                                    + "acstime = %s UTC, acstime (sec) = %d",
                                    new DateTime(pctime * 1000L).
                                    toString(),
                                    DateTypeConverter.
                                    DateTimeToSystemTime(new DateTime(pctime * 1000L)),
                                    new DateTime(acstime * 1000L).
                                    toString(),
                                    DateTypeConverter.
                                    DateTimeToSystemTime(new DateTime(acstime * 1000L))));
                        }

                        // The second difference is divided by 60 before abs, so the drift is
                        // truncated to whole minutes. A drift of 659 s gives 10 minutes, which is
                        // not above a limit of 10; 660 s gives 11 and sets the flag. A drift of
                        // -659 s also gives 10.
                        if (Math.abs((pctime - acstime) / 60L)
                                > systemTimeSettings.getMaxTimeDifference()) {
                            systemTimeSettings.setTimeIsOutOfSync(true);
                        }
                    }
                }

                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO,
                            "time synchronization completed (acs -> client).");
                }

            } catch (MessageQueueException ex) {
                // When the request fails, the local copy keeps its previous values and the task
                // stays scheduled for its next period.
                Logger.getLogger(
                        ACSSystemTimeSyncTask.class.getName()).
                        log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                // cancel stops only this sync task on its timer, so the tick task keeps advancing
                // the last synced time.
                cancel();
                if (LOG.isLoggable(Level.INFO)) {
                    LOG.log(Level.INFO, String.format("%s interrupted",
                            getClass().getName()));
                }
            } finally {
                // Cleanup errors are caught and logged here because an exception thrown out of a
                // TimerTask's run ends the Timer thread, which would stop both tasks.
                try {
                    getSession().getConnection()
                            .removeMessageQueue(mq);
                } catch (Exception ex) {

                    Logger.getLogger(ACSSystemTimeSyncTask.class.
                            getName()).
                            log(Level.SEVERE,
                                    "Error: getSession().getConnection()."
                                    + "removeMessageQueue(mq)", ex);
                }
            }
        }
    }

    /**
     * Receives record-modified callbacks from DataServices and replaces the cached domain or
     * system configuration with the new record object.
     */
    private class InternalDataListener extends DataServices.DataListener {

        public InternalDataListener() {
            super(1048584, 4);
        }

        /**
         * The domain is replaced only when its record number matches the cached one, so other
         * domains are ignored. While domain is null nothing is replaced, so this listener never
         * fills an empty domain cache. Any SystemConfig of type 16 replaces sysCfg, even while
         * sysCfg is null.
         */
        @Override
        public void onRecordModified(short filetype, DBRecord r) {

            // file type 3 holds domains, 16 the system configuration
            if (filetype == 3
                    && (r instanceof Domain)
                    && domain != null
                    && (r.getRecordNumber() == domain.getRecordNumber())) {
                // Only the reference is swapped, under the lock, so readers holding the lock see
                // either the old record or the new one, never a mix.
                synchronized (domainSettingsLock) {
                    domain = (Domain) r;

                }
            } else if (filetype == 16
                    && (r instanceof SystemConfig)) {
                synchronized (sysCfgLock) {
                    sysCfg = (SystemConfig) r;

                }
            }
        }
    }

    /**
     * Only stores the session; records and timers are set up later by initRemote.
     */
    public SystemServices(Session s) {

        super(s);

    }

    /**
     * Stops the timer and detaches the listener before the parent's close runs.
     */
    @Override
    public void close() {

        shutdownRemote();

        super.close();
    }

    /**
     * Timer.cancel discards all tasks of the old timer, so the tick and sync tasks are never
     * scheduled twice. Each call starts a new timer thread; Timer(String) creates a non-daemon
     * thread, so it keeps running until shutdownRemote cancels it.
     */
    private void scheduleSystemTimeTasks(boolean immediatetimesync) {
        if (sTimer != null) {
            sTimer.cancel();
            sTimer.purge();
        }

        sTimer = new Timer("Timer-ACSSystemTime");
        sTimer.scheduleAtFixedRate(new ACSSystemTimeTickTask(),
                new Date(), FREQUENCY_SYSTEMTIME_TICK);

        // With immediatetimesync the first sync runs after 2000 ms instead of a full period; for
        // example, after a time change the controller's value is read back after 2 s, and then
        // every 240 s.
        long timesyncdelay = immediatetimesync ? 2000L : FREQUENCY_SYSTEMTIME_SYNC;

        sTimer.scheduleAtFixedRate(new ACSSystemTimeSyncTask(),
                timesyncdelay, FREQUENCY_SYSTEMTIME_SYNC);

    }

    /**
     * Only users for whom inRoleOf(1, 2) is true may call this; others get PicoException 271. The
     * cached domain is reset and stored first, all under domainSettingsLock, so the listener
     * cannot swap it mid-update.
     */
    public void resetIrCodes() throws PicoException {
        if (!getSession().getUser()
                .inRoleOf(1, 2)) {
            throw new PicoException(271);
        }

        DataServices ds = getSession().getDataServices();

        synchronized (domainSettingsLock) {

            domain.resetIrCodes();
            ds.storeRecord(domain);
            domain.store();

            if (isFactor100()) {
                // For factor100 every other domain in the list, except the one with id 0, is
                // loaded, reset and stored; these are fresh records from DataServices, not the
                // cached one.
                for (DomainInfo di : ds.domainList()) {
                    if (di.getId() != 0) {
                        Domain d = ds.domainGet(di.getId());
                        d.resetIrCodes();
                        ds.storeRecord(d);
                    }
                }
            }
        }
    }

    /**
     * Returns the raw controller time count, which the tick task advances between syncs.
     */
    public long getACSCurrentTimeStamp() {
        synchronized (systemTimeSettings) {
            return systemTimeSettings.getTime();
        }
    }

    /**
     * The timezone and DST offsets are added in the same unit as the time count before scaling to
     * milliseconds. For example, time 100, timezone 3600 and DST 3600 give (100 + 3600 + 3600) *
     * 1000 = 7,300,000 ms.
     */
    public long getACSLocalTimeInMilliSeconds() {
        synchronized (systemTimeSettings) {
            return (systemTimeSettings.getTime()
                    + systemTimeSettings.getTimezoneOffset()
                    + systemTimeSettings.getDaylightSavingTimeOffset())
                    * 1000L;
        }

    }

    /**
     * Not synchronized itself; the lock is taken inside getACSLocalTimeInMilliSeconds, and the
     * constant moves the result onto DateTime's scale.
     */
    public DateTime getACSLocalTime() {
        // ACS times count from 2000-01-01 UTC
        return new DateTime(getACSLocalTimeInMilliSeconds()
                + 946684800000L);
    }

    /**
     * Uses the same epoch shift as getACSLocalTime but adds no timezone or DST offset.
     */
    public DateTime getACSSystemTime() {
        synchronized (systemTimeSettings) {

            return new DateTime(systemTimeSettings.getTime() * 1000L
                    + 946684800000L);
        }
    }

    /**
     * Reads from the cached domain only, whatever the clevel.
     */
    public int getTimezone() {
        synchronized (domainSettingsLock) {
            return domain.getTimezone();
        }

    }

    /**
     * Fills a new settings object from the domain, then overlays values from sysCfg. Factor100 or
     * clevel 33 and above overlays names, free fields and mail settings; clevel 33 and above also
     * overlays security, logoff, entryphone and lockdown values. Below clevel 33, the entryphone
     * fields keep the new object's defaults. System language and SMTP server name always come from
     * the domain.
     */
    public ClientSystemSettings getClientSystemSettings() {

        ClientSystemSettings cs = new ClientSystemSettings();
        synchronized (domainSettingsLock) {
            cs.setSystemLanguageId(domain.getSystemLanguage());
            cs.setSystemName(domain.getName());
            cs.setSystemSecurityLevel(domain.getSystemSecurityLevel());
            cs.setActivateDemoMode(domain.getActivateDemoMode());
            cs.setActivateTelnetServer(domain.getActivateTelnetServer());
            cs.setSmtpServer(domain.getSmtpServer());
            cs.setSmtpServerPort(domain.getSmtpServerPort());

            cs.setFreeField1Name(domain.getFreeField1Name());
            cs.setFreeField1Type(domain.getFreeField1Type());
            cs.setFreeField2Name(domain.getFreeField2Name());
            cs.setFreeField2Type(domain.getFreeField2Type());
            cs.setFreeNumberFieldName(domain.getFreeNumberFieldName());
            cs.setFreeNumberFieldType(domain.getFreeNumberFieldType());

            cs.setLastBackupTime(domain.getLastBackupTime());

            cs.setRegistrationSent(domain.getRegistrationSent());

            cs.setOrganisationGroupNaming(domain.getOrganisationGroupNaming());

            cs.setAutoLogoffEnabled(domain.getAutoLogoffEnabled());
            cs.setAutoLogoffDisabledEvent(domain.getAutoLogoffDisabledEvent());
            cs.setReservationEnabled(domain.getReservationEnabled());

            cs.setEmailActivated(domain.getEmailActivated());
            cs.setSmtpSecurity(domain.getSmtpSecurity());
            cs.setSmtpAuthentication(domain.getSmtpAuthentication());
            cs.setSmtpFrom(domain.getSmtpFrom());
            cs.setSmtpUser(domain.getSmtpUser());
            cs.setSmtpPwd(domain.getSmtpPwd());
            cs.setSmtpServerPath(domain.getSmtpServerPath());
        }

        // The clevel is read once, outside the lock, and used for both overlay tests.
        int clevel = getSession().getSystemContext().getClevel();
        synchronized (sysCfgLock) {

            if (getSession().getSystemContext().isFactor100()
                    || clevel >= 33) {
                cs.setSystemName(sysCfg.getName());
                cs.setFreeField1Name(sysCfg.getFreeField1Name());
                cs.setFreeField1Type(sysCfg.getFreeField1Type());
                cs.setFreeField2Name(sysCfg.getFreeField2Name());
                cs.setFreeField2Type(sysCfg.getFreeField2Type());
                cs.setFreeNumberFieldName(sysCfg.getFreeNumberFieldName());
                cs.setFreeNumberFieldType(sysCfg.getFreeNumberFieldType());
                cs.
                        setOrganisationGroupNaming(
                                sysCfg.getOrganisationGroupNaming());
                cs.
                        setExtendedFreeFieldName(
                                sysCfg.getExtendedFreeFieldName());
                cs.
                        setExtendedFreeFieldType(
                                sysCfg.getExtendedFreeFieldType());

                cs.setEmailActivated(sysCfg.getEmailActivated());
                cs.setSmtpServerPort(sysCfg.getSmtpServerPort());
                cs.setSmtpSecurity(sysCfg.getSmtpSecurity());
                cs.setSmtpAuthentication(sysCfg.getSmtpAuthentication());
                cs.setSmtpFrom(sysCfg.getSmtpFrom());
                cs.setSmtpUser(sysCfg.getSmtpUser());
                cs.setSmtpPwd(sysCfg.getSmtpPwd());
                cs.setSmtpServerPath(sysCfg.getSmtpServerPath());
                cs.setShowLocation(sysCfg.getShowLocation());
                cs.setShowApartment(sysCfg.getShowApartment());
                cs.setShowOrgGrp(sysCfg.getShowOrgGrp());
            }
            if (clevel >= 33) {
                cs.setSystemSecurityLevel(sysCfg.getSystemSecurityLevel());
                cs.setLastBackupTime(sysCfg.getLastBackupTime());
                cs.setSystemSecurityLevel(sysCfg.getSystemSecurityLevel());
                cs.setActivateDemoMode(sysCfg.getActivateDemoMode());
                cs.setActivateTelnetServer(sysCfg.getActivateTelnetServer());
                cs.setRegistrationSent(sysCfg.getRegistrationSent());
                cs.setAutoLogoffEnabled(sysCfg.getAutoLogoffEnabled());
                cs.setAutoLogoffDisabledEvent(
                        sysCfg.getAutoLogoffDisabledEvent());
                cs.setReservationEnabled(sysCfg.getReservationEnabled());
                cs.setEntryphoneListtype(sysCfg.getEntryphoneListtype());
                cs.setCallingTime(sysCfg.getCallingTime());
                cs.setTalkingTime(sysCfg.getTalkingTime());
                cs.setAcceptAreaCode(sysCfg.getAcceptAreaCode());
                cs.
                        setAllowExtendingTalkingTime(
                                sysCfg.getAllowExtendingTalkingTime());
                cs.setDTMFExtendTalkingTime(sysCfg.getDTMFExtendTalkingTime());
                cs.setDTMFHangUp(sysCfg.getDTMFHangUp());
                cs.setDTMFOpenUp(sysCfg.getDTMFOpenUp());
                cs.
                        setAnswerByUsingOpenUpKey(
                                sysCfg.getAnswerByUsingOpenUpKey());
                cs.setMaxShortNumbers(sysCfg.getMaxShortNumbers());
                cs.setLockdownSecLevel(sysCfg.getLockdownSecLevel());
            }
        }
        // The result gets store() before it is returned, as getSecurityTokenSettings and
        // getSystemTimeSettings also do with their results.
        cs.store();

        return cs;
    }

    /**
     * Takes its values from sysCfg when clevel is 33 or more, from the domain otherwise. If the
     * chosen record is null it fills fixed defaults: private PIN mode on, accepted token types 1,
     * other numbers 0 and flags false. The blacklist flag is not set in that case.
     */
    public SecurityTokenSettings getSecurityTokenSettings() {
        SecurityTokenSettings ts = new SecurityTokenSettings();

        if (getSession().getSystemContext().getClevel() >= 33) {
            synchronized (sysCfgLock) {

                if (sysCfg != null) {
                    ts.setAttendanceBreakpointTime(
                            sysCfg.getAttendanceBreakpointTime());
                    ts.setAllowMultipleSecurityTokens(
                            sysCfg.getAllowMultipleSecurityTokens());
                    ts.setDuressTestActivated(sysCfg.getDuressTestActivated());
                    ts.setInvalidationTime(sysCfg.getInvalidationTime());
                    ts.setMultipleEncodingsEnabled(sysCfg.
                            getMultipleEncodingsEnabled());
                    ts.setPersonalCodeLength(sysCfg.getPersonalCodeLength());
                    ts.setPrivatePinMode(sysCfg.getPrivatePINMode());

                    ts.setIRCodesSettingsEnabled(sysCfg.
                            getIRCodesSettingsEnabled());

                    ts.setAcceptedTokenTypes(sysCfg.getAcceptedTokenTypes());
                    ts.setDisableBlacklist(sysCfg.getDisableBlacklist());
                } else {
                    ts.setAttendanceBreakpointTime(0);
                    ts.setAllowMultipleSecurityTokens(false);
                    ts.setDuressTestActivated(false);
                    ts.setInvalidationTime(0);
                    ts.setMultipleEncodingsEnabled(false);
                    ts.setPersonalCodeLength(0);
                    ts.setPrivatePinMode(true);
                    ts.setIRCodesSettingsEnabled(false);
                    ts.setAcceptedTokenTypes(1);
                }
            }
        } else {
            synchronized (domainSettingsLock) {
                if (domain != null) {
                    ts.setAttendanceBreakpointTime(
                            domain.getAttendanceBreakpointTime());
                    ts.setAllowMultipleSecurityTokens(
                            domain.getAllowMultipleSecurityTokens());
                    ts.setDuressTestActivated(domain.getDuressTestActivated());
                    ts.setInvalidationTime(domain.getInvalidationTime());
                    ts.setMultipleEncodingsEnabled(
                            domain.getMultipleEncodingsEnabled());
                    ts.setPersonalCodeLength(domain.getPersonalCodeLength());
                    ts.setPrivatePinMode(domain.getPrivatePINMode());

                    ts.setIRCodesSettingsEnabled(
                            domain.getIRCodesSettingsEnabled());

                    ts.setAcceptedTokenTypes(domain.getAcceptedTokenTypes());
                    ts.setDisableBlacklist(domain.getDisableBlacklist());
                } else {
                    ts.setAttendanceBreakpointTime(0);
                    ts.setAllowMultipleSecurityTokens(false);
                    ts.setDuressTestActivated(false);
                    ts.setInvalidationTime(0);
                    ts.setMultipleEncodingsEnabled(false);
                    ts.setPersonalCodeLength(0);
                    ts.setPrivatePinMode(true);
                    ts.setIRCodesSettingsEnabled(false);
                    ts.setAcceptedTokenTypes(1);
                }
            }
        }
        ts.store();

        return ts;
    }

    /**
     * With clevel 33 or more sysCfg is asked, otherwise the domain. If the chosen record is null,
     * the local controller id of the session's connection end point is returned instead.
     */
    public int getHttpControllerAddress() {
        if (getSession().getSystemContext().getClevel() >= 33) {
            synchronized (sysCfgLock) {
                return sysCfg != null
                        ? sysCfg.getHttpServiceController()
                        : getSession().getConnection().
                        getConnectionEndPointAddress().getLocalControllerId();

            }
        } else {
            synchronized (domainSettingsLock) {
                return domain != null
                        ? domain.getHttpServiceController()
                        : getSession().getConnection().
                        getConnectionEndPointAddress().getLocalControllerId();

            }
        }
    }

    /**
     * Factor100 systems read the key from system configuration record 0, others from registration
     * record 0, in both cases as a hex string. With printable false the raw string is returned, or
     * null if no record exists.
     */
    public String getSystemId(boolean printable) {
        try {

            DataServices ds = getSession().getDataServices();

            String key = null;

            if (getSession().getSystemContext().isFactor100()) {

                SystemConfig c = ds.systemGet(0);

                if (c != null) {
                    key = StringHelper.byteArrayToHexString(c.getSystemIdKey());
                }

            } else {

                Registration r = ds.registrationGet(0);
                if (r != null) {
                    key = StringHelper.byteArrayToHexString(r.getSystemIdKey());
                }
            }

            if (!printable) {
                return key;
            }

            // The fixed placeholder is also returned when a DBException occurs, even with
            // printable false.
            if (key == null) {
                return "000-000-000";
            }

            // The first twelve hex digits (six key bytes) are split into four groups of three, so
            // a shorter key makes substring throw. For example, a key starting "0a1b2c3d4e5f"
            // prints as "0A1-B2C-3D4-E5F".
            key = key.toUpperCase();

            return String.format("%s-%s-%s-%s",
                    key.substring(0, 3),
                    key.substring(3, 6),
                    key.substring(6, 9),
                    key.substring(9, 12));

        } catch (DBException ex) {
            Logger.getLogger(SystemServices.class.getName())
                    .log(Level.SEVERE, null, ex);
        }
        return "000-000-000";
    }

    /**
     * Clones under the lock so the caller gets a snapshot that later ticks and syncs do not
     * change.
     */
    public SystemTimeSettings getSystemTimeSettings() {
        SystemTimeSettings ts;
        synchronized (systemTimeSettings) {
            ts = (SystemTimeSettings) systemTimeSettings.cloneInstance();
        }
        ts.store();
        return ts;

    }

    /**
     * Copies the alert flag and the maximum time difference into the cached domain where they
     * differ, and returns whether anything changed, so the caller stores only on change.
     */
    private boolean check_timediff(SystemTimeSettings used) {
        boolean store = false;
        if (used.getAlertIfOutOfSync()
                != domain.getAlertIfTimeOutOfSync()) {
            domain.setAlertIfTimeOutOfSync(used.getAlertIfOutOfSync());
            store = true;
        }
        if (used.getMaxTimeDifference()
                != domain.getAllowedTimeDifference()) {
            domain.setAllowedTimeDifference(used.getMaxTimeDifference());
            store = true;
        }
        return store;
    }

    /**
     * Same comparison as check_timediff, applied to sysCfg.
     */
    private boolean check_timediff_33(SystemTimeSettings used) {
        boolean store = false;
        if (used.getAlertIfOutOfSync()
                != sysCfg.getAlertIfTimeOutOfSync()) {
            sysCfg.setAlertIfTimeOutOfSync(used.getAlertIfOutOfSync());
            store = true;
        }
        if (used.getMaxTimeDifference()
                != sysCfg.getAllowedTimeDifference()) {
            sysCfg.setAllowedTimeDifference(used.getMaxTimeDifference());
            store = true;
        }
        return store;
    }

    /**
     * Compares the NTP flag and the three server names with equals, copies each one that differs
     * into sysCfg, and reports whether any changed.
     */
    private boolean check_ntpdiff(SystemTimeSettings used) {
        boolean store = false;
        if (used.getUseNtp() != sysCfg.getUseNtp()) {
            sysCfg.setUseNtp(used.getUseNtp());
            store = true;
        }
        if (!used.getNtpServer1().equals(sysCfg.getNtpServer1())) {
            sysCfg.setNtpServer1(used.getNtpServer1());
            store = true;
        }
        if (!used.getNtpServer2().equals(sysCfg.getNtpServer2())) {
            sysCfg.setNtpServer2(used.getNtpServer2());
            store = true;
        }
        if (!used.getNtpServer3().equals(sysCfg.getNtpServer3())) {
            sysCfg.setNtpServer3(used.getNtpServer3());
            store = true;
        }
        return store;
    }

    /**
     * Only users for whom inRoleOf(1, 2) is true may call this. The new time is applied and a
     * snapshot is taken inside the same two locks, so the persisted values are exactly what was
     * applied. The alert settings are then saved to domain or sysCfg, and NTP settings to sysCfg.
     */
    public void setSystemTime(SystemTimeSettings ts, boolean usentp)
            throws PicoException {

        if (!getSession().getUser().
                inRoleOf(1, 2)) {
            throw new PicoException(271);
        }

        SystemTimeSettings used;

        synchronized (this) {
            synchronized (systemTimeSettings) {
                updateACSTime(ts, usentp);
                used = (SystemTimeSettings) systemTimeSettings.cloneInstance();
            }
        }

        int clevel = getSession().getSystemContext().getClevel();
        boolean isf100 = getSession().getSystemContext().isFactor100();
        DataServices ds = getSession().getDataServices();

        // Loads sysCfg here if initRemote left it null, so the later checks have a record to write
        // into.
        if ((isf100 || clevel >= 33)
                && sysCfg == null) {
            sysCfg = ds.systemGet(0);
        }

        boolean storedomain = false;
        boolean storesystem = false;

        // Alert flag and max difference go to the domain only when clevel is below 33. Otherwise
        // they go to sysCfg. NTP settings are persisted only for
        // isFactor100.
        if (clevel < 33) {
            storedomain |= check_timediff(used);
        } else {
            storesystem |= check_timediff_33(used);
        }
        if (isf100) {
            storesystem |= check_ntpdiff(used);
        }

        // Each record is stored once at most, however many of its fields changed.
        if (storedomain) {
            ds.storeRecord(domain);
        }
        if (storesystem) {
            ds.systemStore(sysCfg);
        }

    }

    /**
     * Delegates with a fixed default caller name.
     */
    public synchronized boolean initRemote() {
        return initRemote("Vapi");
    }

    /**
     * Synchronized, as is shutdownRemote, so setup and teardown never interleave. The listener is
     * registered before the records load; it ignores a null domain. Returns false when a
     * DBException occurs or no domain could be loaded or created. The timer starts only after the
     * records are in place.
     */
    public synchronized boolean initRemote(String caller) {

        try {

            dataListener = this.new InternalDataListener();
            DataServices ds = getSession().getDataServices();
            ds.addDataListener(dataListener);

            int domainid = SessionManager.determineCurrentDomain(ds);

            // A result of -1 falls back to domain 0.
            if (domainid == -1) {
                domainid = 0;
            }

            domain = ds.domainGet(domainid);

            if (domain == null) {

                DomainServices dss = new DomainServices(ds);

                // A creation failure, including a null result turned into PicoException 280, is
                // only logged; domain stays null and the method returns false below.
                try {

                    domain = dss.create(domainid);
                    if (domain == null) {
                        throw new PicoException(280);
                    }

                    // Only for isPico is the new domain's HTTP service controller set to the local
                    // controller before its first store.
                    if (getSession().getSystemContext().isPico()) {

                        domain.setHttpServiceController(getSession().
                                getConnection().
                                getConnectionEndPointAddress().
                                getLocalControllerId());
                    }

                    dss.store(domain);

                } catch (PicoException ex) {

                    Logger.getLogger(SystemServices.class.getName())
                            .log(Level.SEVERE,
                                    "User lacks privileges to create a new domain.",
                                    ex);

                }

            }

            if (domain == null) {
                return false;
            }

            if (LOG.isLoggable(Level.INFO)) {

                LOG.log(Level.INFO,
                        "Domain " + domain.getName() + " retreived.");
            }

            synchronized (systemTimeSettings) {
                systemTimeSettings.setTimezoneId(domain.getTimezoneId());
                systemTimeSettings.
                        setAlertIfOutOfSync(domain.getAlertIfTimeOutOfSync());
                // The stored allowed difference is used only when checkValue accepts it for bounds
                // 1 and 60; otherwise 10 minutes is used, so a stored 0 becomes 10.
                if (ValidationHelper.
                        checkValue(domain.getAllowedTimeDifference(), 1, 60)) {
                    systemTimeSettings.setMaxTimeDifference(
                            domain.getAllowedTimeDifference());
                } else {
                    systemTimeSettings.setMaxTimeDifference(10);
                }
            }

            if (getSession().getSystemContext().isFactor100()
                    || (getSession().getSystemContext().getClevel() >= 33)) {

                boolean newsystem = false;

                // Record 0 is read, and created if it is missing. The newsystem flag ensures a
                // newly created record is stored even if isModified does not report it.
                sysCfg = ds.systemGet(0);

                if (sysCfg == null) {

                    sysCfg = ds.systemCreate(0);

                    newsystem = true;

                }

                // The system configuration's HTTP service controller is set to this connection's
                // local controller on every init.
                sysCfg.setHttpServiceController(getSession().
                        getConnection().getConnectionEndPointAddress().
                        getLocalControllerId());

                synchronized (systemTimeSettings) {

                    // With clevel 33 or more, the alert settings from sysCfg replace the ones just
                    // copied from the domain, using the same range check and fallback of 10. NTP
                    // settings are always taken from sysCfg on this path.
                    if (getSession().getSystemContext().getClevel() >= 33) {
                        systemTimeSettings.setAlertIfOutOfSync(
                                sysCfg.getAlertIfTimeOutOfSync());
                        if (ValidationHelper.checkValue(
                                sysCfg.getAllowedTimeDifference(),
                                1, 60)) {
                            systemTimeSettings.setMaxTimeDifference(
                                    sysCfg.getAllowedTimeDifference());
                        } else {
                            systemTimeSettings.setMaxTimeDifference(10);
                        }
                    }
                    systemTimeSettings.setUseNtp(sysCfg.getUseNtp());
                    systemTimeSettings.setNtpServer1(sysCfg.getNtpServer1());
                    systemTimeSettings.setNtpServer2(sysCfg.getNtpServer2());
                    systemTimeSettings.setNtpServer3(sysCfg.getNtpServer3());
                }

                if (newsystem || sysCfg.isModified()) {
                    ds.systemStore(sysCfg);
                }

            }

        } catch (DBException ex) {
            Logger.getLogger(SystemServices.class
                    .getName())
                    .log(Level.SEVERE, null, ex);

            return false;
        }

        // One sync runs on the calling thread so the time is populated before init returns;
        // scheduling then uses the full delay to avoid a second sync right away.
        new ACSSystemTimeSyncTask().run();
        scheduleSystemTimeTasks(false);

        return true;
    }

    /**
     * Role 0 is rejected with PicoException 271. Unlike the getter, this writes all fields to the
     * domain regardless of clevel and stores it. It then also writes to sysCfg whenever that
     * record is loaded.
     */
    public void setClientSystemSettings(ClientSystemSettings cs)
            throws PicoException {

        int rolecontext
                = (getSession().getUser().getRole());

        if (rolecontext == 0) {
            throw new PicoException(271);
        }

        synchronized (domainSettingsLock) {
            domain.setActivateDemoMode(cs.getActivateDemoMode());
            domain.setActivateTelnetServer(cs.getActivateTelnetServer());
            domain.setSmtpServer(cs.getSmtpServer());
            domain.setSmtpServerPort(cs.getSmtpServerPort());
            domain.setSystemLanguage(cs.getSystemLanguageId());
            domain.setSystemSecurityLevel(cs.getSystemSecurityLevel());
            domain.setZonesVisible(cs.getZonesVisible());
            domain.setFreeField1Name(cs.getFreeField1Name());
            domain.setFreeField1Type(cs.getFreeField1Type());
            domain.setFreeField2Name(cs.getFreeField2Name());
            domain.setFreeField2Type(cs.getFreeField2Type());
            domain.setFreeNumberFieldType(cs.getFreeNumberFieldType());
            domain.setFreeNumberFieldName(cs.getFreeNumberFieldName());
            domain.setLastBackupTime(cs.getLastBackupTime());
            domain.setRegistrationSent(cs.getRegistrationSent());
            domain.
                    setOrganisationGroupNaming(cs.getOrganisationGroupNaming());
            domain.setAutoLogoffEnabled(cs.getAutoLogoffEnabled());
            domain.setAutoLogoffDisabledEvent(cs.getAutoLogoffDisabledEvent());
            domain.setReservationEnabled(cs.getReservationEnabled());
            domain.setEmailActivated(cs.getEmailActivated());
            domain.setSmtpSecurity(cs.getSmtpSecurity());
            domain.setSmtpAuthentication(cs.getSmtpAuthentication());
            domain.setSmtpFrom(cs.getSmtpFrom());
            domain.setSmtpUser(cs.getSmtpUser());
            domain.setSmtpPwd(cs.getSmtpPwd());
            domain.setSmtpServerPath(cs.getSmtpServerPath());

            getSession().getDataServices().storeRecord(domain);
        }

        // sysCfg is null when initRemote found neither factor100 nor clevel 33 or more, and
        // setSystemTime did not load it; in that case only the domain is written.
        synchronized (sysCfgLock) {

            if (sysCfg != null) {

                sysCfg.setName(cs.getSystemName());
                sysCfg.setFreeField1Name(cs.getFreeField1Name());
                sysCfg.setFreeField1Type(cs.getFreeField1Type());
                sysCfg.setFreeField2Name(cs.getFreeField2Name());
                sysCfg.setFreeField2Type(cs.getFreeField2Type());
                sysCfg.setFreeNumberFieldType(cs.getFreeNumberFieldType());
                sysCfg.setFreeNumberFieldName(cs.getFreeNumberFieldName());
                sysCfg.
                        setOrganisationGroupNaming(cs.getOrganisationGroupNaming());
                sysCfg.setActivateDemoMode(cs.getActivateDemoMode());
                sysCfg.setActivateTelnetServer(cs.getActivateTelnetServer());
                sysCfg.setName(cs.getSystemName());

                sysCfg.setSystemSecurityLevel(cs.getSystemSecurityLevel());
                sysCfg.setZonesVisible(cs.getZonesVisible());
                sysCfg.setLastBackupTime(cs.getLastBackupTime());
                sysCfg.setRegistrationSent(cs.getRegistrationSent());
                sysCfg.setAutoLogoffEnabled(cs.getAutoLogoffEnabled());
                sysCfg.
                        setAutoLogoffDisabledEvent(cs.getAutoLogoffDisabledEvent());
                sysCfg.setReservationEnabled(cs.getReservationEnabled());
                sysCfg.
                        setExtendedFreeFieldType(cs.getExtendedFreeFieldType());
                sysCfg.
                        setExtendedFreeFieldName(cs.getExtendedFreeFieldName());

                sysCfg.setEmailActivated(cs.getEmailActivated());
                sysCfg.setSmtpServerPort(cs.getSmtpServerPort());
                sysCfg.setSmtpSecurity(cs.getSmtpSecurity());
                sysCfg.setSmtpAuthentication(cs.getSmtpAuthentication());
                sysCfg.setSmtpFrom(cs.getSmtpFrom());
                sysCfg.setSmtpUser(cs.getSmtpUser());
                sysCfg.setSmtpPwd(cs.getSmtpPwd());
                sysCfg.setSmtpServerPath(cs.getSmtpServerPath());
                sysCfg.setEntryphoneListtype(cs.getEntryphoneListtype());
                sysCfg.setCallingTime(cs.getCallingTime());
                sysCfg.setTalkingTime(cs.getTalkingTime());
                sysCfg.setAcceptAreaCode(cs.getAcceptAreaCode());
                sysCfg.
                        setAllowExtendingTalkingTime(cs.getAllowExtendingTalkingTime());
                sysCfg.setDTMFExtendTalkingTime(cs.getDTMFExtendTalkingTime());
                sysCfg.setDTMFHangUp(cs.getDTMFHangUp());
                sysCfg.setDTMFOpenUp(cs.getDTMFOpenUp());
                sysCfg.setAnswerByUsingOpenUpKey(cs.getAnswerByUsingOpenUpKey());
                sysCfg.setMaxShortNumbers(cs.getMaxShortNumbers());
                sysCfg.setLockdownSecLevel(cs.getLockdownSecLevel());
                sysCfg.setShowLocation(cs.getShowLocation());
                sysCfg.setShowApartment(cs.getShowApartment());
                sysCfg.setShowOrgGrp(cs.getShowOrgGrp());

                getSession().getDataServices().systemStore(sysCfg);
            }

        }
    }

    /**
     * Role 0 is rejected before anything else; validation then throws ValidationException before
     * any record is written. The target record follows the same clevel rule as
     * getSecurityTokenSettings.
     */
    public void setSecurityTokenSettings(SecurityTokenSettings s)
            throws PicoException, ValidationException {

        int rolecontext
                = (getSession().getUser().getRole());
        if (rolecontext == 0) {
            throw new PicoException(271);
        }

        SecurityTokenSettingsValidator v
                = new SecurityTokenSettingsValidator();
        v.validate(s);

        if (getSession().getSystemContext().getClevel() >= 33) {
            synchronized (sysCfgLock) {

                sysCfg.
                        setAllowMultipleSecurityTokens(s.getAllowMultipleSecurityTokens());
                sysCfg.setAttendanceBreakpointTime(s.getAttendanceBreakpointTime());
                sysCfg.setDuressTestActivated(s.getDuressTestActivated());
                sysCfg.setInvalidationTime(s.getInvalidationTime());
                sysCfg.
                        setMultipleEncodingsEnabled(s.getMultipleEncodingsEnabled());
                sysCfg.setPersonalCodeLength(s.getPersonalCodeLength());
                sysCfg.setPrivatePINMode(s.getPrivatePinMode());
                sysCfg.setAcceptedTokenTypes(s.getAcceptedTokenTypes());
                sysCfg.setDisableBlacklist(s.getDisableBlacklist());
                sysCfg.
                        setIRCodesSettingsEnabled(s.getIRCodesSettingsEnabled());

                getSession().getDataServices().systemStore(sysCfg);
            }
        } else {
            synchronized (domainSettingsLock) {

                domain.setAllowMultipleSecurityTokens(s.
                        getAllowMultipleSecurityTokens());
                domain.setAttendanceBreakpointTime(s.getAttendanceBreakpointTime());
                domain.setDuressTestActivated(s.getDuressTestActivated());
                domain.setInvalidationTime(s.getInvalidationTime());
                domain.setMultipleEncodingsEnabled(s.
                        getMultipleEncodingsEnabled());
                domain.setPersonalCodeLength(s.getPersonalCodeLength());
                domain.setPrivatePINMode(s.getPrivatePinMode());
                domain.setAcceptedTokenTypes(s.getAcceptedTokenTypes());
                domain.setDisableBlacklist(s.getDisableBlacklist());
                domain.setIRCodesSettingsEnabled(s.getIRCodesSettingsEnabled());

                getSession().getDataServices().storeRecord(domain);
                domain.store();
            }
        }
        // When IR code settings are turned off, every door's IR channel mask is reset to three
        // zero bytes. Only doors whose mask differs are stored.
        if (!s.getIRCodesSettingsEnabled()) {

            List<Door> ds = getSession().getDataServices().doorRecordList();

            // One zero-filled array is shared by all doors; Arrays.equals compares contents, so a
            // null mask or one of another length counts as different and is replaced.
            byte[] zeromask = new byte[3];
            for (Door d : ds) {
                byte[] mask;

                mask = d.getIRChannelTZMask();

                if (!Arrays.equals(mask, zeromask)) {
                    d.setIRChannelTZMask(zeromask);
                    getSession().getDataServices().storeRecord(d);
                }

            }
        }
    }

    /**
     * The timer is cancelled first so neither task overwrites the local copy while it is replaced;
     * sTimer must be non-null, as it is after initRemote. A field of ts equal to Long.MIN_VALUE or
     * Integer.MIN_VALUE means keep the current value. For example, a ts with time Long.MIN_VALUE
     * and timezone offset 3600 keeps the time and sets the offset to 3600.
     */
    private void updateACSTime(SystemTimeSettings ts, boolean usentp)
            throws PicoException {

        sTimer.cancel();
        synchronized (this) {
            long time = ts.getTime();
            if (time == Long.MIN_VALUE) {
                time = systemTimeSettings.getTime();
            }

            int timezoneoffset = ts.getTimezoneOffset();
            if (timezoneoffset == Integer.MIN_VALUE) {
                timezoneoffset = systemTimeSettings.getTimezoneOffset();
            }

            int daylightSavingTimeOffset = ts.getDaylightSavingTimeOffset();
            if (daylightSavingTimeOffset == Integer.MIN_VALUE) {
                daylightSavingTimeOffset = systemTimeSettings.
                        getDaylightSavingTimeOffset();
            }

            int timezoneid = ts.getTimezoneId();
            if (timezoneid == Integer.MIN_VALUE) {
                timezoneid = systemTimeSettings.getTimezoneId();
            }

            MessageQueue mq = null;
            try {

                // With usentp true no queue is created and no message is sent, so only the local
                // copy changes. Otherwise the time, timezone offset and timezone id are posted;
                // the DST offset is not part of the message.
                if (!usentp) {
                    mq = getSession().getConnection().
                            createMessageQueue(this.getClass().getName()
                                    + ".updateACSTime");
                }

                if (mq != null) {
                    mq.postMessage(new SetSystemTimeMessage(time,
                            timezoneoffset, timezoneid));
                }

                systemTimeSettings.setDaylightSavingTimeOffset(
                        daylightSavingTimeOffset);
                systemTimeSettings.setTime(time);
                systemTimeSettings.setTimezoneId(timezoneid);
                systemTimeSettings.setTimezoneOffset(timezoneoffset);
                systemTimeSettings.setAlertIfOutOfSync(ts.getAlertIfOutOfSync());
                systemTimeSettings.setMaxTimeDifference(ts.getMaxTimeDifference());
                systemTimeSettings.setUseNtp(ts.getUseNtp());
                systemTimeSettings.setNtpServer1(ts.getNtpServer1());
                systemTimeSettings.setNtpServer2(ts.getNtpServer2());
                systemTimeSettings.setNtpServer3(ts.getNtpServer3());

            } catch (MessageQueueException ex) {
                Logger.getLogger(SystemServices.class
                        .getName())
                        .log(Level.SEVERE, null, ex);
            } finally {

                if (mq != null && !usentp) {
                    getSession().getConnection().removeMessageQueue(mq);
                }
            }
        }
        // The restart uses an immediate sync, so about 2 s later the controller's own value
        // replaces what was set here.
        scheduleSystemTimeTasks(true);
    }

    /**
     * Posts one SetTimezoneMessage per domain, in list order, with its address, timezone id and
     * timezone. If a post fails, the loop stops and earlier messages stay sent. An empty list
     * posts nothing, but the queue is still created and removed.
     */
    public void setTimezone(List<Domain> ds) {

        MessageQueue mq = getSession().getConnection().
                createMessageQueue(this.getClass().getName()
                        + ".setTimezone");

        try {

            for (Domain d : ds) {
                mq.postMessage(
                        new SetTimezoneMessage(d.getDomainAddr(), d.
                                getTimezoneId(), d.getTimezone()));
            }

        } catch (MessageQueueException ex) {
            Logger.getLogger(SystemServices.class
                    .getName())
                    .log(Level.SEVERE, null, ex);
        } finally {

            if (mq != null) {
                getSession().getConnection().removeMessageQueue(mq);
            }
        }
    }

    /**
     * Safe to call more than once: the timer is cancelled only when present and then nulled. The
     * listener is removed only while the session still has data services.
     */
    public synchronized void shutdownRemote() {

        if (sTimer != null) {
            sTimer.cancel();
            sTimer.purge();
            sTimer = null;
        }

        if (getSession().getDataServices() != null) {
            getSession()
                    .getDataServices()
                    .removeDataListener(dataListener);
            dataListener = null;
        }

    }

    /**
     * Builds the filter from the hi and lo words of sysCfg when clevel is 33 or more, otherwise
     * from the domain.
     */
    public EventSystemFilter eventGlobalFilterGet() {

        if (getSession().getSystemContext().getClevel() >= 33) {
            synchronized (sysCfgLock) {
                return new EventSystemFilter(sysCfg.getGlobalEventFilterHi(),
                        sysCfg.getGlobalEventFilterLo());
            }
        } else {
            synchronized (domainSettingsLock) {
                return new EventSystemFilter(
                        domain.getGlobalEventFilterHi(),
                        domain.getGlobalEventFilterLo());
            }
        }

    }

    /**
     * Role 0 is rejected with PicoException 271. The hi and lo words are written to the record
     * chosen by the same clevel rule as the getter, then stored.
     */
    public void eventGlobalFilterSet(EventSystemFilter f) throws PicoException {
        Session s = getSession();

        int rolecontext
                = s.getUser().getRole();
        if (rolecontext == 0) {
            throw new PicoException(271);
        }

        if (s.getSystemContext().getClevel() >= 33) {
            synchronized (sysCfgLock) {
                sysCfg.setGlobalEventFilterHi(f.getFilterDataHi());
                sysCfg.setGlobalEventFilterLo(f.getFilterDataLo());
                s.getDataServices().systemStore(sysCfg);
            }
        } else {
            synchronized (domainSettingsLock) {

                domain.setGlobalEventFilterHi(f.getFilterDataHi());
                domain.setGlobalEventFilterLo(f.getFilterDataLo());
                s.getDataServices().storeRecord(domain);
            }
        }

    }
}
