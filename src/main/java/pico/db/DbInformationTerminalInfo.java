/*
 * Holds the short info form of an information terminal record of type 26, with its location id and
 * device type name. Its writeObject and readObject add a one-byte string field after the base
 * fields, and also the location id, but only when isFactor100() is true. Reading that form sets
 * the device type name to a fixed value.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbInformationTerminalInfo extends DBInfoRecord {
	private RecordId location;
	private String deviceTypeName;

	public DbInformationTerminalInfo(SystemContext context, ByteBuffer b)
			throws IOException {
		super(context, (short) 26, b);
	}

	public DbInformationTerminalInfo(SystemContext context, int recnbr) {
		super(context, (short) 26, recnbr);
	}

	@Published(context=3)
	public int getLocationId() {
		return location.getId();
	}
	
	@Published(context=3)
	public void setLocationId(int locationId) {
		location = new RecordId(getRecordIdDataType(), locationId);
	}

	@Published(context=3)
	public String getDeviceTypeName() {
		return deviceTypeName;
	}

	@Published(context=3)
	public void setDeviceTypeName(String name) {
		deviceTypeName = name;
	}

	@Override
	public void writeObject(ByteBuffer b) {
		super.writeObject(b);
		// Writes an empty string in a one-byte field; readObject reads the same field and discards
		// it.
		TypeWriter.writeStr("", b, 1);
		boolean isFactor100 = isFactor100();
		if (isFactor100) {
			b.putInt(location.getId());
		}
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		TypeReader.readStr(b, 1, true);
		boolean isFactor100 = isFactor100();
		if (isFactor100) {
			int id = b.getInt();

			location = new RecordId(getRecordIdDataType(), id);
			// The device type name is never taken from the stream; it is set to this literal
			// whenever the location id is read.
			deviceTypeName = "C20x";
		}
	}
}
