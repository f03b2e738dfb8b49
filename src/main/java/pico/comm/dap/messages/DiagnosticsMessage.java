/*
 * Decodes a device's diagnostics reply: firmware and hardware version, voltage, two cable length
 * values, the LAN MAC, LAN and WAN interface state codes, IP addresses and netmasks, gateway, node
 * address and power type. readData fills the fields in wire order, and the clevel from the
 * superclass decides how many address fields are present. The getters hand back raw numbers, turn
 * stored 32-bit addresses into Inet4Address through NetworkUtils, and turn state bytes into text
 * through the STR_IF_STATE table.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.net.Inet4Address;
import java.nio.ByteBuffer;

import pico.comm.NetworkUtils;
import pico.comm.SystemContext;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

public class DiagnosticsMessage extends Message {

	/**
	 * Interface state codes as received in ethlan_state and ethwan_state; each value is also its
	 * index into STR_IF_STATE.
	 */
	private static final int CD_NOT_SUPPORTED_IN_HW = 0;
	private static final int CD_OPEN_CONDITION_DETECTED = 1;
	private static final int CD_SHORT_CONDITION_DETECTED = 2;
	private static final int CD_LINK_DOWN = 3;
	private static final int CD_10_HDX = 4;
	private static final int CD_10_FDX = 5;
	private static final int CD_100_HDX = 6;
	private static final int CD_100_FDX = 7;
	
	private static final String STR_CD_NOT_SUPPORTED_IN_HW = "Not supported";
	private static final String STR_CD_OPEN_CONDITION_DETECTED = "Open condition";
	private static final String STR_CD_SHORT_CONDITION_DETECTED = "Short condition";
	private static final String	STR_CD_LINK_DOWN = "Down";
	private static final String	STR_CD_10_HDX = "10Mbps Half Duplex";
	private static final String STR_CD_10_FDX = "10Mbps Full Duplex";
	private static final String STR_CD_100_HDX = "100Mbps Half Duplex";
	private static final String STR_CD_100_FDX = "100Mbps Full Duplex";
	
	/**
	 * Order must match the CD_ codes 0 to 7, because state bytes index this array directly, e.g.
	 * code 5 gives "10Mbps Full Duplex".
	 */
	private static final String[] STR_IF_STATE = {STR_CD_NOT_SUPPORTED_IN_HW, STR_CD_OPEN_CONDITION_DETECTED,
													STR_CD_SHORT_CONDITION_DETECTED, STR_CD_LINK_DOWN,
													STR_CD_10_HDX, STR_CD_10_FDX, STR_CD_100_HDX, STR_CD_100_FDX};


	private long cableLength1;
	private long cableLength2;
	private long firmwareVersion;
	/**
	 * Addresses and netmasks are kept as unsigned 32-bit values in longs and only become
	 * Inet4Address in the getters.
	 */
	private long gateway;
	private long hardwareVersion;
	private long ethlan_ip;
	private long ethwan_ip;
	private byte[] ethlan_mac;
	private byte[] ethwan_mac;
	private long ethlan_netmask;
	private long ethwan_netmask;
	private int nodeAddress;
	private long voltage;
	private	byte power_type;
	private byte ethlan_state;
	private byte ethwan_state;

	public DiagnosticsMessage(SystemContext c, MessageHeader h, ByteBuffer data) throws IOException {
		super(c, h, data);
	}

	/**
	 * Cable length values are returned exactly as read, with no unit conversion.
	 */
	public long getCableLength1() {
		return cableLength1;
	}
	
	public long getCableLength2() {
		return cableLength2;
	}
	
	public long getFirmwareVersion() {
		return firmwareVersion;
	}
	
	public Inet4Address getGateway() {
		return NetworkUtils.longToInet4Address(gateway);
	}
	
	public long getHardwareVersion() {
		return hardwareVersion;
	}
		
	public Inet4Address getEthLanIp() {
		return NetworkUtils.longToInet4Address(ethlan_ip);
	}
	
	public Inet4Address getEthWanIp() {
		return NetworkUtils.longToInet4Address(ethwan_ip);
	}
	
	public byte[] getEthLanMAC() {
		return ethlan_mac;
	}
	
	public byte[] getEthWanMAC() {
		return ethwan_mac;
	}
	
	public Inet4Address getEthLanNetmask() {
		return NetworkUtils.longToInet4Address(ethlan_netmask);
	}
	
	public Inet4Address getEthWanNetmask() {
		return NetworkUtils.longToInet4Address(ethwan_netmask);
	}
	
	public int getNodeAddress() {
		return nodeAddress;
	}
	
	public long getVoltage() {
		return voltage;
	}
	
	public byte getEthLanState() {
		return ethlan_state;
	}
	
	public String getEthLanStateStr() {
		// The state byte is used as the index as is, so a code outside 0 to 7, including a
		// negative byte, throws ArrayIndexOutOfBoundsException.
		return STR_IF_STATE[ethlan_state];
	}
	
	public byte getEthWanState() {
		return ethwan_state;
	}
	
	public String getEthWanStateStr() {
		return STR_IF_STATE[ethwan_state];
	}
	
	public byte getPowerType() {
		return power_type;
	}
 	
	/**
	 * Wire order: five unsigned 32-bit values, the 6-byte LAN MAC, two state bytes, the address
	 * block, gateway, an unsigned 16-bit node address, the power type byte and one padding byte.
	 */
	protected void readData(ByteBuffer b) {
		firmwareVersion = TypeReader.readUnsignedInt(b);
		hardwareVersion = TypeReader.readUnsignedInt(b);
		voltage = TypeReader.readUnsignedInt(b);
		cableLength1 = TypeReader.readUnsignedInt(b);
		cableLength2 = TypeReader.readUnsignedInt(b);
    	ethlan_mac = TypeReader.readByteArray(b, 6);
    	ethlan_state = b.get();
    	ethwan_state = b.get();
    	
    	// From clevel 0x1e (30) up, both interfaces' addresses arrive in the order LAN IP, WAN IP,
    	// LAN mask, WAN mask. Below it only the LAN IP and mask are sent, and the WAN fields keep
    	// their default 0.
    	if (getClevel() >= 0x1e) {
    		ethlan_ip = TypeReader.readUnsignedInt(b);
    		ethwan_ip = TypeReader.readUnsignedInt(b);
    		ethlan_netmask = TypeReader.readUnsignedInt(b);
    		ethwan_netmask = TypeReader.readUnsignedInt(b);
    	}
    	else {
    		ethlan_ip = TypeReader.readUnsignedInt(b);
    		ethlan_netmask = TypeReader.readUnsignedInt(b);
    	}
    	gateway = TypeReader.readUnsignedInt(b);
    	nodeAddress = TypeReader.readUnsignedShort(b);
    	// The trailing padding byte is consumed as well, so the buffer ends up past the whole
    	// record.
    	power_type = b.get();
    	// padding byte
    	b.get();
	}
}
