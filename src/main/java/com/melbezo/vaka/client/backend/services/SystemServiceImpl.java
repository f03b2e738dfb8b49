package com.melbezo.vaka.client.backend.services;

import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.global.FreeFieldId;
import com.melbezo.vaka.client.api.global.FreeFieldType;
import com.melbezo.vaka.client.api.global.LoggingConstants;
import com.melbezo.vaka.client.api.services.SystemService;
import com.melbezo.vaka.client.backend.logger.VakaLogger;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.data.ValidationException;
import pico.db.DBException;
import pico.db.DbPerson;
import pico.db.DbPersonInfo;
import pico.db.FileType;
import pico.io.DateTypeConverter;
import pico.services.DataServices;
import pico.types.ClientSystemSettings;
import pico.types.SecurityToken;
import pico.types.SecurityTokenSettings;
import pico.types.SystemTimeSettings;
import pico.types.TimezoneInfo;
import pico.utils.PicoException;

/**
 * Service for system-wide settings: personal codes, free fields, token invalidation, PIN mode,
 * time and time zone. Every setter checks for the SystemAdmin or Installer role before it
 * validates, logs or writes anything.
 */
public class SystemServiceImpl extends ServiceBackend implements SystemService {

    /**
     * Set only in init(), so close() and every logging method need init() to have run first.
     */
    private VakaLogger logger;
    
    @Override
    public void close() {

        logger.log("Shut down complete.", LoggingConstants.LogLevel.INFO);
    }
    
