/*
 * Holds a comm module's eight capability bytes and a six-byte serial number, and converts them to
 * and from a ByteBuffer. Only the last four serial bytes are serialized: writeObject drops the
 * first two, and readObject puts the four bytes it reads at offsets 2 to 5, leaving the first two
 * zero. isInstalled treats a module whose two arrays are all zero as not installed.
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

/**
 * The relays and inputs present on a comm module, packaged as a collection.
 */

public class SubModule extends DBObject {

	private byte[] capabilities;
	private byte[] serialNumber;

	public SubModule(SystemContext c) {
		initSystemContextedData(c);
		initSpecialized();
	}

	public SubModule(SystemContext c, ByteBuffer serialized) throws IOException {
		initSystemContextedData(c);
		initFromBuffer(serialized);
	}

	@Published
	public byte[] getCapabilities() {
		return capabilities;
	}

	@Published
	public byte[] getSerialNumber() {
		return serialNumber;
	}

	@Published
	public void setCapabilities(byte[] value) {
		// Lengths other than 8 are refused with IllegalArgumentException, which keeps the array
		// the size readObject produces.
		if(value.length != 8)
			throw new IllegalArgumentException();
		capabilities = value;
		
	}

	@Published
	public void setSerialNumber(byte[] value) {
		// The array must be six bytes because writeObject copies bytes 2 to 5.
		if(value.length != 6)
			throw new IllegalArgumentException();
		serialNumber = value;
	}

	public Object clone() {
		try {
			SubModule obj = (SubModule) super.clone();
			obj.capabilities = (byte[]) cloneArray(capabilities);
			obj.serialNumber = (byte[]) cloneArray(serialNumber);
			
			return obj;
		} catch (CloneNotSupportedException ex) {
			// Callers get null rather than an exception when the superclass refuses to clone.
			return null;
		}
	}

	public void init() {
		capabilities =  new byte[]{0,0,0,0,0,0,0,0};
		serialNumber = new byte[]{0,0,0,0,0,0};
	}

	/**
	 * Determine if the submodule object actually has been initialised with actual
	 * information.
	 * @return false if both the serial number and the capabilities are all zero
	 */
	public boolean isInstalled() {
		if( Arrays.equals( serialNumber , new byte[serialNumber.length ] ) &&  Arrays.equals( capabilities , new byte[capabilities.length ] ))
			return false;
		return true;
	}
	
	public boolean isModified() {
		boolean result = super.isModified();
		if (!result) {
			SubModule copy = (SubModule) getCopyOfThis();
			result = !ArrayHelper.isEqualArray(capabilities, copy.capabilities);
			// The |= keeps a capabilities difference from being overwritten by the serial
			// comparison.
			result |=  !ArrayHelper.isEqualArray(serialNumber, copy.serialNumber);
		}
		return result;
	}

	public void readObject(ByteBuffer b) throws IOException {
		capabilities = TypeReader.readByteArray(b, 8); 
		byte[] actualserial = TypeReader.readByteArray(b, 4);
		serialNumber = new byte[6];
		System.arraycopy(actualserial, 0, serialNumber, 2, 4);
	}

	public void writeObject(ByteBuffer b) {
		TypeWriter.writeByteArray(capabilities, b);
		byte[] actualserial = new byte[4];
		// For example, serial {1,2,3,4,5,6} is written as 3,4,5,6 and read back as {0,0,3,4,5,6}.
		System.arraycopy(serialNumber, 2, actualserial, 0, 4);
		TypeWriter.writeByteArray(actualserial, b);
	}
}
