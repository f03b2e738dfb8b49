/*
 * Holds one system-wide settings record and converts it to and from a fixed-layout binary stream.
 * Getters and setters marked @Published expose the settings. Many boolean options share the
 * pcClientSettings word as single bits, and the allowed time difference sits inside it as a 7-bit
 * field. init fills most fields with defaults, including a random 16-byte long key and a random
 * 8-digit code. readObject and writeObject walk the same field order, gated by the level from
 * getClevel and by isFactor100, so a field under one gate on one side must stay under the same
 * gate on the other, or every later field shifts.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;
import pico.utils.FlagsHelper;

/**
 * Dao container class
 */
public class SystemConfig extends DBRecord
{

    /**
     * Bit 0 of pcClientSettings. All masks below lie in the low 24 bits, so the (int) casts in the
     * flag getters keep them.
     */
    public static final long SETTING_MASK_ALERTIFTIMEOUTOFSYNC = 0x0000000000000001L;
    /**
     * Bits 1 to 7 hold a 7-bit number from 0 to 127, moved in and out with a one-bit shift.
     */
    public static final long SETTING_MASK_ALLOWEDTIMEDIFFERENCE = 0x00000000000000FEL;
    /**
     * Four-bit field in bits 8 to 11 of pcClientSettings.
     */
    public static final long SETTING_MASK_LANGUAGE = 0x0000000000000F00L;
    public static final long SETTING_MASK_ALLOWMULTIPLESECURITYTOKENS = 0x0000000000001000L;
    public static final long SETTING_MASK_MULTIPLE_ENCODINGS_ENABLED = 0x0000000000002000L;
    public static final long SETTING_MASK_ZONES_VISIBLE = 0x0000000000010000L;
    public static final long SETTING_MASK_REGISTRATION_SENT = 0x0000000000020000L;
    public static final long SETTING_MASK_IRCODES_SETTINGS_ENABLED = 0x0000000000040000L;
    public static final long SETTING_MASK_AUTO_LOGOFF_DISABLED_EVENT = 0x0000000000080000L;
    public static final long SETTING_MASK_AUTO_LOGOFF_ENABLED = 0x0000000000100000L;
    public static final long SETTING_MASK_SHOW_APARTMENT = 0x0000000000200000L;
    public static final long SETTING_MASK_SHOW_LOCATION = 0x0000000000400000L;
    /**
     * A set bit means hide, so getShowOrgGrp and setShowOrgGrp invert it, and the cleared bit left
     * by init makes getShowOrgGrp return true.
     */
    public static final long SETTING_MASK_HIDE_ORGGRP = 0x0000000000800000L;

    public static final int MAX_FQN_NAME_LEN = 64;
    public static int RECORD_NUMBER_DEFAULT = 0;
    public static final boolean DEFAULT_ACTIVATE_DEMO_MODE = false;
    public static final boolean DEFAULT_ACTIVATE_TELNET_SERVER = false;
    public static final int MIN_ATTENDANCE_BREAKPOINT_TIME_MS = 0;
    public static final int FREEFIELD_TYPE_GENERIC = 3;
    public static final int DEFAULT_ATTENDANCE_BREAKPOINT_TIME_MS = 0;
    public static final int DEFAULT_ATTENDANCE_BREAKPOINT_TIME = 0;
    public static final int IR_CODESIZE_IN_BYTES = 3;
    public static final int FREEFIELD_TYPE_DISABLED = 0;
    /**
     * One day in milliseconds minus one minute: 86,400,000 - 60,000 = 86,340,000.
     */
    public static final int MAX_ATTENDANCE_BREAKPOINT_TIME_MS = 86400000 - 60000;
    public static final int IR_CHANNEL_COUNT = 6;
    public static final int FREEFIELD_TYPE_EMAIL = 2;
    public static final boolean DEFAULT_MULTIPLE_ENNCODINGS_ENABLED = false;
    public static final int DEFAULT_PERSONAL_CODE_LENGTH = 0;
    public static final boolean DEFAULT_PRIVATE_PIN_MODE = true;
    public static final int DEFAULT_TOKEN_TYPES = 1;
    public static final boolean DEFAULT_ALLOW_MULTIPLE_SECURITY_TOKENS = false;
    public static final boolean DEFAULT_DURESS_TEST_ACTIVATED = false;
    public static final int DEFAULT_SECURITY_TOKEN_INVALIDATION_TIME = 0;

    /**
     * init starts systemSecurityLevel at SECURITY_LEVEL_MEDIUM.
     */
    public static final int SECURITY_LEVEL_HIGH = 2;
    public static final int SECURITY_LEVEL_MEDIUM = 1;
    public static final int SECURITY_LEVEL_LOW = 0;
    public static final String ORGANISATION_GROUP_NAMING_NONE = "";
    /**
     * Set by init and kept until a factor-100 stream from level 33 supplies its own port.
     */
    public static final int DEFAULT_SMTP_SERVER_PORT = 587;

    /**
     * Each SMTP string takes this plus one byte in the stream, 65 in total.
     */
    public static final int SMTP_PARAM_LEN = 64;
    /**
     * init draws this many decimal digits for systemAuthCode, and the stream reserves one more
     * byte for it.
     */
    public static final int SYSTEM_AUTH_CODE_LEN = 8;
    /**
     * Byte length of systemAuthKeyLong; setSystemAuthKeyLong pads or cuts to it and readObject
     * reads exactly this many bytes.
     */
    public static final int SYSTEM_AUTH_KEY_LONG_SIZE = 16;

