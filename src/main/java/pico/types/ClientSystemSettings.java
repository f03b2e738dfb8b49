/*
 * Holds the system-wide settings record as a DataObject: system name, language and security level,
 * SMTP mail setup, free-field labels and types, entryphone call timing and DTMF keys, and display
 * flags. Its @Published getters and setters mostly return or assign a private field as is. A few
 * do more work. The SMTP server address is kept as a long and converted to and from Inet4Address
 * through NetworkUtils on every get and set. setSystemName cleans names that fail
 * isSystemNameValid, and isModified adds a crypt key comparison to the base modification check.
 */
package pico.types;

import java.net.Inet4Address;

import pico.comm.NetworkUtils;
import pico.data.DataObject;
import pico.data.annotation.Published;

public class ClientSystemSettings extends DataObject {

	private String systemName = "";
	private int systemLanguageId = 0;
	private int systemSecurityLevel = 1;
	private boolean activateDemoMode = false;
	private boolean activateTelnetServer = false;
	/**
	 * Raw numeric form of the SMTP server address; only getSmtpServer and setSmtpServer touch it,
	 * through NetworkUtils, and it stays 0 until an address is set.
	 */
	private long smtpServerAddress = 0;
	/**
	 * Port 587 is the default until setSmtpServerPort is called; the setter applies no range
	 * check.
	 */
	private int smtpServerPort = 587;
	private DateTime lastBackupTime;
	
	private String freeField1Name;
	private String freeField2Name;
	private String freeNumberFieldName;
	private String extendedFreeFieldName;
	private int freeField1Type;
	private int freeField2Type;
	private int freeNumberFieldType;
	private int extendedFreeFieldType;

	private boolean registrationSent;
	/**
	 * Auto logoff starts enabled, while the other boolean flags here start false.
	 */
	private boolean autoLogoffEnabled = true;
	private boolean autoLogoffDisabledEvent;
	private int smtpSecurity;
	private int smtpAuthentication;
	private String smtpUser;
	private String smtpPwd;
	private String smtpServerPath;
	private String smtpFrom;
	/**
	 * Unlike its neighbours this field has no private modifier, so other classes in pico.types can
	 * read and write it without going through setEmailActivated.
	 */
	boolean emailActivated;
	private int apbClearanceTime;
	private boolean reservationEnabled;
	private int lockdownSecLevel;
	private String organisationGroupNaming;
	
	/**
	 * A negated character class used with String.matches, so the whole name may use only
	 * characters other than backslash, < > ! / { } ? | # = $ % & : and double quote. setSystemName
	 * replaces this same set of sixteen characters, so the regex and that list must be changed
	 * together.
	 */
	private final String REGEX_PATTERN_NO_BAD_CHAR = "[^\\\\<>!/{}\\?|#=$%&:\\\"]*$";

	/**
	 * Reference key string built from a fresh 16-byte array; cryptKey starts as its bytes, and
	 * isModified treats any other cryptKey content as a change.
	 */
	public static final String zero_crypt_key = new String(new byte[16]);
	/**
	 * Final and assigned only here; isModified and toString are its only readers in this class.
	 */
	private final byte[] cryptKey = zero_crypt_key.getBytes();
	
	private int callingTime;
	private int talkingTime;
	private int entryphoneListtype;
	
	private boolean acceptAreaCode;
	private int dtfmExtendTalkingTime;
	private int dtmfOpenUp;
	private int dtmfHangUp;
	private boolean answerByUsingOpenUpKey;
	private int maxShortNumbers;
	private boolean allowExtendingTalkingTime;
	
	private boolean showLocation;
	private boolean showApartment;
	private boolean showOrgGrp;
	
	@Published
	public boolean getActivateDemoMode() {
		return activateDemoMode;
	}

	@Published
	public boolean getActivateTelnetServer() {
		return activateTelnetServer;
	}

	@Published
	public boolean getReservationEnabled() {
		return reservationEnabled;
	}

	@Published
	public int getLockdownSecLevel() {
		return lockdownSecLevel;
	}

	@Published
	public boolean getAutoLogoffEnabled() {
		return autoLogoffEnabled;
	}
	
	@Published
	public boolean getAutoLogoffDisabledEvent() {
		return autoLogoffDisabledEvent;
	}

	@Published
	public String getFreeField1Name() {
		return freeField1Name;
	}
	
	@Published
	public int getFreeField1Type() {
		return freeField1Type;
	}
	
	@Published
	public String getFreeField2Name() {
		return freeField2Name;
	}
	
	@Published
	public int getFreeField2Type() {
		return freeField2Type;
	}
	
	@Published
	public String getFreeNumberFieldName() {
		return freeNumberFieldName;
	}
	
	@Published
	public int getFreeNumberFieldType() {
		return freeNumberFieldType;
	}
	
	@Published
	public String getExtendedFreeFieldName() {
		return extendedFreeFieldName;
	}
	
	@Published
	public int getExtendedFreeFieldType() {
		return extendedFreeFieldType;
	}
	
	@Published
	public String getOrganisationGroupNaming() {
		return organisationGroupNaming;
	}
	
