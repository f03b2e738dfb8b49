/*
 * Holds a dealer unit's discovery record and converts it to and from a fixed binary layout.
 * readObject and writeObject walk the fields in the same order, using TypeReader and TypeWriter.
 * The struct version is stored first and decides how many trailing fields exist, and getStructSize
 * gives the matching byte count. IPv4 values are kept as unsigned 32-bit longs and exposed as
 * Inet4Address through NetworkUtils. Runtime flags such as flagNetState are not part of the binary
 * form, so assignTo copies them separately.
 */
package pico.comm.discovery;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.comm.NetworkUtils;
import pico.comm.io.Streamable;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;

/**
 * Represents a dealer unit's discovery information and some extra info that may
 * be set at runtime.
 */
public class DiscoveryInfo implements Cloneable, Streamable {

    public static final int CAPABILITIES_BYTE_SIZE = 8;
    public static final int MAC_BYTE_SIZE = 6;
    /**
     * Version 2 adds the four-byte cLevel to the 138 bytes of version 1, giving 142. Version 3
     * adds a two-byte responsePort and a one-byte isWan, giving 145.
     */
    static final int STRUCT_SIZE_VERSION1 = 138;
    static final int STRUCT_SIZE_VERSION2 = 142;
    static final int STRUCT_SIZE_VERSION3 = 145;
    public static final int STRUCT_VERSION1 = 1;
    public static final int STRUCT_VERSION2 = 2;
    public static final int STRUCT_VERSION3 = 3;
    public static final short DISCOVERY_TYPE_DISCOVER = 1;
    public static final short DISCOVERY_TYPE_NEW_PARAMS = 2;
    public static final int MAX_CONTROLLER_NAME_LEN = 32;
    public static final int MAX_DOMAIN_NAME_LEN = 32;
    public static final int MAX_PRODUCT_TYPE_LEN = 4;
    public static final int UNDEFINED_NODE_ADDRESS = -1;
    /**
     * validateCookie accepts either constant, while isDcu accepts only MAGIC_COOKIE. readObject
     * reads the cookie as a field exactly as wide as MAGIC_COOKIE, so both constants have to fit
     * that width to be matched.
     */
    static final String MAGIC_COOKIE = "c99Qa34ls-..?. 1dg-2fdiF";
    static final String MAGIC_COOKIE2 = "f99lf-,234*..w.aop.?aIk1";
    /**
     * Declared public for information only, do not change the content!
     */
    public long structVersion;
    private String magicCookie;
    public short type;
    /**
     * Kept as a short so it goes to the wire as one unsigned byte. Values read back can be
     * anywhere in 0–255, and getInstalled treats any nonzero value as installed.
     */
    private short installed;
    public int node; // ushort
    public long firmwareVersion; //uint
    public long hardwareVersion; // uint
    public String productType; // indicates the type of hardware platform along with the hardware version
    /**
     * These addresses are unsigned 32-bit values held in longs. writeObject emits each one as four
     * big-endian bytes.
     */
    private long ip = 0L; //IP v4 address
    private long netmask = 0L;
    private long gateway = 0L;
    public byte[] mac = new byte[MAC_BYTE_SIZE];
    public int systemHttpController; // ushort
    public String controllerName = null;
    private String siteDomainName = "";
    public byte[] capabilities = new byte[CAPABILITIES_BYTE_SIZE];
    public long cLevel; // uint
    public int responsePort; // ushort
    private long ip2 = 0L; // secondary IP v4 address
    private long netmask2 = 0L;
    public boolean isWan;
    /**
     * The fields from here down are not part of the binary struct: readObject and writeObject
     * never touch them. assignTo copies only the four flag fields among them.
     */
    public int location = UNDEFINED_NODE_ADDRESS;
    public int domainId = UNDEFINED_NODE_ADDRESS;
    public boolean useDhcp;
    public boolean activateLanDhcp;
    public String domainName;
    public String locationName;
    public boolean enableWan = true;
    public boolean isTcu = false;
    /**
     * Set to <strong>true</strong> when the discovery info is obtained through
     * the subnet broadcast address; <strong>false</strong> indicates the
     * discovery info is received from the internet router.
     */
    public boolean flagIsBroadcastResponse;

    /**
     * Passing false stores an empty cookie, so validateCookie and isDcu both return false
     * afterwards.
     */
    public void setIsDcu(boolean val) {
	if (val) {
	    magicCookie = MAGIC_COOKIE;
	} else {
	    magicCookie = "";
	}
    }

    public enum NetState {

	Unknown, Available, Unavailable
    }
    public NetState flagNetState = NetState.Unknown;
    public boolean flagNodeAddressConflict;
    public boolean flagNodeAddressInvalid;

