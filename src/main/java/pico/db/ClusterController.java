/*
 * Holds one record of system and local network settings and converts it to and from a fixed binary
 * layout through readObject and writeObject, which must keep the same field order and sizes. IPv4
 * addresses are kept as unsigned 32-bit values in longs and converted to Inet4Address by
 * NetworkUtils in each getter and setter. The record owns two SubTerminal and two SubModule child
 * records, and these are created, cloned, stored, serialized and checked for changes together with
 * it. The object fields stay null until init or readObject fills them, and clone, store and
 * writeObject rely on them being set.
 */
package pico.db;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.utils.ArrayHelper;

/**
 * This class contains all information about the system and the local network
 * environment (IP etc.)
 * 
 * 
 */
public class ClusterController extends DBRecord {
    public static final int MAX_FQN_NAME_LEN = 64;
    public static final int MAX_DYNDNS_ACCOUNT_PWD_LEN = 16;
    public static final int MAX_SUBTERMINALS = 2;
    public static final int MAX_SUBMODULES = 2;
    public static final int SERIALNUMBER_BYTE_SIZE = 6;
    public static final int CAPABILITIES_BYTE_SIZE = 8;

    /**
     * Never set from outside; readObject reads one unsigned byte into it and writeObject writes it
     * back, so a value of 0 to 255 round-trips and the later fields stay in place.
     */
    private int nodeAddrdummy;
    private RecordId organisationUnitId;
    private RecordId domainId;
    /**
     * Each address is an unsigned 32-bit value in a long and takes four bytes through
     * readUnsignedInt and writeUnsignedInt.
     */
    private long ethLanIp;
    private long ethLanNetmask;
    private long ethWanIp;
    private long ethWanNetmask;
    private long gateway;
    private long dns1;
    private long dns2;
    /**
     * Serialized only when clevel is at least 32; below that, readObject leaves it as it was.
     */
    private boolean ethLanActivateDhcpServer;
    private boolean ethWanDhcp;

    /**
     * Each string goes into a fixed-size slot whose length is given at its read and write call,
     * for example 33 for name and MAX_FQN_NAME_LEN for ntpServer.
     */
    private String name;
    private String ntpServer;
    private String smtpServer;
    private String hostName;
    private String domainName;
    private String dynDnsAccountName;
    private String dynDnsAccountPassword;
    private String dynDnsName;
    private String dynDnsServer;

    /**
     * Written as one byte and read back with a signed get, so only -128 to 127 round-trip; for
     * example 200 is written as byte -56 and comes back as -56.
     */
    private int dynDnsAccountType;

    /**
     * Always MAX_SUBTERMINALS long after init, readObject or setSubTerminal, since all three
     * create or check exactly that length.
     */
    private SubTerminal[] subTerminal;

    private SubModule[] subModule;

    /**
     * Exactly CAPABILITIES_BYTE_SIZE bytes, enforced by setCapabilities and by the fixed count
     * readObject reads.
     */
    private byte[] capabilities;
    private byte[] serialNumber; // 6 bytes

    private boolean installed;

    /**
     * Serialized as one signed byte only when clevel is at least 33.
     */
    private int micLevel;

    /**
     * Creates an empty record; init or readObject must fill the fields before clone, store or
     * writeObject.
     */
    public ClusterController(SystemContext c) {
        super(c, (short) 19, -1);
    }

    public ClusterController(SystemContext c, ByteBuffer data) throws IOException  {
        super(c, (short) 19, -1, data);
    }

    /**
     * The arrays and RecordIds are replaced with the results of cloneArray and cloneInstance
     * instead of keeping the references super.clone carried over; child records and ids must be
     * set, or this throws NullPointerException.
     */
    @Override
    public Object clone() {
        // Clone all fields of primitive type and subtype
        ClusterController obj = (ClusterController) super.clone();

        // Clone all objects
        obj.subTerminal = (SubTerminal[]) cloneArray(getSubTerminal());
        obj.subModule = (SubModule[]) cloneArray(getSubModule());
        obj.capabilities = (byte[]) cloneArray(getCapabilities());
        obj.serialNumber = (byte[]) cloneArray(getSerialNumber());
        obj.organisationUnitId = (RecordId) organisationUnitId.cloneInstance();
        obj.domainId = (RecordId) domainId.cloneInstance();
        return obj;
    }