    /**
     * Written as an unsigned 16-bit value from level 33.
     */
    private int invalidationTime;
    private String name;
    private byte[] systemIdKey;
    private String ntpServer1;
    private String ntpServer2;
    private String ntpServer3;
    private boolean useNtp;
    /**
     * Bit word shared by the flag accessors and the allowed time difference field, and sent whole
     * to the stream from level 33.
     */
    private long pcClientSettings;
    private int httpServiceController;
    private int personalCodeLength;
    private boolean reservationEnabled;
    private byte[] dcipCryptKey;
    private boolean privatePinMode;
    /**
     * Byte fields like this one are read with buffer.get, so they are signed, and their getters
     * widen that signed value to int.
     */
    private byte systemSecurityLevel;
    private boolean activateTelnetServer;
    private boolean activateDemoMode;
    private int attendanceBreakpointTime;
    private boolean duressTestActivated;
    private byte acceptedTokenTypes;
    private boolean disableBlacklist;
    /**
     * All four filters are EVENT_FILTER_SIZE bytes long. Lo and Hi go to the stream from level 33,
     * and b2 and b3 only from level 37. The Lo and Hi setters write the same bytes into b2 and b3.
     */
    private byte[] eventFilterLo;
    private byte[] eventFilterHi;
    private byte[] eventFilterb2;
    private byte[] eventFilterb3;
    private byte[] mqttAccessToken;
    private byte[] mqttSystemId;
    private String freeField1Name;
    private String freeField2Name;
    private String freeNumberFieldName;
    private String extendedFreeFieldName;
    private int freeField1Type;
    private int freeField2Type;
    private int freeNumberFieldType;
    private int extendedFreeFieldType;

    private int smtpServerPort;
    private byte smtpSecurity;
    private String smtpUser;
    private String smtpPwd;
    private String smtpServerPath;
    private String smtpFrom;
    private boolean emailActivated;
    private byte smtpAuthentication;
    /**
     * Timestamp in the ACS form; getLastBackupTime and setLastBackupTime convert it through
     * DateTypeConverter.
     */
    private long lastBackupTime;

    private int mqttPort;
    /**
     * Read and written as an unsigned 32-bit value, which needs a long.
     */
    private long mqttBbroker;

    private String organisationGroupNaming;

    // entryphone
    private byte entryphoneListtype;
    /**
     * setMaxShortNumbers accepts only 0, 1 or 2, while readObject takes any unsigned byte.
     */
    private int maxShortNumbers;
    private boolean acceptAreaCode;
    private boolean allowExtendingTalkingTime;
    private int talkingTime;
    private int callingTime;
    private int dtmfExtendTalkingTime;
    private int dtmfOpenUp;
    private int dtmfHangUp;
    private boolean answerByUsingOpenUpKey;

    /**
     * Both event limits travel only in factor-100 streams from level 33.
     */
    private int eventMaxDays;
    private long eventMaxEvents;

    private String systemAuthCode;
    private byte[] systemAuthKeyLong;

    private byte lockdownSecLevel;

    public SystemConfig(SystemContext context)
    {
        super(context, (short) 16, -1);
    }

    public SystemConfig(SystemContext context, ByteBuffer buffer) throws IOException
    {
        super(context, (short) 16, -1, buffer);
    }

    @Published
    @Override
    public String getName()
    {
        return name;
    }

    @Published
    public byte[] getSystemIdKey()
    {
        return systemIdKey;
    }

    public boolean isSystemIdKeyInitialized()
    {
        // Stops at the first nonzero byte and returns true. A key made only of zero bytes, as init
        // creates, and an empty array both return false.
        for(int i = 0; i < systemIdKey.length; i++)
        {
            if (systemIdKey[i] != 0) return true;
        }
        return false;
    }

    @Published
    public boolean getUseNtp()
    {
        return useNtp;
    }

    @Published
    public String getFreeField1Name()
    {
        return freeField1Name;
    }

    @Published
    public String getFreeField2Name()
    {
        return freeField2Name;
    }

    @Published
    public String getFreeNumberFieldName()
    {
        return freeNumberFieldName;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public String getExtendedFreeFieldName()
    {
        return extendedFreeFieldName;
    }

    @Published
    public int getFreeField1Type()
    {
        return freeField1Type;
    }

    @Published
    public int getFreeField2Type()
    {
        return freeField2Type;
    }

    @Published
    public int getFreeNumberFieldType()
    {
        return freeNumberFieldType;
    }

    @Published
    public int getExtendedFreeFieldType()
    {
        // Without factor-100 mode the stored type is reported as FREEFIELD_TYPE_DISABLED (0). This
        // matches the stream, which carries the extended field only in that mode.
        return getSystemContext().isFactor100() ? extendedFreeFieldType : FREEFIELD_TYPE_DISABLED;
    }

    @Published
    public String getNtpServer1()
    {
        return ntpServer1;
    }

    @Published
    public String getNtpServer2()
    {
        return ntpServer2;
    }

    @Published
    public String getOrganisationGroupNaming()
    {
        return organisationGroupNaming;
    }

    @Published
    public int getPersonalCodeLength()
    {
        return personalCodeLength;
    }

    @Published
    public boolean getPrivatePINMode()
    {
        return privatePinMode;
    }

    @Published
    public int getSystemSecurityLevel()
    {
        return systemSecurityLevel;
    }

    @Published
    public int getLockdownSecLevel()
    {
        return lockdownSecLevel;
    }

    @Published
    public int getHttpServiceController()
    {
        return httpServiceController;
    }

    @Published
    public byte[] getCryptKey()
    {
        // Returns the stored array itself, so changes by the caller alter what writeObject sends.
        return dcipCryptKey;
    }

    @Published
    public DateTime getLastBackupTime()
    {
        // Converts on each call, so every call returns a new DateTime.
        return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(lastBackupTime));
    }

    @Published
    public boolean getActivateDemoMode()
    {
        return activateDemoMode;
    }

