/*
 * Decodes an online state report from a device: a device level byte matching the DEVICE_LEVEL
 * constants, a ControllerAddress, and a 32-byte online map. readData reads them in that order, and
 * the getters return them.
 */
package pico.comm.dap.messages;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.dap.ControllerAddress;
import pico.comm.dap.Message;
import pico.comm.dap.MessageHeader;
import pico.comm.io.TypeReader;

/** Contains the online-offline map reported by a device. */
public class OnlineStateMessage extends Message {

	private int deviceLevel;
	private ControllerAddress controllerAddress;
	private byte[] onlineMap;
	
	public static final int ONLINE_MAP_SIZE = 32;
	
	public static final int DEVICE_LEVEL_ROOT = 0;
	public static final int DEVICE_LEVEL_CCU = 1;
	public static final int DEVICE_LEVEL_DCU = 2;

	public OnlineStateMessage(SystemContext c, MessageHeader h, ByteBuffer data) throws IOException {
		super(c, h, data);
	}

	protected void readData(ByteBuffer data) {
		deviceLevel = TypeReader.readUnsignedByte(data);
		// ControllerAddress is built from the same buffer, so its bytes are consumed between the
		// level byte and the map. The map offset depends on that.
		controllerAddress = new ControllerAddress(data);
		onlineMap = TypeReader.readByteArray(data, ONLINE_MAP_SIZE);
	}
	
	public ControllerAddress getControllerAddress() { return this.controllerAddress; }
	public int getDeviceLevel() { return this.deviceLevel; }
	public byte[] getOnlineMap() { return this.onlineMap; }
}