    /**
     * Builds an info record with the same record number, copies only the name into it and stores
     * it before returning.
     */
    @Override
    public ClusterControllerInfo convertToInfoRecord() {
        ClusterControllerInfo c = new ClusterControllerInfo(getSystemContext(), getRecordNumber());
        c.setName(getName());
        c.store();
        return c;
    }

	/**
	 * Returns the internal array, so a caller that changes its bytes changes this record.
	 */
	@Published(context = 3)
    public byte[] getCapabilities() {
        return capabilities;
    }

	@Published(context = 3)
    public Inet4Address getDns1() {
        // Converted from the stored long on every call, so each call returns a new address object
        // built from the current value.
        return NetworkUtils.longToInet4Address(dns1);
    }

	@Published(context = 3)
    public Inet4Address getDns2() {
        return NetworkUtils.longToInet4Address(dns2);
    }

	@Published(context = 3)
    public int getDomainId() {
        // Returns only the numeric id held by the RecordId, not the RecordId itself.
        return domainId.getId();
    }

	@Published(context = 3)
    public String getDomainName() {
        return domainName;
    }

	@Published(context = 3)
    public String getDynDnsAccountName() {
        return dynDnsAccountName;
    }

	@Published(context = 3)
    public String getDynDnsAccountPassword() {
        return dynDnsAccountPassword;
    }

	@Published(context = 3)
    public int getDynDnsAccountType() {
        return dynDnsAccountType;
    }

	@Published(context = 3)
    public String getDynDnsName() {
        return dynDnsName;
    }

	@Published(context = 3)
    public String getDynDnsServer() {
        return dynDnsServer;
    }

	@Published(context = 3)
    public boolean getEthLanDhcp() {
        // Always false; setEthLanDhcp discards its argument, readObject skips the stored byte and
        // writeObject writes false in its place.
        return false;
    }

	@Published(context = 3)
    public boolean getEthLanActivateDhcpServer() {
        return ethLanActivateDhcpServer;
    }

	@Published(context = 3)
    public Inet4Address getEthLanIp() {
        return NetworkUtils.longToInet4Address(ethLanIp);
    }

	@Published(context = 3)
    public Inet4Address getEthLanNetmask() {
        return NetworkUtils.longToInet4Address(ethLanNetmask);
    }

	@Published(context = 3)
    public boolean getEthWanDhcp() {
        return ethWanDhcp;
    }

	@Published(context = 3)
    public Inet4Address getEthWanIp() {
        return NetworkUtils.longToInet4Address(ethWanIp);
    }

	@Published(context = 3)
    public Inet4Address getEthWanNetmask() {
        return NetworkUtils.longToInet4Address(ethWanNetmask);
    }

	@Published(context = 3)
    public Inet4Address getGateway() {
        return NetworkUtils.longToInet4Address(gateway);
    }

	@Published(context = 3)
    public String getHostName() {
        return hostName;
    }

	@Published(context = 3)
	@Override
    public String getName() {
        return name;
    }

	@Published(context = 3)
    public String getNtpServer() {
        return ntpServer;
    }

	@Published(context = 3)
    public int getOrganisationUnitId() {
        return organisationUnitId.getId();
    }

	@Published(context = 3)
    public byte[] getSerialNumber() {
        return serialNumber;
    }

    public SubModule[] getSubModule() {
        return subModule;
    }

    public SubTerminal[] getSubTerminal() {
        return subTerminal;
    }


	@Published(context = 3)
    public String getSmtpServer() {
        return smtpServer;
    }


	@Published
	public int getMicLevel() {
		return micLevel;
	}

	@Published
	public void setMicLevel(int value) {
		micLevel = value;
	}