	@Published
	public boolean getRegistrationSent() {
		return registrationSent;
	}

	@Published
	public Inet4Address getSmtpServer() {
		// Rebuilt from the stored long on every call, so the result follows the latest
		// setSmtpServer.
		return NetworkUtils.longToInet4Address(smtpServerAddress);
	}
	
	@Published
	public int getSmtpServerPort() {
		return smtpServerPort;
	}

	@Published
	public String getSystemName() {
		return systemName;
	}
	
	@Published
	public DateTime getLastBackupTime() {
		return lastBackupTime;
	}
	
	@Published
	public int getSystemLanguageId() {
		return systemLanguageId;
	}

	@Published
	public int getSystemSecurityLevel() {
		return systemSecurityLevel;
	}

	@Published
	public boolean getZonesVisible() {
		// Returns true whatever the other fields hold; there is no backing field or matching
		// setter.
		return true;
	}
	
	@Published
	public boolean getEmailActivated() {
		return emailActivated;
	}
	
	@Published
	public int getSmtpSecurity() {
		return smtpSecurity;
	}
	
	@Published
	public int getSmtpAuthentication() {
		return smtpAuthentication;
	}
	
	@Published
	public String getSmtpUser() {
		return smtpUser;
	}
	
	@Published
	public String getSmtpPwd() {
		return smtpPwd;
	}
	
	@Published
	public String getSmtpServerPath() {
		return smtpServerPath;
	}
	
	@Published
	public String getSmtpFrom() {
		return smtpFrom;
	}
	
	@Published
	public int getApbClearanceTime() {
		return apbClearanceTime;
	}
	
	@Published
	public int getEntryphoneListtype() {
		return entryphoneListtype;
	}
	
	/**
	 * Calling time, talking time and the DTMF values are plain ints; no unit or range is enforced
	 * by their getters or setters.
	 */
	@Published
	public int getCallingTime() {
		return callingTime;
	}
	
	@Published
	public int getTalkingTime() {
		return talkingTime;
	}
	
	@Published
	public boolean getAcceptAreaCode() {
		return acceptAreaCode;
	}
	
	@Published
	public int getDTMFExtendTalkingTime() {
		return dtfmExtendTalkingTime;
	}
	
	@Published
	public int getDTMFHangUp() {
		return dtmfHangUp;
	}
	
	@Published
	public int getDTMFOpenUp() {
		return dtmfOpenUp;
	}
	
	@Published
	public boolean getAnswerByUsingOpenUpKey() {
		return answerByUsingOpenUpKey;
	}
	
	@Published
	public boolean getAllowExtendingTalkingTime() {
		return allowExtendingTalkingTime;
	}
	
	@Published
	public int getMaxShortNumbers() {
		return maxShortNumbers;
	}
	
	@Published
	public void setApbClearanceTime(int value) {
		apbClearanceTime = value;
	}

	@Published
	public void setActivateDemoMode(boolean value) {
		activateDemoMode = value;
	}
	
	@Published
	public void setReservationEnabled(boolean value) {
		reservationEnabled = value;
	}
	
	@Published
	public void setLockdownSecLevel(int value) {
		lockdownSecLevel = value;
	}

	@Published
	public void setActivateTelnetServer(boolean value) {
		activateTelnetServer = value;
	}
	
	@Published
	public void setAutoLogoffEnabled(boolean value) {
		autoLogoffEnabled = value;
	}
	
	@Published
	public void setAutoLogoffDisabledEvent(boolean value) {
		autoLogoffDisabledEvent = value;
	}	
	
	@Published
	public void setOrganisationGroupNaming(String value) {
		organisationGroupNaming = value;
	}
	
	@Published
	public void setSmtpServer(Inet4Address value) {
		// Only the long form is stored, not the Inet4Address passed in; getSmtpServer converts it
		// back.
		smtpServerAddress = NetworkUtils.Inet4AddressToLong(value);
	}
	
	@Published
	public void setSmtpServerPort(int value) {
		smtpServerPort = value;
	}
	
	@Published
	public boolean getShowLocation() {
		return showLocation;
	}

	@Published
	public boolean getShowApartment() {
		return showApartment;
	}
	
	@Published
	public boolean getShowOrgGrp() {
		return showOrgGrp;
	}
	
	/**
	 * Keeps value unchanged when isSystemNameValid passes. Otherwise it replaces every forbidden
	 * character with an underscore and keeps at most the first 32 characters. For example,
	 * "Main/Door?" becomes "Main_Door_". A 40-character name with no forbidden characters fails
	 * only the length test and is cut to its first 32. value must not be null, because
	 * isSystemNameValid calls length() on it.
	 */
	@Published
	public void setSystemName(final String value) {
		// check if name is valid
		if (isSystemNameValid(value)) {
			this.systemName = value;
		} else {
			String newValue = value;
			// replace bad chars and cut to the maximum length
			String[] badStrings = {"\\", "<", ">", "!", "/", "{", "}", "?", "|", "$", "%", "&", ":", "\"", "#",
					"="};
			// Each replace swaps every occurrence of that character, so after the loop none of the
			// regex's excluded characters remain.
			for (String s : badStrings) {
				newValue = newValue.replace(s, "_");
			}
			// At exactly 32 characters the substring leaves the text as it is; only longer names
			// are shortened, which matches the > 32 limit in isSystemNameValid.
			if (newValue.length() >= 32) {
				newValue = newValue.substring(0, 32);
			}
			this.systemName = newValue;
		}
	}
	