    @Published
    public boolean getActivateTelnetServer()
    {
        return activateTelnetServer;
    }

    @Published
    public int getAcceptedTokenTypes()
    {
        return acceptedTokenTypes;
    }

    @Published
    public boolean getDisableBlacklist()
    {
        return disableBlacklist;
    }

    @Published
    public int getAttendanceBreakpointTime()
    {
        return attendanceBreakpointTime;
    }

    @Published
    public byte[] getGlobalEventFilterHi()
    {
        // Returns the stored array, so changes by the caller alter the filter that writeObject
        // sends, while eventFilterb3 is a separate copy and does not follow.
        return eventFilterHi;
    }

    @Published
    public byte[] getGlobalEventFilterLo()
    {
        return eventFilterLo;
    }

    @Published
    public int getEventMaxDays()
    {
        return eventMaxDays;
    }

    @Published
    public long getEventEvents()
    {
        return eventMaxEvents;
    }

    @Published
    public String getSystemAuthCode()
    {
        return systemAuthCode;
    }

    @Published
    public byte[] getSystemAuthKeyLong()
    {
        return systemAuthKeyLong;
    }

    @Published
    public void setGlobalEventFilterHi(byte[] value)
    {
        // Arrays are copied and padded or cut to EVENT_FILTER_SIZE so writeObject emits the fixed
        // length readObject expects. The padding is 0xFF, the same default init gives the high
        // filter. For example 3 given bytes on a size of 8 leave 5 bytes of 0xFF. A null value
        // throws NullPointerException.
        eventFilterHi = Arrays.copyOf(value, getDBMetrics().EVENT_FILTER_SIZE);
        eventFilterb3 = Arrays.copyOf(value, getDBMetrics().EVENT_FILTER_SIZE);
        for (int i = value.length; i < eventFilterHi.length; i++)
        {
            eventFilterHi[i] = -1;
            eventFilterb3[i] = -1;
        }
    }

    @Published
    public void setGlobalEventFilterLo(byte[] value)
    {
        // Unlike the high filter, bytes past value.length stay zero, as Arrays.copyOf pads, and
        // extra bytes are cut. b2 gets its own copy with the same contents.
        eventFilterLo = Arrays.copyOf(value, getDBMetrics().EVENT_FILTER_SIZE);
        eventFilterb2 = Arrays.copyOf(value, getDBMetrics().EVENT_FILTER_SIZE);
    }

    @Published
    public boolean getDuressTestActivated()
    {
        return duressTestActivated;
    }

    @Published
    public void setNtpServer2(String value)
    {
        ntpServer2 = value;
    }

    @Published
    public String getNtpServer3()
    {
        return ntpServer3;
    }

    @Published
    public void setNtpServer3(String value)
    {
        ntpServer3 = value;
    }

    @Published
    public void setFreeField1Name(String value)
    {
        this.freeField1Name = value;
    }

    @Published
    public void setFreeField2Name(String value)
    {
        this.freeField2Name = value;
    }

    @Published
    public void setFreeNumberFieldName(String value)
    {
        this.freeNumberFieldName = value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setExtendedFreeFieldName(String value)
    {
        this.extendedFreeFieldName = value;
    }

    @Published
    public void setFreeField1Type(int value)
    {
        this.freeField1Type = value;
    }

    @Published
    public void setFreeField2Type(int value)
    {
        this.freeField2Type = value;
    }

    @Published
    public void setFreeNumberFieldType(int value)
    {
        this.freeNumberFieldType = value;
    }

    @Published
    public void setExtendedFreeFieldType(int value)
    {
        extendedFreeFieldType = value;
    }

    @Published
    public void setOrganisationGroupNaming(String value)
    {
        organisationGroupNaming = value;
    }

    @Published
    public void setUseNtp(boolean value)
    {
        useNtp = value;
    }

    @Published
    public void setNtpServer1(String value)
    {
        ntpServer1 = value;
    }

    @Published
    public void setPersonalCodeLength(int value)
    {
        this.personalCodeLength = value;
    }

    @Published
    public void setPrivatePINMode(boolean value)
    {
        this.privatePinMode = value;
    }

    @Published
    public void setSystemSecurityLevel(int value)
    {
        // Narrowed to a byte: 0 to 127 keep their value, while 200 is stored as -56 and read back
        // that way by getSystemSecurityLevel.
        this.systemSecurityLevel = (byte) value;
    }

    @Published
    public void setLockdownSecLevel(int value)
    {
        this.lockdownSecLevel = (byte) value;
    }

    @Published
    public void setHttpServiceController(int value)
    {
        this.httpServiceController = value;
    }
    
    @Published
    public void setCryptKey(byte[] value)
    {
        // Stored as given; readObject expects 16 bytes at this place in the stream, so other
        // lengths shift the fields after it.
        this.dcipCryptKey = value;
    }

    @Published
    public void setLastBackupTime(DateTime value)
    {
        // A null value throws NullPointerException when asMilliSeconds is called.
        this.lastBackupTime = DateTypeConverter.JavaTimeStampToACSTimeStamp(value.asMilliSeconds());
    }

    @Published
    public boolean getAlertIfTimeOutOfSync()
    {
        // The cast keeps the low 32 bits of the word, and every SETTING_MASK bit lies there, so no
        // flag is lost.
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_ALERTIFTIMEOUTOFSYNC);
    }

