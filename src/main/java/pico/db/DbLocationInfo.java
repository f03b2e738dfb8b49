/*
 * Holds the short info form of a location record, type 25, made of the base info fields, a name
 * and a domain id. Besides the normal constructors, a private no-argument constructor and
 * getNamedObject build a named instance with no context, and NullRecord is one shared instance
 * with an empty name. writeObject puts the name and then the domain int after the base fields, and
 * readObject reads them back in the same order.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbLocationInfo extends DBInfoRecord {
	int domainId;

	public DbLocationInfo(SystemContext context, ByteBuffer b) throws IOException {
		super(context, (short) 25, b);
	}

	public DbLocationInfo(SystemContext context, int recnbr) {
		super(context, (short) 25, recnbr);
	}
	
	private DbLocationInfo() {
		return;
	}

	public static DbLocationInfo getNamedObject(String name) {
		DbLocationInfo r = new DbLocationInfo();
		r.setName(name);
		return r;
	}

	public static final DbLocationInfo NullRecord = getNamedObject("");
	
	@Override
	@Published
	public String getName() {
		return super.getName();
	}

	@Override
	@Published
	public void setName(String value) {
		super.setName(value);
	}

	@Published
	public int getDomain() {
		return domainId;
	}	
		
	@Published
	public void setDomain(int value) {
		this.domainId = value;
	}
	
	@Override
	public void writeObject(ByteBuffer b) {
		super.writeObject(b);
		// The name is passed with length argument 0 here, while readObject reads it with a limit
		// of 65.
		TypeWriter.writeStr(getName(), b, 0);
		b.putInt(domainId);
		return;
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		// Reads the name with the same width as DbLocation and then the domain int, the order
		// writeObject uses.
		setName(TypeReader.readStr(b, (DbLocation.NAME_MAX_LENGTH + 1), false));
		domainId = b.getInt();

		return;
	}
}