	@Published
	public void setFreeField1Name(final String value) {
		freeField1Name = value;
	}
	
	@Published
	public void setFreeField1Type(final int value) {
		freeField1Type = value;
	}
	
	@Published
	public void setFreeField2Name(final String value) {
		freeField2Name = value;
	}
	
	@Published
	public void setFreeField2Type(final int value) {
		freeField2Type = value;
	}
	
	@Published
	public void setFreeNumberFieldName(final String value) {
		freeNumberFieldName = value;
	}
	
	@Published
	public void setFreeNumberFieldType(final int value) {
		freeNumberFieldType = value;
	}
	
	@Published
	public void setExtendedFreeFieldName(final String value) {
		extendedFreeFieldName = value;
	}
	
	@Published
	public void setExtendedFreeFieldType(final int value) {
		extendedFreeFieldType = value;
	}
	
	@Published
	public void setLastBackupTime(final DateTime value) {
		lastBackupTime = value;
	}
	
	@Published
	public void setRegistrationSent(final boolean value) {
		registrationSent = value;
	}
	
	@Published
	public void setSystemLanguageId(final int value) {
		this.systemLanguageId = value;
	}

	@Published
	public void setSystemSecurityLevel(final int value) {
		this.systemSecurityLevel = value;
	}
	
	@Published
	public void setEmailActivated(final boolean value) {
		emailActivated = value;
	}
	
	@Published
	public void setSmtpSecurity(final int value) {
		smtpSecurity = value;
	}
	
	@Published
	public void setSmtpAuthentication(final int value) {
		smtpAuthentication = value;
	}
	
	@Published
	public void setSmtpUser(final String value) {
		smtpUser = value;
	}
	
	@Published
	public void setSmtpPwd(final String value) {
		smtpPwd = value;
	}
	
	@Published
	public void setSmtpServerPath(final String value) {
		smtpServerPath = value;
	}
	
	@Published
	public void setSmtpFrom(final String value) {
		smtpFrom = value;
	}
	
	@Published
	public void setEntryphoneListtype(final int value) {
		entryphoneListtype = value;
	}
	
	@Published
	public void setCallingTime(final int value) {
		callingTime = value;
	}
	
	@Published
	public void setTalkingTime(final int value) {
		talkingTime = value;
	}
	
	@Published
	public void setAcceptAreaCode(final boolean value) {
		acceptAreaCode = value;
	}
	
	@Published
	public void setDTMFExtendTalkingTime(final int value) {
		dtfmExtendTalkingTime = value;
	}
	
	@Published
	public void setDTMFHangUp(final int value) {
		dtmfHangUp = value;
	}
	
	@Published
	public void setDTMFOpenUp(final int value) {
		dtmfOpenUp = value;
	}
	
	@Published
	public void setAnswerByUsingOpenUpKey(final boolean value) {
		answerByUsingOpenUpKey = value;
	}
	
	@Published
	public void setAllowExtendingTalkingTime(final boolean value) {
		allowExtendingTalkingTime = value;
	}
	
	@Published
	public void setMaxShortNumbers(final int value) {
		maxShortNumbers = value;
	}
	
	@Published
	public void setShowLocation(final boolean value) {
		showLocation = value;
	}

	@Published
	public void setShowApartment(final boolean value) {
		showApartment = value;
	}
	
	@Published
	public void setShowOrgGrp(final boolean value) {
		showOrgGrp = value;
	}

	/**
	 * True when DataObject's own tracking reports a change, or when cryptKey holds content other
	 * than zero_crypt_key. Both sides are compared as Strings built with the platform default
	 * charset.
	 */
	@Override
	public boolean isModified() {
		// a non-zero crypt key always counts as a modification
		return super.isModified() || (cryptKey != null && !zero_crypt_key.equals(new String(cryptKey)));
	}

	/**
	 * Rejects names longer than 32 characters before running the pattern; a name containing any
	 * character excluded by REGEX_PATTERN_NO_BAD_CHAR fails the match. A null name throws
	 * NullPointerException at length().
	 */
	public boolean isSystemNameValid(final String name) {
		if (name.length() > 32) {
			return false;
		}
		return name.matches(REGEX_PATTERN_NO_BAD_CHAR);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(" [language: ").append(systemLanguageId);
		sb.append(", domainName: ").append(systemName);
		sb.append(", systemSecurityLevel: ").append(systemSecurityLevel);
		// The systemName field is printed under the label domainName, and cryptKey is decoded as a
		// String with the default charset.
		sb.append(", cryptKey: ").append(cryptKey != null ? new String(cryptKey) : "null");
		sb.append("]");
		
		return sb.toString();
	}

}