    /**
     * Initializes a new DiscoveryInfo instance.
     */
    public DiscoveryInfo() {
	type = DISCOVERY_TYPE_DISCOVER;
	// -1 is written as the unsigned short 0xFFFF, so after a round trip through the binary form
	// node reads back as 65535.
	node = UNDEFINED_NODE_ADDRESS;
    }

    /**
     * Initializes a new DiscoveryInfo instance with a specified struct version.
     *
     * @param structversion Specifies the version of the discovery info
     * structure in use.
     */
    public DiscoveryInfo(long structversion) {
	structVersion = structversion;
    }

    /**
     * Get the IPv4 gateway address.
     *
     * @return
     */
    public Inet4Address getGateway() {
	return NetworkUtils.longToInet4Address(gateway);
    }

    /**
     * Returns whether the dealer is installed or not.
     *
     * @return
     */
    public boolean getInstalled() {
	return installed != 0;
    }

    /**
     * Get the dealer unit's IPv4 address
     *
     * @return
     */
    public Inet4Address getIp() {
	return NetworkUtils.longToInet4Address(ip);
    }

    /**
     * Get Ipv4 netmask
     *
     * @return
     */
    public Inet4Address getNetmask() {
	return NetworkUtils.longToInet4Address(netmask);
    }

    /**
     * Get the secondary IPv4 address
     *
     * @return
     */
    public Inet4Address getIp2() {
	return NetworkUtils.longToInet4Address(ip2);
    }

    /**
     * Get the secondary IPv4 netmask
     *
     * @return
     */
    public Inet4Address getNetmask2() {
	return NetworkUtils.longToInet4Address(netmask2);
    }

    void setMagicCookie(String magicCookie) {
	this.magicCookie = magicCookie;
    }

    /**
     * Only versions 1 to 3 are known; any other value throws IllegalArgumentException. For
     * example, 3 gives 145 bytes.
     */
    public static int getStructSize(long structversion) {
	int v = (int) structversion;
	int result;
	switch (v) {
	    case STRUCT_VERSION1:
		result = STRUCT_SIZE_VERSION1;
		break;
	    case STRUCT_VERSION2:
		result = STRUCT_SIZE_VERSION2;
		break;
	    case STRUCT_VERSION3:
		result = STRUCT_SIZE_VERSION3;
		break;
	    default:
		throw new IllegalArgumentException();
	}
	return result;
    }

    public void setGateway(Inet4Address gateway) {
	this.gateway = NetworkUtils.Inet4AddressToLong(gateway);
    }

    public void setInstalled(boolean Installed) {
	if (Installed) {
	    installed = 1;
	} else {
	    installed = 0;
	}
    }

    public void setIp(Inet4Address ip) {
	this.ip = NetworkUtils.Inet4AddressToLong(ip);
    }

    public void setIp2(Inet4Address ip) {
	this.ip2 = NetworkUtils.Inet4AddressToLong(ip);
    }

    /**
     * Copies exactly MAC_BYTE_SIZE bytes, ignoring any extra source bytes. A source shorter than
     * six bytes makes System.arraycopy throw.
     */
    public void setMAC(byte[] MAC) {
	System.arraycopy(MAC, 0, this.mac, 0, this.mac.length);
    }

    public void setNetmask(Inet4Address netmask) {
	this.netmask = NetworkUtils.Inet4AddressToLong(netmask);
    }

    public void setNetmask2(Inet4Address netmask) {
	this.netmask2 = NetworkUtils.Inet4AddressToLong(netmask);
    }


    public void assignTo(DiscoveryInfo other) {
	// The buffer is sized from this object's version, so a structVersion outside 1–3 throws here
	// before anything is copied.
	ByteBuffer bb = ByteBuffer.allocate(DiscoveryInfo.getStructSize(structVersion));
	// Copies the struct fields by serializing this object and deserializing the bytes into other.
	// Position is reset to 0 so that the read starts at the first written byte.
	this.writeObject(bb);
	bb.position(0);
	try {
	    other.readObject(bb);
	} catch (IOException ex) {
	    Logger.getLogger(DiscoveryInfo.class.getName()).log(Level.SEVERE, null, ex);
	}
	// These flags are not in the binary form, so they are copied directly. This happens even when
	// the read above failed and was only logged.
	other.flagIsBroadcastResponse = flagIsBroadcastResponse;
	other.flagNetState = flagNetState;
	other.flagNodeAddressConflict = flagNodeAddressConflict;
	other.flagNodeAddressInvalid = flagNodeAddressInvalid;
    }


