/*
 * Defines the location record, type 25: a domain id, a name, three description lines and two
 * playlist numbers. readObject and writeObject handle the fields in the same order, with fixed
 * string widths, and the playlist numbers appear in the stream only when getClevel() is exactly
 * 36. convertToInfoRecord copies the name and domain into a DbLocationInfo and stores it before
 * returning it.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbLocation extends DBRecord {
	
	/**
	 * The name is read and written in a field of this width plus one, 65 bytes;
	 * DbLocationInfo.readObject uses the same width.
	 */
	public final static int NAME_MAX_LENGTH = 64;
	
	private static final int ADDRESS_1_MAX_LENGTH = 16;
	private static final int ADDRESS_2_MAX_LENGTH = 16;
	private static final int ADDRESS_3_MAX_LENGTH = 16;
	
	private int domainId;
	private String name;
	private String description1;
	private String description2;
	private String description3;
	/**
	 * Kept out of print and out of the info record; init sets both to -1 so a record not read at
	 * clevel 36 keeps that value.
	 */
	int priPlaylist; // not used in list
	int sndPlaylist; // not used in list
	
	public DbLocation(SystemContext c) {
		super(c, (short) 25, -1);
	}
	
	public DbLocation(SystemContext c, ByteBuffer b)
			throws IOException {
		super(c, (short) 25, -1, b);
	}
	
	@Override
	public void init() {
		super.init();
		priPlaylist = -1;
		sndPlaylist = -1;
	}
	
	@Published
	public int getDomainId() {
		return domainId;
	}
	
	@Published
	public void setDomainId(int value) {
		domainId = value;
		return;
	}

	@Override
	@Published
	public String getName() {
		return name;
	}
	
	@Override
	@Published
	public void setName(String name) {
		this.name = name;
		return;
	}
	
	@Published
	public String getDescription1() {
		return description1;
	}
	
	@Published
	public void setDescription1(String value) {
		description1 = value;
	}
	
	@Published
	public String getDescription2() {
		return description2;
	}
	
	@Published
	public void setDescription2(String value) {
		description2 = value;
	}
	
	@Published
	public String getDescription3() {
		return description3;
	}
	
	@Published
	public void setDescription3(String value) {
		description3 = value;
	}

	@Override
	public DBInfoRecord convertToInfoRecord() {
		DbLocationInfo l = new DbLocationInfo(getSystemContext(), getRecordNumber());
		l.setName(getName());
		l.setDomain(domainId);
		// The info record is stored here, so each conversion also persists it.
		l.store();
		return l;
	}
	
	
	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		domainId = b.getInt();
		name = TypeReader.readStr(b, NAME_MAX_LENGTH+1, true);
		description1 = TypeReader.readStr(b,ADDRESS_1_MAX_LENGTH+1, true);
		description2 = TypeReader.readStr(b,ADDRESS_2_MAX_LENGTH+1, true);
		description3 = TypeReader.readStr(b,ADDRESS_3_MAX_LENGTH+1, true);
		// Only exactly 36 adds the two playlist ints; at any other clevel the stream ends after
		// description3.
		if (getClevel() == 36) {
			priPlaylist = b.getInt();
			sndPlaylist = b.getInt();
		}
		return;
	}
	
	@Override
	public void writeObject(ByteBuffer b) {
		super.writeObject(b);
		b.putInt(domainId);
		TypeWriter.writeStr(name,b,NAME_MAX_LENGTH+1);
		TypeWriter.writeStr(description1,b,ADDRESS_1_MAX_LENGTH+1);
		TypeWriter.writeStr(description2,b,ADDRESS_2_MAX_LENGTH+1);
		TypeWriter.writeStr(description3,b,ADDRESS_3_MAX_LENGTH+1);
		if (getClevel() == 36) {
			b.putInt(priPlaylist);
			b.putInt(sndPlaylist);
		}
		return;
	}
	
	@Override
	public String print() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.print());
		sb.append(", domainId :").append(domainId)
		  .append(", name:").append(name)
		  .append(", description1:").append(description1)
		  .append(", description2:").append(description2)
		  .append(", description3:").append(description3);
		return sb.toString();
	}
}