    @Published
    public boolean getAllowMultipleSecurityTokens()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_ALLOWMULTIPLESECURITYTOKENS);
    }

    @Published
    public int getAllowedTimeDifference()
    {
        // Masks bits 1 to 7 and shifts them down. A word of 0x100015 gives 0x14 after the mask,
        // then 10.
        long value = pcClientSettings & SETTING_MASK_ALLOWEDTIMEDIFFERENCE;
        return (int) (value >> 1);
    }

    @Published
    public boolean getMultipleEncodingsEnabled()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_MULTIPLE_ENCODINGS_ENABLED);
    }

    @Published
    public boolean getAutoLogoffEnabled()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_AUTO_LOGOFF_ENABLED);
    }

    @Published
    public boolean getAutoLogoffDisabledEvent()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_AUTO_LOGOFF_DISABLED_EVENT);
    }

    @Published
    public boolean getZonesVisible()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_ZONES_VISIBLE);
    }

    @Published
    public boolean getRegistrationSent()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_REGISTRATION_SENT);
    }

    @Published
    public boolean getIRCodesSettingsEnabled()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_IRCODES_SETTINGS_ENABLED);
    }

    @Published
    public boolean getShowApartment()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_SHOW_APARTMENT);
    }

    @Published
    public boolean getShowLocation()
    {
        return FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_SHOW_LOCATION);
    }

    @Published
    public boolean getShowOrgGrp()
    {
        // The word stores a hide bit, so a cleared bit, as init leaves it, reads as true.
        return !FlagsHelper.isFlagSet((int) pcClientSettings, SETTING_MASK_HIDE_ORGGRP);
    }

    @Published
    public int getInvalidationTime()
    {
        return this.invalidationTime;
    }

    @Published
    public boolean getAcceptAreaCode()
    {
        return acceptAreaCode;
    }

    @Published
    public int getMaxShortNumbers()
    {
        return maxShortNumbers;
    }

    @Published
    public int getTalkingTime()
    {
        return talkingTime;
    }

    @Published
    public int getCallingTime()
    {
        return callingTime;
    }

    @Published
    public boolean getAllowExtendingTalkingTime()
    {
        return allowExtendingTalkingTime;
    }

    @Published
    public boolean getAnswerByUsingOpenUpKey()
    {
        return answerByUsingOpenUpKey;
    }

    @Published
    public int getDTMFExtendTalkingTime()
    {
        return dtmfExtendTalkingTime;
    }

    @Published
    public int getDTMFHangUp()
    {
        return dtmfHangUp;
    }

    @Published
    public int getDTMFOpenUp()
    {
        return dtmfOpenUp;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public int getSmtpSecurity()
    {
        return smtpSecurity;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public int getSmtpAuthentication()
    {
        return smtpAuthentication;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public String getSmtpUser()
    {
        return smtpUser;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public String getSmtpPwd()
    {
        return smtpPwd;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public String getSmtpServerPath()
    {
        return smtpServerPath;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public int getSmtpServerPort()
    {
        return smtpServerPort;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public String getSmtpFrom()
    {
        return smtpFrom;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public boolean getEmailActivated()
    {
        return emailActivated;
    }

    @Published
    public int getEntryphoneListtype()
    {
        return entryphoneListtype;
    }

    @Published
    public void setAlertIfTimeOutOfSync(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_ALERTIFTIMEOUTOFSYNC, value);
    }

    @Published
    public void setAllowMultipleSecurityTokens(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_ALLOWMULTIPLESECURITYTOKENS, value);
    }

    @Published
    public void setAllowedTimeDifference(int value)
    {
        // Subtracting the masked bits clears exactly bits 1 to 7, since only bits already present
        // in the word are taken away.
        pcClientSettings -= (pcClientSettings & SETTING_MASK_ALLOWEDTIMEDIFFERENCE);
        // Shifts the value into place and cuts it to 7 bits. 10 becomes 0x14, 200 becomes 0x190
        // and is cut to 0x90, which reads back as 72, and -1 ends as 0xFE, which reads back as
        // 127.
        int v = (value << 1) & ((int) SETTING_MASK_ALLOWEDTIMEDIFFERENCE);
        // Adding works like OR here because the field bits were cleared just before.
        pcClientSettings += v;
    }

    @Published
    public void setMultipleEncodingsEnabled(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_MULTIPLE_ENCODINGS_ENABLED, value);
    }

    @Published
    public void setAutoLogoffEnabled(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_AUTO_LOGOFF_ENABLED, value);
    }

    @Published
    public void setAutoLogoffDisabledEvent(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_AUTO_LOGOFF_DISABLED_EVENT, value);
    }

    @Published
    public void setZonesVisible(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_ZONES_VISIBLE, value);
    }

    @Published
    public void setRegistrationSent(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_REGISTRATION_SENT, value);
    }

    @Published
    public void setIRCodesSettingsEnabled(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_IRCODES_SETTINGS_ENABLED, value);
    }

    @Published
    public void setShowApartment(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_SHOW_APARTMENT, value);
    }

    @Published
    public void setShowLocation(boolean value)
    {
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_SHOW_LOCATION, value);
    }

    @Published
    public void setShowOrgGrp(boolean value)
    {
        // Stores the inverse, since the bit means hide.
        pcClientSettings = FlagsHelper.setFlag(pcClientSettings, SETTING_MASK_HIDE_ORGGRP, !value);
    }    
    
    @Published
    public void setAttendanceBreakpointTime(int value)
    {
        this.attendanceBreakpointTime = value;
    }

    @Published
    public void setDuressTestActivated(boolean value)
    {
        this.duressTestActivated = value;
    }

    @Published
    public void setAcceptedTokenTypes(int value)
    {
        this.acceptedTokenTypes = (byte) value;
    }

    @Published
    public void setDisableBlacklist(boolean value)
    {
        disableBlacklist = value;
    }

    @Published
    public void setInvalidationTime(int value)
    {
        invalidationTime = value;
    }

    @Published
    public void setActivateTelnetServer(boolean value)
    {
        activateTelnetServer = value;
    }

    @Published
    public void setActivateDemoMode(boolean value)
    {
        activateDemoMode = value;
    }

    @Published
    public boolean getReservationEnabled()
    {
        return reservationEnabled;
    }

    @Published
    public void setReservationEnabled(boolean value)
    {
        reservationEnabled = value;
    }
    
    @Published
    public int getMqttPort()
    {
        return mqttPort;
    }    

    @Published
    public void setMqttPort(int value) 
    {
        this.mqttPort = value;
    }
    
    @Published
    public long getMqttBbroker()
    {
        return mqttBbroker;
    }    

    @Published
    public void setMqttBbroker(long value) 
    {
        this.mqttBbroker = value;
    }    

    @Published
    public void setAcceptAreaCode(boolean acceptAreaCode)
    {
        this.acceptAreaCode = acceptAreaCode;
    }

    @Published
    public void setAllowExtendingTalkingTime(boolean allowExtendingTalkingTime)
    {
        this.allowExtendingTalkingTime = allowExtendingTalkingTime;
    }

    @Published
    public void setAnswerByUsingOpenUpKey(boolean answerByUsingOpenUpKey)
    {
        this.answerByUsingOpenUpKey = answerByUsingOpenUpKey;
    }

    @Published
    public void setCallingTime(int callingTime)
    {
        this.callingTime = callingTime;
    }

    @Published
    public void setTalkingTime(int talkingTime)
    {
        this.talkingTime = talkingTime;
    }

    @Published
    public void setMaxShortNumbers(int maxShortNumbers)
    {
        // Any count other than 0, 1 or 2 throws IllegalArgumentException before the field changes.
        if (maxShortNumbers != 0 && maxShortNumbers != 1 && maxShortNumbers != 2)
        {
            throw new IllegalArgumentException();
        }
        this.maxShortNumbers = maxShortNumbers;
    }

    @Published
    public void setDTMFExtendTalkingTime(int dtmfExtendTalkingTime)
    {
        this.dtmfExtendTalkingTime = dtmfExtendTalkingTime;
    }

    @Published
    public void setDTMFHangUp(int dtmfHangUp)
    {
        this.dtmfHangUp = dtmfHangUp;
    }

    @Published
    public void setDTMFOpenUp(int dtmfOpenUp)
    {
        this.dtmfOpenUp = dtmfOpenUp;
    }

    @Published
    public void setSmtpServerPort(int value)
    {
        this.smtpServerPort = value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setEmailActivated(boolean value)
    {
        this.emailActivated = value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setSmtpSecurity(int value)
    {
        this.smtpSecurity = (byte) value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setSmtpAuthentication(int value)
    {
        this.smtpAuthentication = (byte) value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setSmtpUser(String value)
    {
        this.smtpUser = value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setSmtpPwd(String value)
    {
        this.smtpPwd = value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setSmtpServerPath(String value)
    {
        this.smtpServerPath = value;
    }

    @Published(context = FREEFIELD_TYPE_GENERIC)
    public void setSmtpFrom(String value)
    {
        this.smtpFrom = value;
    }

    @Published
    public void setEntryphoneListtype(int value)
    {
        // Kept and written as one byte, so getEntryphoneListtype returns it sign-extended; 200
        // comes back as -56.
        this.entryphoneListtype = (byte) value;
    }

    @Published
    public void setSystemAuthCode(String value)
    {
        this.systemAuthCode = value;
    }

    @Published
    public void setSystemAuthKeyLong(byte[] value)
    {
        // Arrays shorter than 6 bytes throw IllegalArgumentException. Others of another length than
        // SYSTEM_AUTH_KEY_LONG_SIZE are copied and padded with zeros or cut to it.
        if (value.length < 6)
        {
            throw new IllegalArgumentException();
        }
        if (value.length != SYSTEM_AUTH_KEY_LONG_SIZE)
        {
            value = Arrays.copyOf(value, SYSTEM_AUTH_KEY_LONG_SIZE);
        }
        this.systemAuthKeyLong = value;
    }

    @Override
    public void init()
    {
        // The base record initialises first, then the lines below set this record's defaults.
        super.init();
        ntpServer1 = "";
        ntpServer2 = "";
        ntpServer3 = "";
        freeField1Name = "";
        freeField2Name = "";
        freeNumberFieldName = "";
        extendedFreeFieldName = "";
        systemIdKey = new byte[6];
        invalidationTime = DEFAULT_SECURITY_TOKEN_INVALIDATION_TIME;
        name = "";
        // Only the auto-logoff bit starts set. The allowed time difference is 0, all other flags
        // are off, and getShowOrgGrp returns true.
        pcClientSettings = SETTING_MASK_AUTO_LOGOFF_ENABLED;
        httpServiceController = 0;
        personalCodeLength = DEFAULT_PERSONAL_CODE_LENGTH;
        // Sixteen zero bytes, the length readObject reads for this key from level 33.
        dcipCryptKey = new byte[16];
        lastBackupTime = 0L;
        systemSecurityLevel = SECURITY_LEVEL_MEDIUM;
        activateDemoMode = DEFAULT_ACTIVATE_DEMO_MODE;
        activateTelnetServer = DEFAULT_ACTIVATE_TELNET_SERVER;
        attendanceBreakpointTime = DEFAULT_ATTENDANCE_BREAKPOINT_TIME;
        duressTestActivated = DEFAULT_DURESS_TEST_ACTIVATED;
        acceptedTokenTypes = DEFAULT_TOKEN_TYPES;
        organisationGroupNaming = ORGANISATION_GROUP_NAMING_NONE;
        privatePinMode = DEFAULT_PRIVATE_PIN_MODE;

        // All four filters take their size from the current DBMetrics, the same EVENT_FILTER_SIZE
        // that readObject uses.
        DBMetrics dbm = getDBMetrics();
        eventFilterLo = new byte[dbm.EVENT_FILTER_SIZE];
        eventFilterHi = new byte[dbm.EVENT_FILTER_SIZE];
        eventFilterb2 = new byte[dbm.EVENT_FILTER_SIZE];
        eventFilterb3 = new byte[dbm.EVENT_FILTER_SIZE];

        for (int i = 0; i < eventFilterLo.length; i++)
        {
            eventFilterLo[i] = (byte) 0x00;
            // The high filter starts as all 0xFF bytes, and the other three start as zeros.
            eventFilterHi[i] = (byte) 0xFF;
            eventFilterb2[i] = (byte) 0x00;
            eventFilterb3[i] = (byte) 0x00;
        }
        // Zero-filled defaults for fields that are read and written only from level 37.
        mqttAccessToken = new byte[32];
        mqttSystemId = new byte[6];
        smtpServerPort = DEFAULT_SMTP_SERVER_PORT;
        smtpUser = "";
        smtpPwd = "";
        smtpServerPath = "";
        smtpFrom = "";
        // Defaults of 365 days and 100000 events, written only in factor-100 mode.
        eventMaxDays = 365;
        eventMaxEvents = 100000;

        Random r = new SecureRandom();
        systemAuthKeyLong = new byte[SYSTEM_AUTH_KEY_LONG_SIZE];
        for (int i = 0; i < systemAuthKeyLong.length; i++)
        {
            // nextInt(256) yields 0 to 255, and subtracting 128 maps it onto the full signed byte
            // range from -128 to 127.
            systemAuthKeyLong[i] = (byte) (r.nextInt(256) - 128);
        }

        systemAuthCode = "";
        for (int i = 0; i < SYSTEM_AUTH_CODE_LEN; i++)
        {
            // Appends one decimal digit per round, giving an 8-character code such as 40917263.
            systemAuthCode += (char) ('0' + r.nextInt(10));
        }

        // The entryphone values live in setEntryphoneDefaults, so they can be reset later without
        // a full init.
        setEntryphoneDefaults();
    }

    public void setEntryphoneDefaults()
    {
        // Each value here fits in one unsigned byte, the width writeObject uses for it, and 1 is
        // within the range setMaxShortNumbers accepts.
        maxShortNumbers = 1;
        talkingTime = 60;
        callingTime = 60;
        dtmfExtendTalkingTime = 2;
        dtmfOpenUp = 5;
        dtmfHangUp = 0;
        acceptAreaCode = false;
        maxShortNumbers = 1;
        allowExtendingTalkingTime = false;
        answerByUsingOpenUpKey = false;
    }

    @Published
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Published
    public void setSystemIdKey(byte[] value)
    {
        // readObject takes back exactly 6 bytes, so keys of another length are rejected with
        // IllegalArgumentException. The caller's array is kept as given, not copied, so later
        // changes to it show through here.
        if (value.length != 6)
        {
            throw new IllegalArgumentException();
        }
        systemIdKey = value;
    }

    @Override
    public void readObject(ByteBuffer buffer) throws IOException
    {
        super.readObject(buffer);
        // Both gates stay fixed for the whole read and decide which blocks below are present in
        // the stream.
        int clevel = this.getClevel();
        boolean isf100 = isFactor100();
        // The name is read at every level, as a 33-byte field, before any gated block.
        name = TypeReader.readStr(buffer, 33, true);
        // Strings are reset first, so a stream without their block leaves them empty rather than
        // holding values from an earlier read.
        ntpServer1 = "";
        ntpServer2 = "";
        ntpServer3 = "";
        freeField1Name = "";
        freeField2Name = "";
        freeNumberFieldName = "";
        extendedFreeFieldName = "";
        organisationGroupNaming = "";

        // level 31 carries at most the system id key
        if (clevel == 31)
        {
            if (isf100)
            {
                // Without factor-100 mode, systemIdKey keeps its earlier value here.
                systemIdKey = TypeReader.readByteArray(buffer, 6);
            }
            // With no key block present, the crypt key becomes empty, so getCryptKey returns no
            // bytes rather than older ones.
            dcipCryptKey = new byte[0];

            // Returning here skips every later block, so the other non-string fields keep their
            // previous values.
            return;
        }
        // Factor-100 streams carry the system id key, three 65-byte NTP names and the NTP switch
        // right after the name.
        if (isf100)
        {
            systemIdKey = TypeReader.readByteArray(buffer, 6);
            ntpServer1 = TypeReader.readStr(buffer, 65, true);
            ntpServer2 = TypeReader.readStr(buffer, 65, true);
            ntpServer3 = TypeReader.readStr(buffer, 65, true);
            useNtp = TypeReader.readBoolean(buffer);
        }
        // The free-field block appears in factor-100 streams at any level, and in all streams from
        // level 33.
        if (isf100 || clevel >= 33)
        {
            freeField1Name = TypeReader.readStr(buffer, 16, true);
            freeField2Name = TypeReader.readStr(buffer, 16, true);
            freeNumberFieldName = TypeReader.readStr(buffer, 16, true);
            // Types are read as signed bytes, so a stored 0xFF comes back as -1.
            freeField1Type = buffer.get();
            freeField2Type = buffer.get();
            freeNumberFieldType = buffer.get();
            organisationGroupNaming = TypeReader.readStr(buffer, 16, true);
        }
        // Main block from level 33. Its order must match writeObject field by field.
        if (clevel >= 33)
        {
            DBMetrics dbm = getDBMetrics();
            mqttPort = TypeReader.readUnsignedShort(buffer);
            mqttBbroker = TypeReader.readUnsignedInt(buffer);
            // The flag word arrives here, so every flag getter reflects the stream from this point
            // on.
            pcClientSettings = TypeReader.readUnsignedInt(buffer);
            invalidationTime = TypeReader.readUnsignedShort(buffer);
            // Read as a signed byte, matching the single byte that writeObject puts.
            personalCodeLength = buffer.get();
            reservationEnabled = TypeReader.readBoolean(buffer);
            activateTelnetServer = TypeReader.readBoolean(buffer);
            activateDemoMode = TypeReader.readBoolean(buffer);
            systemSecurityLevel = buffer.get();
            // Read unsigned, from 0 to 255, while the security level byte just before it stays
            // signed.
            httpServiceController = TypeReader.readUnsignedByte(buffer);
            dcipCryptKey = TypeReader.readByteArray(buffer, 16);
            attendanceBreakpointTime = TypeReader.readUnsignedShort(buffer);
            duressTestActivated = TypeReader.readBoolean(buffer);
            acceptedTokenTypes = buffer.get();
            disableBlacklist = TypeReader.readBoolean(buffer);
            lastBackupTime = TypeReader.readUnsignedInt(buffer);
            privatePinMode = TypeReader.readBoolean(buffer);
            // The extended free field sits in the middle of the block and is present only in
            // factor-100 mode, as in writeObject.
            if (isf100)
            {
                extendedFreeFieldName = TypeReader.readStr(buffer, 16, true);
                extendedFreeFieldType = buffer.get();
            }
            // Entryphone values come in as unsigned bytes, so 0xFF reads as 255, not -1.
            maxShortNumbers = TypeReader.readUnsignedByte(buffer);
            acceptAreaCode = TypeReader.readBoolean(buffer);
            allowExtendingTalkingTime = TypeReader.readBoolean(buffer);
            talkingTime = TypeReader.readUnsignedByte(buffer);
            callingTime = TypeReader.readUnsignedByte(buffer);
            dtmfExtendTalkingTime = TypeReader.readUnsignedByte(buffer);
            dtmfOpenUp = TypeReader.readUnsignedByte(buffer);
            dtmfHangUp = TypeReader.readUnsignedByte(buffer);
            answerByUsingOpenUpKey = TypeReader.readBoolean(buffer);
            // Filter lengths come from DBMetrics, not from the stream, so reader and writer need
            // the same EVENT_FILTER_SIZE.
            eventFilterLo = TypeReader.readByteArray(buffer, dbm.EVENT_FILTER_SIZE);
            eventFilterHi = TypeReader.readByteArray(buffer, dbm.EVENT_FILTER_SIZE);
            
            // Below level 37, b2 and b3 keep whatever they held before the read.
            if (clevel >= 37)
            {
                eventFilterb2 = TypeReader.readByteArray(buffer, dbm.EVENT_FILTER_SIZE);
                eventFilterb3 = TypeReader.readByteArray(buffer, dbm.EVENT_FILTER_SIZE);
            }            

            // SMTP settings follow only in factor-100 mode, with each string 65 bytes wide.
            if (isf100)
            {
                smtpServerPort = TypeReader.readUnsignedShort(buffer);
                smtpSecurity = buffer.get();
                smtpUser = TypeReader.readStr(buffer, SMTP_PARAM_LEN + 1, true);
                smtpPwd = TypeReader.readStr(buffer, SMTP_PARAM_LEN + 1, true);
                smtpServerPath = TypeReader.readStr(buffer, SMTP_PARAM_LEN + 1, true);
                smtpFrom = TypeReader.readStr(buffer, SMTP_PARAM_LEN + 1, true);
                emailActivated = TypeReader.readBoolean(buffer);
                smtpAuthentication = buffer.get();
            }
            // The list type byte is present in every stream from level 33, between the SMTP block
            // and the event limit block.
            entryphoneListtype = buffer.get();
            if (isf100)
            {
                eventMaxDays = TypeReader.readUnsignedShort(buffer);
                eventMaxEvents = TypeReader.readUnsignedInt(buffer);
                // The auth code takes 9 bytes, SYSTEM_AUTH_CODE_LEN + 1, and the long key exactly
                // 16.
                systemAuthCode = TypeReader.readStr(buffer, SYSTEM_AUTH_CODE_LEN + 1, true);
                systemAuthKeyLong = TypeReader.readByteArray(buffer, SYSTEM_AUTH_KEY_LONG_SIZE);
            }
            if (clevel >= 35)
            {
                // From level 35, one more byte holds the lockdown level. Older streams leave the
                // field unchanged.
                lockdownSecLevel = buffer.get();
            }
            if (clevel >= 37)
            {
                // The MQTT token (32 bytes) and system id (6 bytes) are read only from level 37
                // streams; init fills them with zeros.
                mqttAccessToken = TypeReader.readByteArray(buffer, 32);
                mqttSystemId = TypeReader.readByteArray(buffer, 6);
            }            
        } else
        {
            // Streams below level 33 carry no crypt key, so the field is set to an empty array.
            dcipCryptKey = new byte[0];
        }
    }

    @Override
    public void writeObject(ByteBuffer buffer)
    {
        // Base fields go first, then the name, mirroring the start of readObject.
        super.writeObject(buffer);
        TypeWriter.writeStr(name, buffer, 33);
        int clevel = this.getClevel();
        boolean isf100 = isFactor100();

        // level 31 carries at most the system id key
        if (clevel == 31 && isf100)
        {
            TypeWriter.writeByteArray(systemIdKey, buffer);
            return;
        }
        // From level 31 in factor-100 mode only the id key follows. At level 31 without that mode,
        // every gate below is false, so only the name is written. readObject reads fixed counts,
        // so systemIdKey must hold 6 bytes, dcipCryptKey 16 and each filter EVENT_FILTER_SIZE for
        // the stream to stay aligned.
        if (isf100)
        {
            TypeWriter.writeByteArray(systemIdKey, buffer);
            TypeWriter.writeStr(ntpServer1, buffer, 65);
            TypeWriter.writeStr(ntpServer2, buffer, 65);
            TypeWriter.writeStr(ntpServer3, buffer, 65);
            TypeWriter.writeBoolean(useNtp, buffer);
        }
        if (isf100 || clevel >= 33)
        {
            TypeWriter.writeStr(freeField1Name, buffer, 16);
            TypeWriter.writeStr(freeField2Name, buffer, 16);
            TypeWriter.writeStr(freeNumberFieldName, buffer, 16);
            // Types are cut to their low byte, so 259 is written as 3.
            buffer.put((byte) freeField1Type);
            buffer.put((byte) freeField2Type);
            buffer.put((byte) freeNumberFieldType);
            TypeWriter.writeStr(organisationGroupNaming, buffer, 16);
        }
        if (clevel >= 33)
        {
            TypeWriter.writeUnsignedShort(mqttPort, buffer);             
            TypeWriter.writeUnsignedInt(mqttBbroker, buffer);
            // The whole flag word goes out here, including the time difference field and any bits
            // without accessors.
            TypeWriter.writeUnsignedInt(pcClientSettings, buffer);
            TypeWriter.writeUnsignedShort(invalidationTime, buffer);
            // Narrowing casts keep the low 8 bits, so values above 255 change on a round trip, and
            // 300 comes back as 44.
            buffer.put((byte) personalCodeLength);
            TypeWriter.writeBoolean(reservationEnabled, buffer);
            TypeWriter.writeBoolean(activateTelnetServer, buffer);
            TypeWriter.writeBoolean(activateDemoMode, buffer);
            buffer.put(systemSecurityLevel);
            buffer.put((byte) httpServiceController);
            TypeWriter.writeByteArray(dcipCryptKey, buffer);
            TypeWriter.writeUnsignedShort(attendanceBreakpointTime, buffer);
            TypeWriter.writeBoolean(duressTestActivated, buffer);
            buffer.put(acceptedTokenTypes);
            TypeWriter.writeBoolean(disableBlacklist, buffer);
            TypeWriter.writeUnsignedInt(lastBackupTime, buffer);
            TypeWriter.writeBoolean(privatePinMode, buffer);
            if (isf100)
            {
                TypeWriter.writeStr(extendedFreeFieldName, buffer, 16);
                buffer.put((byte) extendedFreeFieldType);
            }
            // Each entryphone value takes one byte.
            buffer.put((byte) maxShortNumbers);
            TypeWriter.writeBoolean(acceptAreaCode, buffer);
            TypeWriter.writeBoolean(allowExtendingTalkingTime, buffer);
            buffer.put((byte) talkingTime);
            buffer.put((byte) callingTime);
            buffer.put((byte) dtmfExtendTalkingTime);
            buffer.put((byte) dtmfOpenUp);
            buffer.put((byte) dtmfHangUp);

            TypeWriter.writeBoolean(answerByUsingOpenUpKey, buffer);
            TypeWriter.writeByteArray(eventFilterLo, buffer);
            TypeWriter.writeByteArray(eventFilterHi, buffer);

            // Extra filters are written only from level 37, in the place where readObject expects
            // them.
            if (clevel >= 37)
            {
                TypeWriter.writeByteArray(eventFilterb2, buffer);
                TypeWriter.writeByteArray(eventFilterb3, buffer);
            }

            if (isf100)
            {
                TypeWriter.writeUnsignedShort(smtpServerPort, buffer);
                buffer.put(smtpSecurity);
                TypeWriter.writeStr(smtpUser, buffer, SMTP_PARAM_LEN + 1);
                TypeWriter.writeStr(smtpPwd, buffer, SMTP_PARAM_LEN + 1);
                TypeWriter.writeStr(smtpServerPath, buffer, SMTP_PARAM_LEN + 1);
                TypeWriter.writeStr(smtpFrom, buffer, SMTP_PARAM_LEN + 1);
                TypeWriter.writeBoolean(emailActivated, buffer);
                buffer.put(smtpAuthentication);
            }
            // Written at every level from 33, in either mode.
            buffer.put(entryphoneListtype);
            if (isf100)
            {
                TypeWriter.writeUnsignedShort(eventMaxDays, buffer);
                TypeWriter.writeUnsignedInt(eventMaxEvents, buffer);
                // The code string takes 9 bytes here, matching readObject.
                TypeWriter.writeStr(systemAuthCode, buffer, SYSTEM_AUTH_CODE_LEN + 1);
                TypeWriter.writeByteArray(systemAuthKeyLong, buffer);
            }
            if (clevel >= 35)
            {
                // The lockdown byte is written from level 35, then the MQTT token and id from
                // level 37, which close the record.
                buffer.put(lockdownSecLevel);
            }
            if (clevel >= 37)
            {
                TypeWriter.writeByteArray(mqttAccessToken, buffer);
                TypeWriter.writeByteArray(mqttSystemId, buffer);
            }            
        }
    }

    @Override
    public String print()
    {
        // Masks each byte to 0 to 255 and prints it as two lowercase hex digits, so a byte of -1
        // prints as ff and six bytes give 12 characters.
        StringBuilder sysidkey = new StringBuilder();
        for(byte value: systemIdKey)
            sysidkey.append(String.format("%02x", (short)(value&255)));
        // Adds the name, the hex id key and the raw flag word in decimal to the base description.
        return super.print() + ", name:" + name + ", systemIdKey:" + sysidkey.toString() + ", pcClientSettings:" + pcClientSettings;
    }
}
