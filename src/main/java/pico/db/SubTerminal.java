/*
 * SubTerminal holds one sub terminal entry of the terminal list: a name, three byte arrays
 * (capabilities, serial number, security levels) and several int settings. readObject and
 * writeObject share one byte layout, and each field is handled in the same order on both sides.
 * Backlight and tamper bytes appear only when isFactor100 is true, and the aux relay and external
 * input bytes appear only when getClevel is at least 30, so reader and writer must see the same
 * context. init fills defaults, and clone gives each copy its own arrays so isModified can compare
 * them with the stored copy.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

// Sub terminal item for the terminal list.
public class SubTerminal extends DBObject {
	
	// Members
	private	String	name;
	private	byte[]	capabilities;	// Subterminal capabilities
	private	byte[]	serialNumber;	// Subterminal serial number
	/**
	 * Holds one byte per time zone index, which setSecurityLevel(int, int) addresses directly;
	 * init fills it with three bytes of 15.
	 */
	private	byte[]  securityLevel;
	private	boolean	flexiMenuEnabled;
	private	int		welcomeAnnounce;
	private	int		defaultMenuState;
	private	int		backlightTZMask;
	private	int		tamperSensitivity;
	private	int		auxRelayFunc;
	private	int		extIn1Func;
	private	int		extIn2Func;


	// Restriction constants.
	private static final int CAPABILITIES_BYTE_SIZE = 8;
	private static final int SERIALNUMBER_BYTE_SIZE = 6;
	public static final int MAX_NAME_LEN = 8;

	// State Constants
	public static final int MENU_STATE_STANDARD_MENU		= 0;
	public static final int MENU_STATE_ENTRY_PHONE_LIST		= 1;

	// Welcome announce constants
	public static final int WELCOME_ANNOUNCE_NONE			= 0;
	public static final int WELCOME_ANNOUNCE_WELCOME		= 1;
	public static final int WELCOME_ANNOUNCE_WELCOME_BACK	= 2;

	// Defaults
	public static final int DEFAULT_WELCOME_ANNOUNCE	= WELCOME_ANNOUNCE_WELCOME;
	public static final int DEFAULT_MENU_STATE			= MENU_STATE_STANDARD_MENU;
	

	// Constructors
	public SubTerminal(SystemContext c) {
		// The context is set first because readObject and writeObject branch on isFactor100 and
		// getClevel.
		initSystemContextedData(c);
		initSpecialized();
	}
	public SubTerminal(SystemContext c, ByteBuffer serialized) throws IOException {
		initSystemContextedData(c);
		initFromBuffer(serialized);
	}


	/**
	 * @return the capabilities
	 */
	@Published
	public byte[] getCapabilities() {
		// The internal array is returned as is, so a caller that writes into it changes this
		// object and what isModified reports.
		return capabilities;
	}


	@Published
	public int getDefaultMenuState() {
		return defaultMenuState;
	}


	@Published
	public boolean getFlexiMenuEnabled() {
		return flexiMenuEnabled;
	}


	/**
	 * @return the name
	 */
	@Published
	public String getName() {
		return name;
	}


	@Published
	public byte[] getSecurityLevel() {
		return securityLevel;
	}


	/**
	 * @return the serialNumber
	 */
	@Published
	public byte[] getSerialNumber() {
		return serialNumber;
	}


	/**
	 * @return the welcomeAnnounce
	 */
	@Published
	public int getWelcomeAnnouncement() {
		return welcomeAnnounce;
	}


	@Published
	public int getTamperSensitivity(){
		return tamperSensitivity;
	}


	@Published
	public int getBacklight(){
		return backlightTZMask;
	}
	
	@Published
	public int getAuxRelayFunc() {
		return auxRelayFunc;
	}
	
	@Published
	public int getExtIn1Func() {
		return extIn1Func;
	}
	
	@Published
	public int getExtIn2Func() {
		return extIn2Func;
	}	
	
	@Published
	public void setAuxRelayFunc(int value) {
		this.auxRelayFunc = value;
	}
	
	@Published
	public void setExtIn1Func(int value) {
		this.extIn1Func = value;
	}
	
	@Published
	public void setExtIn2Func(int value) {
		this.extIn2Func = value;
	}
	
	
	/**
	 * @param value the capabilities to set
	 */
	@Published
	public void setCapabilities(byte[] value) {
		if (value.length != CAPABILITIES_BYTE_SIZE) {
			throw new IllegalArgumentException();
		}
		// The caller's array is kept by reference, so later edits to that array show up here.
		this.capabilities = value;
	}


	@Published
	public void setDefaultMenuState(int value) {
		this.defaultMenuState = value;
	}


	@Published
	public void setFlexiMenuEnabled(boolean value) {
		flexiMenuEnabled = false;	// Always false.
	}


	/**
	 * @param value the name to set
	 */
	@Published
	public void setName(String value) {
		this.name = value;
	}


	@Published
	public void setSecurityLevel(byte[] value) {
		if (value == null || value.length != 3) {
			throw new IllegalArgumentException();
		}
		this.securityLevel = value;
	}


	/**
	 * @param value the serialNumber to set
	 */
	@Published
	public void setSerialNumber(byte[] value) {
		if (serialNumber.length != SERIALNUMBER_BYTE_SIZE) {
			throw new IllegalArgumentException();
		}
		this.serialNumber = value;
	}


	/**
	 * @param value the welcomeAnnounce to set
	 */
	@Published
	public void setWelcomeAnnouncement(int value) {
		this.welcomeAnnounce = value;
	}


	@Published
	public void setTamperSensitivity(int value){
		this.tamperSensitivity = value;
	}


	@Published
	public void setBacklight(int value){
		this.backlightTZMask = value;
	}

	
	public void setSecurityLevel(int timezone, int level) {
		// The timezone must be a valid index, which is 0 to 2 after init. The level is cast to
		// byte and keeps only its low 8 bits, so 300 is stored as 44.
		if (timezone < 0 || timezone >= securityLevel.length) {
			throw new IllegalArgumentException();
		}
		securityLevel[timezone] = (byte) level;
	}


	/**
	 * Creates a copy of this subterminal.
	 * @return Deep clone
	 */
	@Override
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so each array field is passed through
			// cloneArray instead of being shared with this object.
			SubTerminal obj = (SubTerminal) super.clone();
			obj.capabilities = (byte[]) cloneArray(capabilities);
			obj.serialNumber = (byte[]) cloneArray(serialNumber);
			obj.securityLevel = (byte[]) cloneArray(securityLevel);
			return obj;
		} catch (CloneNotSupportedException ex) {
			// Callers receive null when cloning is refused.
			return null;
		}
	}
	

	@Override
	public void init() {
		// Fields not set here keep their current values. On a new object those values are 0, which
		// equals DEFAULT_MENU_STATE.
		name = "";
		capabilities = new byte[CAPABILITIES_BYTE_SIZE];
		serialNumber = new byte[SERIALNUMBER_BYTE_SIZE];
		securityLevel = new byte[]{15, 15, 15};
		welcomeAnnounce = DEFAULT_WELCOME_ANNOUNCE;
		backlightTZMask = 7;
		tamperSensitivity = 16;
		flexiMenuEnabled = false;
	}


    /**
     * Checks if the subterminal is actually installed (and known) at the terminal
     * @return True if the sub terminal is actually installed to the terminal
     */
    public boolean isInstalled() {
		// Counts as not installed only when both serial number and capabilities are all zero
		// bytes. A zero serial with capabilities[0] = 1 still returns true.
		byte[] test = new byte[serialNumber.length];
		if (Arrays.equals(serialNumber, test) &&
				Arrays.equals(capabilities, new byte[capabilities.length])) {
			return false;
		}
		else {
			return true;
		}
	}


	@Override
	public boolean isModified() {
		// The base check is done first. The three arrays are then compared element by element with
		// the snapshot from getCopyOfThis.
		boolean result = super.isModified();
		if (result == false) {
			// Check my own modifications
			SubTerminal copy = (SubTerminal) getCopyOfThis();
			result = !ArrayHelper.isEqualArray(this.capabilities, copy.capabilities) ||
					 !ArrayHelper.isEqualArray(this.serialNumber, copy.serialNumber) ||
					 !ArrayHelper.isEqualArray(this.securityLevel, copy.securityLevel);
		}
		return result;
	}


	/**
	 * Backlight, tamper, aux relay and external input values take no part in this comparison.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof SubTerminal)) {
			return false;
		}
		SubTerminal other = (SubTerminal) obj;
		if (!Arrays.equals(capabilities, other.capabilities)) {
			return false;
		}
		if (defaultMenuState != other.defaultMenuState) {
			return false;
		}
		if (flexiMenuEnabled != other.flexiMenuEnabled) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else {
			if (!name.equals(other.name)) {
				return false;
			}
		}
		if (!Arrays.equals(securityLevel, other.securityLevel)) {
			return false;
		}
		if (!Arrays.equals(serialNumber, other.serialNumber)) {
			return false;
		}
		if (welcomeAnnounce != other.welcomeAnnounce) {
			return false;
		}
		return true;
	}


	@Override
	public void readObject(ByteBuffer b) throws IOException {
		// SubTerminal object again differs from the rest!
		name = TypeReader.readStr(b, MAX_NAME_LEN, true);
		welcomeAnnounce = TypeReader.readUnsignedByte(b);
		defaultMenuState = TypeReader.readUnsignedByte(b);
		capabilities = TypeReader.readByteArray(b, CAPABILITIES_BYTE_SIZE);
		// The extra argument 2 matches the one passed to writeByteArray in writeObject, so both
		// sides treat the serial the same way.
		serialNumber = TypeReader.readByteArray(b, 2, SERIALNUMBER_BYTE_SIZE);
		securityLevel = TypeReader.readByteArray(b, 3);

		flexiMenuEnabled = TypeReader.readBoolean(b);


		// Factor 100 only fields
		if (this.isFactor100()) {
		   backlightTZMask = TypeReader.readUnsignedByte(b);
		   // b.get() is signed, unlike the unsigned backlight read. A byte written from 200 reads
		   // back as -56.
		   tamperSensitivity = b.get();
		}
		
		
		int clevel = getClevel();
		// The same threshold of 30 is used in writeObject. Both sides must agree or later bytes
		// shift.
		if (clevel >= 30 ) {
		   auxRelayFunc = b.get();

		   extIn1Func 	= b.get();
		   extIn2Func 	= b.get();
		}
	}


	@Override
	public void writeObject(ByteBuffer b) {
		// Write order must mirror readObject exactly, field by field.
		TypeWriter.writeStr(name, b, MAX_NAME_LEN);
		// Only the low 8 bits are written, so values above 255 wrap.
		b.put((byte) welcomeAnnounce);
		b.put((byte) defaultMenuState);
		TypeWriter.writeByteArray(capabilities, b);
		TypeWriter.writeByteArray(serialNumber, 2, b);
		TypeWriter.writeByteArray(securityLevel, b);

		TypeWriter.writeBoolean(flexiMenuEnabled, b);
		
		if (this.isFactor100()) {
		   // This block exists only for Factor 100 and matches the two reads in readObject.
		   b.put((byte) backlightTZMask);
		   b.put((byte) tamperSensitivity);
		}
		
		int clevel = getClevel();
		if (clevel >= 30) {			
		   b.put( (byte) auxRelayFunc);
		   b.put( (byte) extIn1Func );
		   b.put( (byte) extIn2Func);
		}
	}

}
