/*
 * Holds one domain's settings record and converts it to and from a ByteBuffer. The record uses one
 * of two layouts, picked by getClevel(), and isFactor100() adds or drops fields within each. Most
 * settings are plain fields behind @Published getters and setters. Several boolean options and a
 * small numeric range are packed into the pcClientSettings bit word, and array fields get extra
 * handling in clone and isModified. readObject and writeObject must read and write the same fields
 * in the same order and widths for each layout, so a change to one needs the matching change in
 * the other.
 */
package pico.db;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;
import pico.utils.ArrayHelper;
import pico.utils.FlagsHelper;

/**
 * The record number from DBRecord is used as the domain address: getDomainAddr and
 * setDomainAddress read and write it.
 */
public class Domain extends DBRecord {

    private int timezone;
    private int timezoneId;
    private int invalidationTime;
    private String name;
    /**
     * Packed bit word: bit 0x01 is the out-of-sync alert, bits 1..7 hold the allowed time
     * difference, and the higher bits 0x1000 through 0x10_0000 are single flags. It is serialized
     * as an unsigned int only in the older layout.
     */
    private long pcClientSettings;
    /**
     * Sized to DBMetrics.EVENT_FILTER_SIZE; init fills Lo with 0x00 and Hi with 0xFF.
     */
    private byte[] eventFilterLo;
    private byte[] eventFilterHi;
    private int httpServiceController;
    private int personalCodeLength;
    private byte[] dcipCryptKey;
    private int defaultEncoding;
    private boolean privatePinMode;
    private byte systemSecurityLevel;
    private boolean activateTelnetServer;
    private boolean activateDemoMode;
    private long smtpServerAddress;
    private int smtpServerPort;
    private int attendanceBreakpointTime;
    private boolean duressTestActivated;
    private byte acceptedTokenTypes;
    private byte systemLanguage;
    private boolean disableBlacklist;
    private String freeField1Name;
    private String freeField2Name;
    private String freeNumberFieldName;
    private int freeField1Type;
    private int freeField2Type;
    private int freeNumberFieldType;
    private long lastBackupTime;
    /**
     * Always allocated as 6 rows of 3 bytes by init, readObject and resetIrCodes, and read and
     * written row by row as 18 bytes.
     */
    private byte[][] irCodes;
    private String organisationGroupNaming;
    /**
     * The three 24-byte arrays are read and written only in the older layout and only when clevel
     * is at least 0x1E; no accessor in this class exposes them.
     */
    private byte[] keyA;
    private byte[] keyB;
    private byte[] keyC;
    private boolean reservationEnabled;
    private byte smtpSecurity;
    private String smtpUser;
    private String smtpPwd;
    private String smtpServerPath;
    private String smtpFrom;
    private boolean emailActivated;
    private byte smtpAuthentication;
    private int domainMaster;
    /**
     * Read and written only in the newer layout when clevel is at least 0x23; resetRaisedSecurity
     * clears it back to 0.
     */
    private byte raised_security_level;

    public static final int DEFAULT_DOMAIN_ADDRESS = 0;
    public static final int INVALID_DOMAIN_ADDRESS = -1;

    public static final boolean DEFAULT_IRCODE_SETTINGS_ENABLED = false;

    public Domain(SystemContext c) {
        super(c, (short) 3
                , INVALID_DOMAIN_ADDRESS);
    }

    public Domain(SystemContext c, ByteBuffer serialized) throws IOException {
        super(c, (short) 3
                , INVALID_DOMAIN_ADDRESS, serialized);
    }