	@Published
	public boolean getInstalled() {
		return installed;
	}
	
	@Override
    public void init() {
        // Resets the record to defaults: empty strings, zero-filled capabilities and serial
        // number, and fresh child records.
        super.init();
        organisationUnitId = new RecordId(getRecordIdDataType(), 0);
        domainId = new RecordId(getRecordIdDataType());
        name = "";
        ntpServer = "";
        smtpServer = "";
        hostName = "";
        domainName = "";
        dynDnsAccountName = "";
        dynDnsAccountPassword = "";
        dynDnsName = "";
        dynDnsServer = "";
        subModule = new SubModule[MAX_SUBMODULES];
        for (int i = 0; i < subModule.length; i++) {
            // Each child is stored before init is called on it.
            subModule[i] = new SubModule(getSystemContext());
            subModule[i].store();
            subModule[i].init();
        }

        subTerminal = new SubTerminal[MAX_SUBTERMINALS];
        for (int i = 0; i < subTerminal.length; i++) {
            subTerminal[i] = new SubTerminal(getSystemContext());
            subTerminal[i].store();
            subTerminal[i].init();
        }

        capabilities = new byte[CAPABILITIES_BYTE_SIZE];
        serialNumber = new byte[SERIALNUMBER_BYTE_SIZE];

    }

    @Override
    public boolean isModified(){
        // Checks in order, stopping at the first change: what super.isModified reports, the byte
        // contents of capabilities and serialNumber against getCopyOfThis, then each SubTerminal,
        // then each SubModule. For example, if only the second SubModule changed, the arrays
        // compare equal, both terminals report false, the first module reports false and the
        // second ends the loop with true.
        boolean result = super.isModified();
        if(!result){
            ClusterController copy = (ClusterController) getCopyOfThis();
            result = !ArrayHelper.isEqualArray(capabilities, copy.capabilities) || !ArrayHelper.isEqualArray(serialNumber, copy.serialNumber);
            if(!result){
                for(SubTerminal t: subTerminal){
                    result = t.isModified();
                    if(result)break;
                }
            }
            if(!result){
                for(SubModule m: subModule){
                    result = m.isModified();
                    if(result)break;
                }
            }
        }
        return result;
    }
    
	@Published(context = 3)
    public void setCapabilities(byte[] value) {
        // A null value throws NullPointerException here; a wrong length throws
        // IllegalArgumentException. The array is kept by reference, not copied.
        if (value.length != CAPABILITIES_BYTE_SIZE) {
            throw new IllegalArgumentException();
        }
        capabilities = value;
    }

