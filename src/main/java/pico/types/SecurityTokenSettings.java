/*
 * Holds the token policy settings as a DataObject whose values are exposed through @Published
 * getter and setter pairs. Accepted token kinds are kept as a bit mask of TOKEN_TYPE_ flags.
 * Personal codes are instead switched on by a length above zero rather than by a flag. The
 * is...Enabled helpers and nofTokenTypesEnabled derive their answers from these two fields.
 * Setters store values as given, so the MIN_ and MAX_ bounds declared here are not applied inside
 * this class.
 */
package pico.types;

import pico.data.DataObject;
import pico.data.annotation.Published;

public class SecurityTokenSettings extends DataObject {

    public static final int MAX_CODEKEY_BIT_SIZE = 64;
    public static final int DEFAULT_PERSONAL_CODE_SIZE = 0;
    public static final int DEFAULT_CODEKEY_BIT_SIZE = 40;// = 13 digits
    public static final int MIN_INVALIDATION_TIME = 0;
    public static final int MAX_INVALIDATION_TIME = 365;
    public static final int DEFAULT_INVALIDATION_TIME = 0;
    public static final int MIN_PERSONAL_CODE_LEN = 4;
    public static final int MAX_PERSONAL_CODE_LEN = 8;
    /**
     * Bit flags combined by OR into acceptedTokenTypes; for example, EM plus Mifare is 1 | 8 = 9.
     */
    public static final int TOKEN_TYPE_EM = 1 << 0;
    public static final int TOKEN_TYPE_PCODE = 1 << 1;
    public static final int TOKEN_TYPE_RF = 1 << 2;
    public static final int TOKEN_TYPE_MIFARE = 1 << 3;
    
    public static final boolean DEFAULT_ALLOW_MULTIPLE_SECURITYTOKENS = false;
    public static final boolean DEFAULT_PRIVATE_PIN_MODE = true;
    public static final boolean DEFAULT_MULTIPLE_ENCODINGS_ENABLED = false;
    public static final int DEFAULT_DEFAULT_ENCODING = 0;
    public static final int DEFAULT_ATTENDANCE_BREAKPOINT_TIME_MS = 0;
    public static final int DEFAULT_ATTENDANCE_BREAKPOINT_TIME = 0;
    public static final int MIN_ATTENDANCE_BREAKPOINT_TIME_MS = 0;
    /**
     * 23 hours 59 minutes in milliseconds: (82800 + 3540) * 1000 = 86,340,000.
     */
    public static final int MAX_ATTENDANCE_BREAKPOINT_TIME_MS = (23 * 3600 + 59 * 60) * 1000;
    
    public static final int DEFAULT_TOKEN_TYPES = TOKEN_TYPE_EM;
 
    /**
     * Zero means personal codes are disabled; the class declares 4 to 8 as the valid length range.
     */
    private int personalCodeLength;

    
    private int invalidationTime;

    
    private boolean allowMultipleSecurityTokens;
    
    private boolean privatePinMode;
    
    
    private boolean multipleEncodingsEnabled;
    
    private int defaultEncoding;
    
    private boolean duressTestActivated;
    
    private int attendanceBreakpointTime;
    
    private boolean irCodesSettingsEnabled;

    /**
     * Bit mask of TOKEN_TYPE_ flags; none of the helpers here consult the PCODE bit.
     */
    private int acceptedTokenTypes;
    
    private boolean disableBlacklist;

    public SecurityTokenSettings() {
        // Starts at MIN_PERSONAL_CODE_LEN, which is 4, not DEFAULT_PERSONAL_CODE_SIZE, so a fresh
        // instance reports personal codes as enabled.
        this.personalCodeLength = MIN_PERSONAL_CODE_LEN;
        this.invalidationTime = DEFAULT_INVALIDATION_TIME;
        this.allowMultipleSecurityTokens = DEFAULT_ALLOW_MULTIPLE_SECURITYTOKENS;
        this.privatePinMode = DEFAULT_PRIVATE_PIN_MODE;
        this.multipleEncodingsEnabled = DEFAULT_MULTIPLE_ENCODINGS_ENABLED;
        this.defaultEncoding = DEFAULT_DEFAULT_ENCODING;
        this.attendanceBreakpointTime = DEFAULT_ATTENDANCE_BREAKPOINT_TIME;
        // By default only EM tokens are accepted. duressTestActivated, irCodesSettingsEnabled and
        // disableBlacklist keep their initial value of false.
        this.acceptedTokenTypes = DEFAULT_TOKEN_TYPES;
    }