    @Published public boolean getActivateDemoMode() { return activateDemoMode; }
    @Published public boolean getActivateTelnetServer() { return activateTelnetServer; }
    /**
     * The flag getters cast the long word to int before testing a bit; every mask used here fits
     * in the low 21 bits, so the cast loses nothing they look at.
     */
    @Published public boolean getAlertIfTimeOutOfSync() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x01); }
    @Published public boolean getAllowMultipleSecurityTokens() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x1000); }
    /**
     * Masks bits 1..7 and shifts right once, giving 0..127; for example, a word of 0x15 masks to
     * 0x14, which shifts to 10.
     */
    @Published public int getAllowedTimeDifference() {
        long value = pcClientSettings & 0xfe;
        return ((int)(value >> 1));
    }
    @Published public int getDefaultEncoding() { return defaultEncoding; }
    public int getDomainAddr() { return getRecordNumber(); }
    @Published public byte[] getGlobalEventFilterHi() { return eventFilterHi; }
    @Published public byte[] getGlobalEventFilterLo() { return eventFilterLo; }
    @Published public String getFreeField1Name() { return freeField1Name; }
    @Published public String getFreeField2Name() { return freeField2Name; }
    @Published public String getFreeNumberFieldName() { return freeNumberFieldName; }
    @Published public int getFreeField1Type() { return freeField1Type; }
    @Published public int getFreeField2Type() { return freeField2Type; }
    @Published public int getFreeNumberFieldType() { return freeNumberFieldType; }
    @Published public int getHttpServiceController() { return httpServiceController; }
    @Published public boolean getDisableBlacklist() { return disableBlacklist; }
    @Published public void setDisableBlacklist(boolean value) { disableBlacklist = value; }
    @Published public int getInvalidationTime() { return invalidationTime; }
    @Published public byte[] getCryptKey() { return dcipCryptKey; }
    @Published public byte[][] getIRCodes() { return irCodes; }
    /**
     * Converts the stored timestamp into Java milliseconds before wrapping it in DateTime; the
     * field itself keeps the converter's own unit.
     */
    @Published public DateTime getLastBackupTime() {
        return new DateTime(DateTypeConverter.ACSTimeStampToJavaTimeStamp(lastBackupTime));
    }
    @Published public boolean getMultipleEncodingsEnabled() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x2000); }
    @Published public boolean getAutoLogoffEnabled() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x10_0000); }
    @Published public boolean getAutoLogoffDisabledEvent() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x08_0000); }
    @Override
    @Published public String getName() { return name; }

    @Published public String getOrganisationGroupNaming() { return organisationGroupNaming; }
    @Published public int getPersonalCodeLength() { return personalCodeLength; }
    @Published public boolean getPrivatePINMode() { return privatePinMode; }
    /**
     * Widens the stored byte with its sign, so a level set as 200 reads back as -56.
     */
    @Published public int getSystemSecurityLevel() { return systemSecurityLevel; }
    @Published public int getAcceptedTokenTypes() { return acceptedTokenTypes; }
    @Published public int getSystemLanguage() { return systemLanguage; }
    /**
     * The address is kept as a long and converted back to an Inet4Address through NetworkUtils on
     * every call.
     */
    @Published public Inet4Address getSmtpServer() { return NetworkUtils.longToInet4Address(smtpServerAddress); }
    @Published public int getSmtpServerPort() { return smtpServerPort; }
    @Published public int getAttendanceBreakpointTime() { return attendanceBreakpointTime; }
    @Published public boolean getDuressTestActivated() { return duressTestActivated; }
    @Published public int getTimezone() { return timezone; }
    @Published public int getTimezoneId() { return timezoneId; }
    @Published public boolean getZonesVisible() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x1_0000); }
    @Published  public boolean getRegistrationSent() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x2_0000); }
    @Published(context = 3) public boolean getReservationEnabled() { return reservationEnabled; }
    @Published(context = 3) public void setReservationEnabled(boolean value) { reservationEnabled = value; }
    @Published public boolean getIRCodesSettingsEnabled() { return FlagsHelper.isFlagSet((int)pcClientSettings, 0x4_0000); }
    @Published(context = 3) public int getSmtpSecurity() {return smtpSecurity;}
    @Published(context = 3) public int getSmtpAuthentication() {return smtpAuthentication;}
    @Published(context = 3) public String getSmtpUser () {return smtpUser;}
    @Published(context = 3) public String getSmtpPwd () {return smtpPwd;}
    @Published(context = 3) public String getSmtpServerPath () {return smtpServerPath;}
    @Published(context = 3) public String getSmtpFrom () {return smtpFrom;}
    @Published(context = 3) public boolean getEmailActivated() { return emailActivated; }
    @Published(context = 3) public int getDomainMaster() { return domainMaster; }

    @Published public void setActivateDemoMode(boolean value) { activateDemoMode = value; }

    @Published public void setActivateTelnetServer(boolean value) { activateTelnetServer = value; }

    @Published public void setAlertIfTimeOutOfSync(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x01, value); }
    @Published public void setAllowMultipleSecurityTokens(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x1000, value); }
    @Published
    public void setAllowedTimeDifference(int value)
    {
        // stored in bits 1..7 of the client settings
        pcClientSettings -= pcClientSettings & 0xfe;
        // The old bits are cleared first by subtracting them. Values wider than seven bits are
        // cut: 10 becomes 0x14 and reads back as 10, while 200 becomes 400, masks to 0x90 and
        // reads back as 72.
        int v = (value << 1) & 0xfe;
        pcClientSettings += v;

    }

    @Published public void setCryptKey(byte[] value) { dcipCryptKey = value; }
    @Published public void setDefaultEncoding(int value) { defaultEncoding = value; }
    public void setDomainAddress(int value) { setRecordNumber(value); }

    @Published public void setFreeField1Name(String value) { freeField1Name = value; }
    @Published public void setFreeField2Name(String value) { freeField2Name = value; }
    @Published public void setFreeNumberFieldName(String value) { freeNumberFieldName = value; }
    @Published public void setFreeField1Type(int value) { freeField1Type = value; }
    @Published public void setFreeField2Type(int value) { freeField2Type = value; }
    @Published public void setFreeNumberFieldType(int value) { freeNumberFieldType = value; }

    @Published
    public void setGlobalEventFilterHi(byte[] value)
    {
        final int filtersize = getDBMetrics().EVENT_FILTER_SIZE;
        // Shorter filters are padded to EVENT_FILTER_SIZE with 0xFF, matching the default in init.
        // Longer arrays are copied and cut to that size. A null value throws
        // NullPointerException.
        eventFilterHi = Arrays.copyOf(value, filtersize);
        for (int i = value.length; i < eventFilterHi.length; i++) {
            eventFilterHi[i] = (byte) 0xFF;
        }
    }

    /**
     * Arrays.copyOf pads a short value with zeros, which is also init's default for the Lo filter;
     * no 0xFF fill is needed here as it is in the Hi setter. A null value throws
     * NullPointerException.
     */
    @Published
    public void setGlobalEventFilterLo(byte[] value)
    {
        final int filtersize = getDBMetrics().EVENT_FILTER_SIZE;

        eventFilterLo = Arrays.copyOf(value, filtersize);
    }

    @Published public void setHttpServiceController(int value) { httpServiceController = value; }
    @Published public void setInvalidationTime(int value) { invalidationTime = value; }
    /**
     * A null value throws NullPointerException at asMilliSeconds. The result is later written as
     * an unsigned int in the older layout.
     */
    @Published public void setLastBackupTime(DateTime value) {
        lastBackupTime = DateTypeConverter.JavaTimeStampToACSTimeStamp(value.asMilliSeconds());
    }
    @Published public void setMultipleEncodingsEnabled(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x2000, value); }
    @Published public void setAutoLogoffEnabled(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x10_0000, value); }
    @Published public void setAutoLogoffDisabledEvent(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x08_0000, value); }

    @Override
    @Published public void setName(String value) { name = value; }

    @Published public void setOrganisationGroupNaming(String value) { organisationGroupNaming = value; }
    @Published public void setPersonalCodeLength(int value) { personalCodeLength = value; }
    @Published public void setPrivatePINMode(boolean value) { privatePinMode = value; }
    /**
     * The byte cast truncates: 300 is stored as 44. The same holds for the token-type and language
     * setters.
     */
    @Published public void setSystemSecurityLevel(int value) { systemSecurityLevel = (byte)value; }
    @Published public void setAcceptedTokenTypes(int value) { acceptedTokenTypes = (byte)value; }
    @Published public void setSystemLanguage(int value) { systemLanguage = (byte)value; }
    @Published public void setSmtpServer(Inet4Address value) { smtpServerAddress = NetworkUtils.Inet4AddressToLong(value); }
    @Published public void setSmtpServerPort(int value) { smtpServerPort = value; }
    @Published(context = 3)  public void setEmailActivated(boolean value) {  emailActivated = value; }
    @Published public void setAttendanceBreakpointTime(int value) { attendanceBreakpointTime = value; }
    @Published public void setDuressTestActivated(boolean value) { duressTestActivated = value; }
    @Published public void setIRCodes (byte[][] value) {irCodes = value;}

    @Published public void setTimezone(int value) { timezone = value; }
    @Published public void setTimezoneId(int value) { timezoneId = value; }
    @Published public void setZonesVisible(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x1_0000, value); }
    @Published public void setRegistrationSent(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x2_0000, value); }
    @Published public void setIRCodesSettingsEnabled(boolean value) { pcClientSettings = FlagsHelper.setFlag(pcClientSettings, 0x4_0000, value); }
    @Published(context = 3)
    public void setSmtpSecurity(int value) { smtpSecurity = (byte)value; }
    @Published(context = 3)
    public void setSmtpAuthentication(int value) { smtpAuthentication = (byte)value; }
    @Published(context = 3)
    public void setSmtpUser(String value) { smtpUser = value; }
    @Published(context = 3)
    public void setSmtpPwd(String value) { smtpPwd = value; }
    @Published(context = 3)
    public void setSmtpServerPath(String value) { smtpServerPath = value; }
    @Published(context = 3)
    public void setSmtpFrom(String value) { smtpFrom = value; }

    @Published
    public int getRaisedSecurityLevel() { return raised_security_level; }

    @Published
    public void setRaisedSecurityLevel(int value)
    {
        this.raised_security_level = (byte)value;
    }

    @Published(context = 3)
    public void setDomainMaster(int value) { domainMaster = value; }

    /**
     * The info record carries only the record number and the name; all other settings are dropped.
     */
    @Override
    public DomainInfo convertToInfoRecord()
    {
        DomainInfo d = new DomainInfo(getSystemContext(), getRecordNumber());
        d.setName(name);
        return d;
    }

    /**
     * Returns true only when a nonzero level was actually cleared, so callers can tell whether
     * anything changed.
     */
    public boolean resetRaisedSecurity()
    {
        if (raised_security_level == 0) {
            return false;
        } else {
            this.raised_security_level = 0;
            return true;
        }
    }

    /**
     * Gives the copy its own event-filter and IR-code arrays, so changing the clone's bytes does
     * not touch this object. The IR rows are copied one by one into a fresh 6x3 array.
     */
    @Override
    public Object clone() {
        Domain obj = (Domain) super.clone();

        obj.eventFilterHi = (byte[])cloneArray(eventFilterHi);
        obj.eventFilterLo = (byte[])cloneArray(eventFilterLo);
        obj.irCodes = new byte[6][3];
        for (int irChannel = 0; irChannel < irCodes.length; irChannel++) {
            obj.irCodes[irChannel] = (byte[])cloneArray(irCodes[irChannel]);
        }

        return obj;
    }


    /**
     * Sets the defaults used when no serialized data is given. The Lo filter starts all 0x00 and
     * the Hi filter all 0xFF, the security level is 1, PIN mode is private, and the SMTP port is
     * 587, the standard submission port.
     */
    @Override
    public void init() {

        timezone = 0;
        timezoneId = 0;
        invalidationTime = 0;
        name = "";
        pcClientSettings = 0;

        DBMetrics dbm = getDBMetrics();
        eventFilterLo = new byte[dbm.EVENT_FILTER_SIZE];
        eventFilterHi = new byte[dbm.EVENT_FILTER_SIZE];
        for (int i = 0; i < eventFilterLo.length; i++) {
            eventFilterLo[i] = 0x00;
            eventFilterHi[i] = (byte) 0xFF;
        }
        httpServiceController = 0;
        personalCodeLength = 0;
        // Starts as a zero-filled 16-byte array, the same length readObject reads for this field.
        dcipCryptKey = new byte[16];
        defaultEncoding = 0;
        lastBackupTime = 0;
        systemSecurityLevel = 1;
        activateDemoMode = false;
        activateTelnetServer = false;
        smtpServerAddress = 0;
        smtpServerPort = 587;
        attendanceBreakpointTime = 0;
        duressTestActivated = false;
        acceptedTokenTypes = 0x01;
        systemLanguage = 0x00;
        freeField1Name = "";
        freeField2Name = "";
        freeNumberFieldName = "";
        irCodes = new byte[6][3];
        organisationGroupNaming = "";
        privatePinMode = true;
        keyA = new byte[24];
        keyB = new byte[24];
        keyC = new byte[24];
        smtpUser = "";
        smtpPwd = "";
        smtpServerPath = "";
        smtpFrom = "";
    }

    /**
     * When the superclass reports no change, this compares the event filters and then each IR-code
     * row against the snapshot from getCopyOfThis. It stops at the first row that differs.
     */
    @Override
    public boolean isModified() {
        boolean result = super.isModified();
        if (!result) {
            Domain copy = (Domain) getCopyOfThis();
            result = (!ArrayHelper.isEqualArray(eventFilterHi, copy.eventFilterHi)
                    || !ArrayHelper.isEqualArray(eventFilterLo, copy.eventFilterLo));
        }
        if (!result) {
            for (int channel = 0; channel < irCodes.length; channel++) {
                result = !ArrayHelper.isEqualArray(irCodes[channel], ((Domain) getCopyOfThis()).irCodes[channel]);
                if (result) break;
            }
        }

        return result;
    }

    /**
     * Replaces the rows with fresh zero-filled arrays instead of clearing the old ones, so any
     * array already returned by getIRCodes keeps its old bytes.
     */
    public void resetIrCodes() { irCodes = new byte[6][3]; }

    @Override
    public String toString() {
        // The concatenation turns a null name into the text "null" rather than throwing.
        return "" + name;
    }

    /**
     * Reads this record's fields after the superclass has consumed its own part of the buffer.
     * Clevel below 0x21 selects the longer older layout, and anything else selects the short newer
     * one.
     */
    @Override
    public void readObject(ByteBuffer b) throws IOException {
        super.readObject(b);

        final int clevel = getClevel();
        final DBMetrics dbm = getDBMetrics();
        final boolean isf100 = isFactor100();

        if (clevel < 0x21) {
            if (isf100) {
                // Skips one byte that writeObject fills with the record number when isFactor100 is
                // set; the value read is discarded.
                TypeReader.readUnsignedByte(b);
            }
            timezone = b.getInt();
            // Reads the whole packed settings word; the flag and time-difference accessors decode
            // it later.
            pcClientSettings = TypeReader.readUnsignedInt(b);
            timezoneId = TypeReader.readUnsignedShort(b);
            invalidationTime = TypeReader.readUnsignedShort(b);
            // Names occupy a fixed 33-byte slot; the free-field names below use 16 bytes and the
            // SMTP strings 65.
            name = TypeReader.readStr(b, 33, true);
            personalCodeLength = b.get();
            activateTelnetServer = TypeReader.readBoolean(b);
            activateDemoMode = TypeReader.readBoolean(b);
            systemSecurityLevel = b.get();
            httpServiceController = TypeReader.readUnsignedByte(b);
            eventFilterLo = TypeReader.readByteArray(b, dbm.EVENT_FILTER_SIZE);
            eventFilterHi = TypeReader.readByteArray(b, dbm.EVENT_FILTER_SIZE);
            dcipCryptKey = TypeReader.readByteArray(b, 16);
            smtpServerAddress = TypeReader.readUnsignedInt(b);
            smtpServerPort = TypeReader.readUnsignedShort(b);
            attendanceBreakpointTime = TypeReader.readUnsignedShort(b);
            duressTestActivated = TypeReader.readBoolean(b);
            acceptedTokenTypes = b.get();
            systemLanguage = b.get();
            // Language codes 0 and 1 are swapped between the stream and the field, and every other
            // code passes through unchanged. A stored 0 becomes 1 here, and writeObject swaps it
            // back.
            if (systemLanguage == 0) systemLanguage = 1;
            else if (systemLanguage == 1) systemLanguage = 0;
            disableBlacklist = TypeReader.readBoolean(b);
            lastBackupTime = TypeReader.readUnsignedInt(b);
            defaultEncoding = b.get();
            privatePinMode = TypeReader.readBoolean(b);

            // Inside this branch clevel is at most 0x20, so the free fields are skipped only when
            // isFactor100 is set and clevel is exactly 0x20 (32). That same case reads the SMTP
            // block further down instead.
            if (!isf100 || clevel < 32) {
                freeField1Name = TypeReader.readStr(b, 16, true);
                freeField2Name = TypeReader.readStr(b, 16, true);
                freeNumberFieldName = TypeReader.readStr(b, 16, true);
                freeField1Type = b.get();
                freeField2Type = b.get();
                freeNumberFieldType = b.get();
            }

            irCodes = new byte[6][3];
            for (byte[] cs : irCodes) {
                for (int c = 0; c < cs.length; c++) {
                    cs[c] = b.get();
                }
            }

            if (!isf100 || clevel < 32) {
                organisationGroupNaming = TypeReader.readStr(b, 16, true);
            }

            // For example, isFactor100 false with clevel 0x1F reads the free fields, the IR codes,
            // the group naming and all three keys, but no SMTP block.
            if (clevel >= 0x1E) {
                keyA = TypeReader.readByteArray(b, 24);
                keyB = TypeReader.readByteArray(b, 24);
                keyC = TypeReader.readByteArray(b, 24);
            }

            // Only the isFactor100 records at clevel 0x20 carry reservation and mail settings.
            // Other older records keep whatever values these fields already held.
            if (isf100 && clevel == 0x20) {
                reservationEnabled = TypeReader.readBoolean(b);
                smtpSecurity = b.get();
                smtpUser = TypeReader.readStr(b, 65, true);
                smtpPwd  = TypeReader.readStr(b, 65, true);
                smtpServerPath = TypeReader.readStr(b, 65, true);
                smtpFrom = TypeReader.readStr(b, 65, true);
                emailActivated = TypeReader.readBoolean(b);
                smtpAuthentication = b.get();
            }
        } else
        // newer format: event filter is disabled
        {
            // The newer layout carries no event filters, so both fields are pointed at one shared
            // zero-filled array. Writes through either getter therefore show up in the other.
            eventFilterLo = new byte[dbm.EVENT_FILTER_SIZE];
            eventFilterHi = eventFilterLo;

            // Fields absent from this layout, such as pcClientSettings, the SMTP address and the
            // keys, are not assigned here and keep the values the object already held.
            timezone = b.getInt();
            timezoneId = TypeReader.readUnsignedShort(b);
            name = TypeReader.readStr(b, 33, true);

            systemLanguage = b.get();
            if (systemLanguage == 0) systemLanguage = 1;
            else if (systemLanguage == 1) systemLanguage = 0;

            irCodes = new byte[6][3];
            for (byte[] cs : irCodes) {
                for (int c = 0; c < cs.length; c++) {
                    cs[c] = b.get();
                }
            }

            // One signed byte, so masters above 127 read back negative.
            if (isf100) {
                domainMaster = b.get();
            }

            if (clevel >= 0x23) {
                raised_security_level = b.get();
            }
        }
    }

    /**
     * Writes fields in exactly the order, widths and conditions that readObject reads them, after
     * the superclass has written its own part.
     */
    @Override
    public void writeObject(ByteBuffer b) {
        super.writeObject(b);
        final int clevel = getClevel();
        final boolean isf100 = isFactor100();

        if (clevel < 0x21) {
            if (isf100) {
                // The record number is cut to one byte, so numbers above 255 wrap; readObject
                // discards this byte anyway.
                b.put((byte)getRecordNumber());
            }
            b.putInt(timezone);
            TypeWriter.writeUnsignedInt(pcClientSettings, b);
            TypeWriter.writeUnsignedShort(timezoneId, b);
            TypeWriter.writeUnsignedShort(invalidationTime, b);
            TypeWriter.writeStr(name, b, 33);
            b.put((byte)personalCodeLength);
            TypeWriter.writeBoolean(activateTelnetServer, b);
            TypeWriter.writeBoolean(activateDemoMode, b);
            b.put(systemSecurityLevel);
            b.put((byte)httpServiceController);

            // Arrays are written at their current length. Lengths other than EVENT_FILTER_SIZE and
            // 16 would shift every later field relative to what readObject expects.
            TypeWriter.writeByteArray(eventFilterLo, b);
            TypeWriter.writeByteArray(eventFilterHi, b);
            TypeWriter.writeByteArray(dcipCryptKey, b);
            TypeWriter.writeUnsignedInt(smtpServerAddress,b);
            TypeWriter.writeUnsignedShort(smtpServerPort, b);
            TypeWriter.writeUnsignedShort(attendanceBreakpointTime, b);
            TypeWriter.writeBoolean(duressTestActivated, b);
            b.put(acceptedTokenTypes);

            // Applies the same 0/1 swap as readObject, so a read followed by a write keeps the
            // original byte.
            byte lang;
            if (systemLanguage == 0) lang = 1;
            else if (systemLanguage == 1) lang = 0;
            else lang = systemLanguage;
            b.put(lang);

            TypeWriter.writeBoolean(disableBlacklist, b);
            TypeWriter.writeUnsignedInt(lastBackupTime, b);

            b.put((byte)defaultEncoding);
            TypeWriter.writeBoolean(privatePinMode, b);

            // Must match the read condition exactly; for isFactor100 records at clevel 0x20 the
            // free fields and group naming are left out.
            if (!isf100 || clevel < 32) {
                TypeWriter.writeStr(freeField1Name, b, 16);
                TypeWriter.writeStr(freeField2Name, b, 16);
                TypeWriter.writeStr(freeNumberFieldName, b, 16);
                b.put((byte) freeField1Type);
                b.put((byte) freeField2Type);
                b.put((byte) freeNumberFieldType);
            }

            // Writes the rows in order with no length prefix; readObject assumes exactly 6 rows of
            // 3 bytes.
            for (byte[] cs : irCodes) {
                for (int c = 0; c < cs.length; c++) {
                    b.put(cs[c]);
                }
            }

            if (!isf100 || clevel < 32) {
                TypeWriter.writeStr(organisationGroupNaming, b, 16);
            }

            if (clevel >= 0x1E) {
                TypeWriter.writeByteArray(keyA, b);
                TypeWriter.writeByteArray(keyB, b);
                TypeWriter.writeByteArray(keyC, b);
            }

            // Only isFactor100 records at clevel 0x20 get the reservation and mail block,
            // mirroring the read side.
            if (isf100 && clevel == 0x20) {
                TypeWriter.writeBoolean(reservationEnabled, b);
                b.put(smtpSecurity);
                TypeWriter.writeStr(smtpUser, b, 65);
                TypeWriter.writeStr(smtpPwd, b, 65);
                TypeWriter.writeStr(smtpServerPath, b, 65);
                TypeWriter.writeStr(smtpFrom, b, 65);
                TypeWriter.writeBoolean(emailActivated, b);
                b.put(smtpAuthentication);
            }
        } else
        // newer format: no event filter
        {
            // The newer layout leaves out the event filters, the settings word and most scalar
            // settings, so those values do not survive a write and read in this layout.
            b.putInt(timezone);
            TypeWriter.writeUnsignedShort(timezoneId, b);
            TypeWriter.writeStr(name, b, 33);

            byte lang;
            if (systemLanguage == 0) lang = 1;
            else if (systemLanguage == 1) lang = 0;
            else lang = systemLanguage;
            b.put(lang);

            for (byte[] cs : irCodes) {
                for (int c = 0; c < cs.length; c++) {
                    b.put(cs[c]);
                }
            }

            // Truncated to one byte to match the single byte readObject reads back.
            if (isf100) {
                b.put((byte)domainMaster);
            }

            // Written only from clevel 0x23 on, matching the read side; lower newer-layout levels
            // drop the raised security level.
            if (clevel >= 0x23) {
                b.put(raised_security_level);
            }
        }
    }
}