	@Published(context = 3)
    public void setDns1(Inet4Address value) {
        dns1 = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setDns2(Inet4Address value) {
        dns2 = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setDomainId(int value) {
        // Changes the id inside the existing RecordId instead of replacing the object, so the
        // RecordId must already exist from init or readObject.
        domainId.setId(value);
    }

	@Published(context = 3)
    public void setDomainName(String value) {
        domainName = value;
    }

	@Published(context = 3)
    public void setDynDnsAccountName(String value) {
        dynDnsAccountName = value;
    }

	@Published(context = 3)
    public void setDynDnsAccountPassword(String value) {
        dynDnsAccountPassword = value;
    }

	@Published(context = 3)
    public void setDynDnsAccountType(int value) {
        dynDnsAccountType = value;
    }

	@Published(context = 3)
    public void setDynDnsName(String value) {
        dynDnsName = value;
    }

	@Published(context = 3)
    public void setDynDnsServer(String value) {
        dynDnsServer = value;
    }

	@Published(context = 3)
    public void setEthLanDhcp(boolean value) {
        // ethLanDhcp is no longer used, see setEthLanActivateDhcpServer
    }

	@Published(context = 3)
    public void setEthLanActivateDhcpServer(boolean value) {
        ethLanActivateDhcpServer = value;
    }

	@Published(context = 3)
    public void setEthLanIp(Inet4Address value) {
        ethLanIp = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setEthLanNetmask(Inet4Address value) {
        ethLanNetmask = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setEthWanDhcp(boolean value) {
        ethWanDhcp = value;
    }

	@Published(context = 3)
    public void setEthWanIp(Inet4Address value) {
        ethWanIp = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setEthWanNetmask(Inet4Address value) {
        ethWanNetmask = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setGateway(Inet4Address value) {
        gateway = NetworkUtils.Inet4AddressToLong(value);
    }

	@Published(context = 3)
    public void setHostName(String value) {
        hostName = value;
    }

	@Published(context = 3)
	@Override
    public void setName(String value) {
        name = value;
    }

	@Published(context = 3)
    public void setNtpServer(String value) {
        ntpServer = value;
    }

	@Published(context = 3)
    public void setOrganisationUnitId(int value) {
        organisationUnitId.setId(value);
    }

	@Published(context = 3)
    public void setSerialNumber(byte[] value) {
        // Same rule as setCapabilities, with length SERIALNUMBER_BYTE_SIZE.
        if (value.length != SERIALNUMBER_BYTE_SIZE) {
            throw new IllegalArgumentException();
        }
        serialNumber = value;
    }

	@Published(context = 3)
    public void setSmtpServer(String value) {
        smtpServer = value;
    }

    public void setSubModule(SubModule[] value) {
        // Only the array length is checked; the elements are taken as given, and store, clone and
        // writeObject later use each one.
        if (value.length != MAX_SUBMODULES) {
            throw new IllegalArgumentException();
        }
        subModule = value;
    }

    public void setSubTerminal(SubTerminal[] value) {
        if (value.length != MAX_SUBTERMINALS) {
            throw new IllegalArgumentException();
        }
        subTerminal = value;
    }

	@Published
	public void setInstalled(boolean value) {
		installed = value;
	}

	@Override
    public void store() {
        // Stores this record first, then each SubModule, each SubTerminal and the two ids.
        super.store();
        // Store parts
        for (SubModule m : getSubModule()) {
            m.store();
        }

        for (SubTerminal t : getSubTerminal()) {
            t.store();
        }

        domainId.store();
        organisationUnitId.store();
    }

    @Override
    public void readObject(ByteBuffer b) throws IOException {
        // Reads fields in the exact order and sizes writeObject writes them; any change here must
        // be matched there, or every later field is read from the wrong offset.
        super.readObject(b);
        nodeAddrdummy = TypeReader.readUnsignedByte(b);
        organisationUnitId = new RecordId(getRecordIdDataType(), b);
        domainId = new RecordId(getRecordIdDataType(), b);

        ethLanIp = TypeReader.readUnsignedInt(b);
        ethLanNetmask = TypeReader.readUnsignedInt(b);
        ethWanIp = TypeReader.readUnsignedInt(b);
        ethWanNetmask = TypeReader.readUnsignedInt(b);
        gateway = TypeReader.readUnsignedInt(b);
        dns1 = TypeReader.readUnsignedInt(b);
        dns2 = TypeReader.readUnsignedInt(b);
        // The stored LAN DHCP byte is consumed and dropped so the fields after it line up.
        TypeReader.readBoolean(b); // ethLanDhcp;
        ethWanDhcp = TypeReader.readBoolean(b);

        name = TypeReader.readStr(b, 33, true);
        ntpServer = TypeReader.readStr(b, MAX_FQN_NAME_LEN, true);
        smtpServer = TypeReader.readStr(b, MAX_FQN_NAME_LEN, true);
        hostName = TypeReader.readStr(b, 32, true);
        domainName = TypeReader.readStr(b, 32, true);
        dynDnsAccountName = TypeReader.readStr(b, 32, true);
        dynDnsAccountPassword = TypeReader.readStr(b, MAX_DYNDNS_ACCOUNT_PWD_LEN, true);

        dynDnsName = TypeReader.readStr(b, MAX_FQN_NAME_LEN, true);
        dynDnsServer = TypeReader.readStr(b, MAX_FQN_NAME_LEN, true);
        dynDnsAccountType = b.get();

        // Each child is built from the same buffer and consumes its own bytes, so two SubTerminals
        // are read first, then two SubModules, matching the write order.
        subTerminal = new SubTerminal[MAX_SUBTERMINALS];
        for (int i = 0; i < subTerminal.length; i++) {
            subTerminal[i] = new SubTerminal(getSystemContext(), b);
        }

        subModule = new SubModule[MAX_SUBMODULES];
        for (int i = 0; i < subModule.length; i++) {
            subModule[i] = new SubModule(getSystemContext(), b);
        }

        capabilities = TypeReader.readByteArray(b, CAPABILITIES_BYTE_SIZE);
        serialNumber = TypeReader.readByteArray(b, SERIALNUMBER_BYTE_SIZE);

        installed = TypeReader.readBoolean(b);

		// Below clevel 32 neither trailing field is read; at 32 only the DHCP-server flag is read;
		// at 33 or above micLevel follows as one more byte.
		int clevel = getClevel();
        // Values added from clevel 32 on
        if(clevel >= 32){
        	ethLanActivateDhcpServer = TypeReader.readBoolean(b);
            if(clevel >= 33){
            	micLevel = b.get();
            }
        }
    }

    @Override
    public void writeObject(ByteBuffer b) {
        // Writes the layout readObject expects, field by field in the same order.
        super.writeObject(b);
        b.put((byte) nodeAddrdummy);
        organisationUnitId.writeObject(b);
        domainId.writeObject(b);
        TypeWriter.writeUnsignedInt(ethLanIp, b);
        TypeWriter.writeUnsignedInt(ethLanNetmask, b);
        TypeWriter.writeUnsignedInt(ethWanIp, b);
        TypeWriter.writeUnsignedInt(ethWanNetmask, b);
        TypeWriter.writeUnsignedInt(gateway, b);
        TypeWriter.writeUnsignedInt(dns1, b);
        TypeWriter.writeUnsignedInt(dns2, b);
        TypeWriter.writeBoolean(false, b); // unused ethLanDhcp slot
        TypeWriter.writeBoolean(ethWanDhcp, b);

        // Uses the same slot lengths as readObject so the fixed-size layout matches.
        TypeWriter.writeStr(name, b, 33);
        TypeWriter.writeStr(ntpServer, b, MAX_FQN_NAME_LEN);
        TypeWriter.writeStr(smtpServer, b, MAX_FQN_NAME_LEN);
        TypeWriter.writeStr(hostName, b, 32);
        TypeWriter.writeStr(domainName, b, 32);
        TypeWriter.writeStr(dynDnsAccountName, b, 32);
        TypeWriter.writeStr(dynDnsAccountPassword, b, MAX_DYNDNS_ACCOUNT_PWD_LEN);

        TypeWriter.writeStr(dynDnsName, b, MAX_FQN_NAME_LEN);
        TypeWriter.writeStr(dynDnsServer, b, MAX_FQN_NAME_LEN);
        // The cast keeps only the low eight bits of the int.
        b.put((byte) dynDnsAccountType);

        for (SubTerminal t : subTerminal) {
            t.writeObject(b);
        }

        for (SubModule m : subModule) {
            m.writeObject(b);
        }

        // Written without a length prefix; readObject reads them back by their fixed sizes, 8 and
        // 6 bytes.
        TypeWriter.writeByteArray(capabilities, b);
        TypeWriter.writeByteArray(serialNumber, b);

        TypeWriter.writeBoolean(installed, b);

        // The clevel checks here must match the ones in readObject
		int clevel = getClevel();
        // Values added from clevel 32 on
        if(clevel >= 32){
        	// Writes the same trailing fields readObject reads for the same clevel, one byte each.
        	TypeWriter.writeBoolean(ethLanActivateDhcpServer, b);
            if(clevel >= 33){
            	b.put((byte)micLevel);
            }
        }
    }

}