    /**
     * Blocks the calling thread for 500 ms. If interrupted, it logs and returns early without
     * restoring the interrupt flag.
     */
    private void sleeptosync() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ex) {
            Logger.getLogger(SystemServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * A failed write is logged and reaches the caller as a DBException with the same error code,
     * settings the validator refuses as an IllegalArgumentException; the 500 ms pause then does
     * not run.
     */
    private void setSecurityTokenSettings(SecurityTokenSettings sts) throws DBException {
        try {
            getSystemServices().setSecurityTokenSettings(sts);
        } catch (PicoException ex) {
            Logger.getLogger(SystemServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new DBException(ex.getErrorCode());
        } catch (ValidationException ex) {
            Logger.getLogger(SystemServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalArgumentException(ex.toString(), ex);
        }
        
        sleeptosync();
    }
    
    /**
     * A failure here reaches the caller as a DBException with the
     * same error code, and the pause runs only after a successful write.
     */
    private void setClientSystemSettings(ClientSystemSettings cs)throws DBException {
        try {
            getSystemServices().setClientSystemSettings(cs);
        } catch (PicoException ex) {
            throw new DBException(ex.getErrorCode());
        }
        
        sleeptosync();
    }
    
    /**
     * Walks every person record. A main record whose personal code's id text is not exactly length
     * characters long gets its token replaced by a new CodeKey token built from sts. Any other
     * record with such a code is deleted.
     */
    public void removePersonalCodesOfLessLengthThan(SecurityTokenSettings sts, int length) throws DBException {
        try {
            DataServices ds = getDataServices();
            List<DbPersonInfo> ps = ds.personList(true);
            for(DbPersonInfo p : ps) {
                // Records with no token, or with a token of another type, are left untouched.
                if (p.getToken() != null && 
                    p.getToken().getTokenType() == SecurityToken.SecurityTokenType.PersonalCode &&
                    p.getToken().getRawTokenId().toString().length() != length) 
                {
                    if(p.isMainRecord()){
                        DbPerson pB = (DbPerson) ds.getRecord(FileType.PERSON_FILE, p.getId());
                        pB.setToken(new SecurityToken(SecurityToken.SecurityTokenType.CodeKey, sts));
                        ds.storeRecord(pB);
                    } 
                    else {
                        ds.deleteRecord(FileType.PERSON_FILE, p.getId());
                    }
                }
            }
        } catch (DBException ex) {
            // The first DBException ends the loop and is printed and rethrown. Records already
            // changed stay changed.
            ex.printStackTrace();
            throw ex;
        }
    }
    
    /**
     * Disables personal code support and removes any existing codes. 
     * @throws DBException
     */
    @Override
    public void disablePersonalCode() throws DBException {
        
        // Checked before the settings are read, so a caller without the role changes nothing.
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        logger.log("Disabling use of personal codes in system", LoggingConstants.LogLevel.INFO);
        
        SecurityTokenSettings sts = getSystemServices().getSecurityTokenSettings();
        sts.setPersonalCodeLength(0);
        
        setSecurityTokenSettings(sts);
        
        // Runs only if storing the settings succeeded. With length
        // 0, every personal code whose id text is not empty is replaced or deleted.
        removePersonalCodesOfLessLengthThan(sts, 0);
        
    }

    /**
     * Enables personal code support in the system.
     * @param codelen length of the personal code
     * @throws DBException
     */
    @Override
    public void enablePersonalCode(int codelen) throws DBException {
        
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        // Both ends are inclusive: 4 and 8 are accepted, 3 and 9 are rejected before anything is
        // written.
        if (codelen < 4 || codelen > 8) {
            String msg = "personal code length entered is " + codelen + ". Must be in the range of 4 to 8.";
            logger.log(msg, LoggingConstants.LogLevel.ERROR);
            throw new IllegalArgumentException(msg);
        }
        
        logger.log("Enabling personal codes of length " + codelen + " in system.", LoggingConstants.LogLevel.INFO);
        
        SecurityTokenSettings sts = getSystemServices().getSecurityTokenSettings();
        sts.setPersonalCodeLength(codelen);
        
        setSecurityTokenSettings(sts);
        
        // Codes of any other length, longer or shorter, are replaced or deleted. Setting 6 when
        // codes are 4 long converts or removes all of them.
        removePersonalCodesOfLessLengthThan(sts, codelen);
        
    }
    
    @Override
    public String getFreeFieldName(FreeFieldId fieldid) throws DBException {
        
        ClientSystemSettings cs = getSystemServices().getClientSystemSettings();

        
        // A null fieldid throws NullPointerException here, before any case is tried.
        switch(fieldid) {

            case Field1:
                return cs.getFreeField1Name();
        
            case Field2:
                return cs.getFreeField2Name();
       
            case FieldNumeric:
                return cs.getFreeNumberFieldName();
        
            case FieldEmail:
                return cs.getFreeField2Name();
        
            default:
                throw new DBException(514);
        }
        
    }

    /**
     * Gets the current data type of a free data field.
     * @param fieldid id of the field
     * @throws DBException
     */
    @Override
    public FreeFieldType getFreeFieldType(FreeFieldId fieldid) throws DBException {
       
        ClientSystemSettings cs = getSystemServices().getClientSystemSettings();

        // FieldEmail reads the same name and type slots as Field2.
        int type;
        
        switch (fieldid) {
            case Field1:
                type = cs.getFreeField1Type();
                break;
            case Field2:
                type = cs.getFreeField2Type();
                break;
            case FieldNumeric:
                type = cs.getFreeNumberFieldType();
                break;
            case FieldEmail:
                type = cs.getFreeField2Type();
                break;
            default:
                throw new IllegalStateException("Bug in VakaAPI or illegal parameter.");
            }
        return FreeFieldType.createFreeFieldType(type);
    }

    /**
     * Gets the current invalidation time in days from the database.
     * @throws DBException
     * @return invalidation time in days
     */
    @Override
    public int getInvalidationTime() throws DBException {
        
        logger.log("Getting current invalidation time database", LoggingConstants.LogLevel.INFO);
        
        SecurityTokenSettings sts = getSystemServices().getSecurityTokenSettings();

        logger.log("value via tokenSettings = " + sts.getInvalidationTime(), LoggingConstants.LogLevel.DEBUG);
        
        return sts.getInvalidationTime();

    }

    /**
     * Gets the current personal code length.
     * @throws DBException
     * @return the current personal code length
     */    
    @Override
    public int getPersonalCodeLength() throws DBException {
        
        logger.log("Getting current personal code length from database", LoggingConstants.LogLevel.INFO);
        
        int codelen = getSystemServices().getSecurityTokenSettings().getPersonalCodeLength();
        
        logger.log("value via tokenSettings = " + codelen, LoggingConstants.LogLevel.DEBUG);
        
        return codelen;
    }
    
    /**
     * Gets the current PIN Mode.
     * @throws DBException
     * @return Managed or Private
     */
    @Override
    public SystemService.PIN_Mode getPINMode() throws DBException {
        
        logger.log("Getting current PINMode from database.", LoggingConstants.LogLevel.INFO);
        
        // Stored as a boolean, so only two modes can be read back.
        return getSystemServices().getSecurityTokenSettings().getPrivatePinMode() ? SystemService.PIN_Mode.Private:SystemService.PIN_Mode.Managed;
        
    }

    /**
     * Gets the current system time in java time stamp format. 
     * @throws DBException
     * @return milliseconds
     */
    @Override
    public long getTime() throws DBException {
                
        logger.log("Getting current time from database", LoggingConstants.LogLevel.INFO);
        
        // Returns the controller's time as Java epoch milliseconds, not the local clock.
        return getSystemServices().getACSSystemTime().asMilliSeconds();
    
        
    }

    /**
     * Gets the current system time zone.
     * @throws DBException
     * @return time zone id
     */
    @Override
    public int getTimezone() throws DBException {
        
        logger.log("Getting current time zone database", LoggingConstants.LogLevel.INFO);

        return getSystemServices().getSystemTimeSettings().getTimezoneId();
        
    }

    @Override
    public void init() {
        logger = new VakaLogger(this,LoggingConstants.Logging.DataServices);
    }

    /**
     * Sets information of the selected free field.
     * @param fieldid id of the field
     * @param fieldtype data type
     * @param name name of the free field
     * @throws DBException
     */
    @Override
    public void setFreeField(FreeFieldId fieldid, FreeFieldType fieldtype, String name) throws DBException  {
        
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        ClientSystemSettings cs = getSystemServices().getClientSystemSettings();
        
        // No default case. An unmatched id leaves cs unchanged, and it is still written back
        // below. A null fieldtype throws only after a case matches.
        switch(fieldid) {
            case Field1:
                cs.setFreeField1Name(name);
                cs.setFreeField1Type(fieldtype.getValue());
                break;
            case Field2:
                cs.setFreeField2Name(name);
                cs.setFreeField2Type(fieldtype.getValue());
                break;
            case FieldNumeric:
                cs.setFreeNumberFieldName(name);
                cs.setFreeNumberFieldType(fieldtype.getValue());
                break;
            case FieldEmail:
                cs.setFreeField2Name(name);
                cs.setFreeField2Type(fieldtype.getValue());
                break;
        }
        
        // Models updated, store updated objects
        setClientSystemSettings(cs);
        
    }

    /**
     * Sets the invalidation time in days.
     * @param nofdays number of days
     * @throws DBException
     */
    @Override
    public void setInvalidationTime(int nofdays) throws DBException {
        
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        // Inclusive range: 1 and 365 are accepted, 0 and 366 throw before anything is written.
        if (nofdays < 1 || nofdays > 365) {
            String msg = "invalidation number of days entered is " + nofdays + ". Must be in the range of 1 to 365.";
            logger.log(msg, LoggingConstants.LogLevel.ERROR);
            throw new IllegalArgumentException(msg);
        }
        
        logger.log("Setting invalidation time to " + nofdays + " days.", LoggingConstants.LogLevel.INFO);
        
        SecurityTokenSettings sts = getSystemServices().getSecurityTokenSettings();
        sts.setInvalidationTime(nofdays);
        
        setSecurityTokenSettings(sts);
        
    }
    
    /**
     * Sets the PIN code mode to managed or private.
     * @param mode PINMode
     * @throws DBException
     */
    @Override
    public void setPINMode(SystemService.PIN_Mode mode) throws DBException {
        
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        logger.log("Setting PINMode to " + mode + ".", LoggingConstants.LogLevel.DEBUG);
        
        SecurityTokenSettings sts = getSystemServices().getSecurityTokenSettings();                
        // Any mode other than Private, including null, is stored as Managed.
        sts.setPrivatePinMode(mode == SystemService.PIN_Mode.Private);
        
        setSecurityTokenSettings(sts);
        
    }

    @Override
    public void setTime(long targetTime) throws DBException {
        
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        logger.log("Setting date to " + targetTime + ".", LoggingConstants.LogLevel.INFO);
        
        // A failure to set the time is logged and reaches the caller as a DBException.
        try {
            SystemTimeSettings sts = getSystemServices().getSystemTimeSettings();

            sts.setTime(DateTypeConverter.JavaTimeStampToACSTimeStamp(targetTime));

            getSystemServices().setSystemTime(sts, false);
        }
        catch(PicoException e) {
            logger.log(e.getMessage(), LoggingConstants.LogLevel.ERROR);
            throw new DBException(e.getErrorCode());
        }
        
    }
    
    private boolean approximatelyCompareTime(long d1, long d2, long threshhold) {
        long diff = Math.abs(d1-d2);
        
        return diff < threshhold;
    }

    @Override
    public void setTimezone(int timezoneId) throws DBException {
        
        getCurrentUser().requirePrivileges(User.Roles.SystemAdmin,User.Roles.Installer);
        
        // Only ids 1 to 7 are accepted. The range is checked before the settings are read.
        if(timezoneId < 1 || timezoneId > 7) {
            String msg = "unsupported time zone: " + timezoneId + ", must be 1-7 as seen in constant TIMEZONE_ID_EUROPE_UTC[x]_g[y] ";
            
            logger.log(msg, LoggingConstants.LogLevel.ERROR);
            throw new IllegalArgumentException(msg);
        }
        
        logger.log("Setting timezone to " + timezoneId + ".", LoggingConstants.LogLevel.INFO);
        
        SystemTimeSettings sts = getSystemServices().getSystemTimeSettings();
        
        sts.setTimezoneId(timezoneId);
        // The offset from getTimezoneOffset is divided by 1000 before it is stored. For example,
        // 3600000 becomes 3600. Integer division drops any remainder.
        int offset = TimezoneInfo.getTimezoneOffset(timezoneId)/1000;
        
        sts.setTimezoneOffset(offset);
        
        logger.log("mega debug: inputted timezoneID = " + timezoneId + " : " + sts.getTimezoneId(), LoggingConstants.LogLevel.DEBUG);

        
        // As in setTime, a failed write is logged and thrown as a DBException.
        try {
            
            getSystemServices().setSystemTime(sts, false);
        } catch (PicoException ex) {
            Logger.getLogger(SystemServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            throw new DBException(ex.getErrorCode());
        }
        
    }
    
}