    @Published
    public boolean getAllowMultipleSecurityTokens() {
        return allowMultipleSecurityTokens;
    }


    @Published
    public int getAttendanceBreakpointTime() {
        return attendanceBreakpointTime;
    }


    @Published
    public int getDefaultEncoding() {
        return defaultEncoding;
    }

 
    @Published
    public boolean getDuressTestActivated() {
        return duressTestActivated;
    }


    @Published
    public int getInvalidationTime() {
        return invalidationTime;
    }


    @Published
    public boolean getIRCodesSettingsEnabled() {
        return irCodesSettingsEnabled;
    }
    

    @Published
    public boolean getMultipleEncodingsEnabled() {
        return multipleEncodingsEnabled;
    }

    @Published
    public int getPersonalCodeLength() {
        return personalCodeLength;
    }

    @Published
    public boolean getPrivatePinMode() {
        return privatePinMode;
    }

    @Published
    public int getAcceptedTokenTypes() {
        return acceptedTokenTypes;
    }

    @Published
    public boolean getDisableBlacklist() {
        return disableBlacklist;
    }
    
    
    // -------------------------------------------------------------------------
    @Published
    public void setAllowMultipleSecurityTokens(boolean value) {
        this.allowMultipleSecurityTokens = value;
    }

    @Published
    public void setAttendanceBreakpointTime(int value) {
        this.attendanceBreakpointTime = value;
    }
    

    @Published
    public void setDefaultEncoding(int value) {
        this.defaultEncoding = value;
    }
   
    @Published
    public void setDuressTestActivated(boolean value) {
        this.duressTestActivated = value;
    }
    
    @Published
    public void setAcceptedTokenTypes(int value) {
        this.acceptedTokenTypes = value;
    }
    
    @Published
    public void setInvalidationTime(int value) {
        this.invalidationTime = value;
    }
    

    @Published
    public void setIRCodesSettingsEnabled(boolean value) {
        this.irCodesSettingsEnabled = value;
    }
    

    @Published
    public void setMultipleEncodingsEnabled(boolean value) {
        this.multipleEncodingsEnabled = value;
    }
    

    @Published
    public void setPersonalCodeLength(int value) {
        this.personalCodeLength = value;
    }
    

    @Published
    public void setPrivatePinMode(boolean value) {
        this.privatePinMode = value;
    }
    
    @Published
    public void setDisableBlacklist(boolean value) {
        this.disableBlacklist = value;
    }
    
    public boolean isPersonalCodeEnabled() {
        return personalCodeLength > 0;
    }
 
    public boolean isTokenTypeEmEnabled() {
        // A non-zero AND means the bit is set; with the default mask of 1, only EM is reported.
        return (getAcceptedTokenTypes() & TOKEN_TYPE_EM) > 0;
    }
    
    public boolean isTokenTypeRfEnabled() {
        return (getAcceptedTokenTypes() & TOKEN_TYPE_RF) > 0;
    }
    
    public boolean isTokenTypeMifareEnabled() {
        return (getAcceptedTokenTypes() & TOKEN_TYPE_MIFARE) > 0;
    }
    /**
     * Counts personal codes by their length and the other kinds by their mask bits. The defaults
     * give 2: personal codes and EM.
     */
    public int nofTokenTypesEnabled() {
        int i = 0;
        if (isPersonalCodeEnabled()) i++;
        if (isTokenTypeEmEnabled()) i++;
        if (isTokenTypeRfEnabled()) i++;
        if (isTokenTypeMifareEnabled()) i++;
        return i;
    }

    public boolean isInvalidationTimeEnabled() {
        // Zero, the default, disables invalidation; the declared range runs up to 365.
        return invalidationTime > 0;
    }
    


    @Override
    public String toString() {
        // Covers only the six fields from personalCodeLength to defaultEncoding; the other flags,
        // the attendance time and the token mask are left out.
        StringBuilder sb = new StringBuilder();
        sb.append(" [personalCodeLength: ")
                .append(personalCodeLength);

        sb.append(", invalidationTime: ")
                .append(invalidationTime);

        sb.append(", allowMultipleSecurityTokens: ")
                .append(allowMultipleSecurityTokens);
     
        sb.append(", privatePINMode: ")
                .append(privatePinMode);
        
        sb.append(", multipleEncodingsEnabled: ")
                .append(multipleEncodingsEnabled);
        
        sb.append(", defaultEncoding :")
            .append(defaultEncoding);
        
        sb.append("]");

        return sb.toString();
    }

}