    /**
     * Gives the clone its own mac and capabilities arrays, so changing one object's bytes does not
     * affect the other. The class implements Cloneable, so super.clone succeeds.
     */
    @Override
    public Object clone() {
	try {
	    DiscoveryInfo clonedObj = (DiscoveryInfo) super.clone();
	    clonedObj.mac = new byte[MAC_BYTE_SIZE];
	    System.arraycopy(mac, 0, clonedObj.mac, 0, mac.length);
	    clonedObj.capabilities = new byte[CAPABILITIES_BYTE_SIZE];
	    System.arraycopy(capabilities, 0, clonedObj.capabilities, 0, capabilities.length);
	    return clonedObj;
	} catch (CloneNotSupportedException ex) {
	    Logger.getLogger(DiscoveryInfo.class.getName()).log(Level.SEVERE, null, ex);
	    return null;
	}
    }

    /**
     * True when this unit's node address equals the system HTTP controller address and the unit is
     * marked installed.
     */
    public boolean isHttpController() {
	return this.node == this.systemHttpController && this.getInstalled();
    }


    @Override
    public void readObject(ByteBuffer buffer) throws IOException {
	// structVersion must be read first because it decides below whether the version 2 and version
	// 3 tail fields follow.
	structVersion = TypeReader.readUnsignedInt(buffer);
	magicCookie = TypeReader.readStr(buffer, MAGIC_COOKIE.length(), true);
	type = TypeReader.readUnsignedByte(buffer);
	installed = TypeReader.readUnsignedByte(buffer);
	node = TypeReader.readUnsignedShort(buffer);
	firmwareVersion = TypeReader.readUnsignedInt(buffer);
	hardwareVersion = TypeReader.readUnsignedInt(buffer);
	productType = TypeReader.readStr(buffer, MAX_PRODUCT_TYPE_LEN, true);
	ip = TypeReader.readUnsignedInt(buffer);
	netmask = TypeReader.readUnsignedInt(buffer);
	gateway = TypeReader.readUnsignedInt(buffer);
	for (int i = 0; i < mac.length; i++) {
	    mac[i] = buffer.get();
	}
	systemHttpController = TypeReader.readUnsignedShort(buffer);
	// Each name field is one byte wider than its maximum length to leave room for a terminating
	// zero.
	siteDomainName = TypeReader.readStr(buffer, (MAX_DOMAIN_NAME_LEN + 1), true);
	controllerName = TypeReader.readStr(buffer, (MAX_CONTROLLER_NAME_LEN + 1), true);
	capabilities = TypeReader.readByteArray(buffer, CAPABILITIES_BYTE_SIZE);
	if (structVersion >= 2) {
	    cLevel = TypeReader.readUnsignedInt(buffer);
	}
	if (structVersion >= 3) {
	    responsePort = TypeReader.readUnsignedShort(buffer);
	    isWan = TypeReader.readBoolean(buffer);
	}
    }

    /**
     * magicCookie stays null until setIsDcu, setMagicCookie or readObject sets it. Calling this or
     * isDcu earlier throws NullPointerException.
     */
    public boolean validateCookie() {
	return magicCookie.equals(MAGIC_COOKIE) || magicCookie.equals(MAGIC_COOKIE2);
    }

    public boolean isDcu() {
	return magicCookie.equals(MAGIC_COOKIE);
    }


    @Override
    public void writeObject(ByteBuffer buffer) {
	// The field order and widths here must match readObject exactly. Any change has to be made in
	// both methods and in the STRUCT_SIZE constants.
	TypeWriter.writeUnsignedInt(structVersion, buffer);
	TypeWriter.writeByteArray(MAGIC_COOKIE.getBytes(), buffer);
	buffer.put((byte) type);
	buffer.put((byte) installed);
	TypeWriter.writeUnsignedShort(node, buffer);
	TypeWriter.writeUnsignedInt(firmwareVersion, buffer);
	TypeWriter.writeUnsignedInt(hardwareVersion, buffer);
	TypeWriter.writeStr(productType, buffer, MAX_PRODUCT_TYPE_LEN);
	TypeWriter.writeUnsignedInt(ip, buffer);
	TypeWriter.writeUnsignedInt(netmask, buffer);
	TypeWriter.writeUnsignedInt(gateway, buffer);
	TypeWriter.writeByteArray(mac, buffer);
	TypeWriter.writeUnsignedShort(systemHttpController, buffer);
	TypeWriter.writeStr(siteDomainName, buffer, MAX_DOMAIN_NAME_LEN + 1);
	TypeWriter.writeStr(controllerName, buffer, MAX_CONTROLLER_NAME_LEN + 1);
	TypeWriter.writeByteArray(capabilities, buffer);
	if (structVersion >= 2) {
	    TypeWriter.writeUnsignedInt(cLevel, buffer);
	}
	if (structVersion >= 3) {
	    TypeWriter.writeUnsignedShort(responsePort, buffer);
	    TypeWriter.writeBoolean(isWan, buffer);
	}
    }

}
