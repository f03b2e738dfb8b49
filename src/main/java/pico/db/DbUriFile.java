/*
 * Describes a URI entry of record file type 27: a source of up to 128 characters, a display name
 * of up to 64, a one-byte data type code and a web-access flag. The setters enforce the length
 * limits. readObject and writeObject store both strings in fixed fields one byte wider than those
 * limits. equals and hashCode use the same four fields, and convertToInfoRecord yields a
 * DbUriFileInfo that carries only the display name.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbUriFile extends DBRecord {
	
	public static final int MAX_URI_DISPLAYNAME_LEN = 64;
		
	public static final int MAX_URI_SOURCE_LEN = 128;

	public static final int UNKNOWN = 0;
	public static final int TENANTS = 0x1;
	public static final int HTTP = 0x2;
	public static final int CLOCK = 0x4;
	/**
	 * UNKNOWN through CLOCK are 0, 1, 2 and 4; PDF is 10, which has bit 1 set like HTTP.
	 */
	public static final int PDF = 0xA;
	
	private String source;
	private String displayName;
	private int uriDataType;
	private boolean webAccess;

	public DbUriFile(SystemContext c) {
		super(c, (short) 27, -1);
	}

	public DbUriFile(SystemContext c, ByteBuffer b ) throws IOException {
		this(c,(short) 27,-1,b);
	}

	/**
	 * filetype and chainedrecnbr are not used; the record is always built as type 27 with -1.
	 */
	public DbUriFile(SystemContext c, short filetype, int chainedrecnbr, ByteBuffer b ) throws IOException {
		super(c, (short) 27, -1, b);
	}

	@Override
	public boolean equals(Object obj) {
		// Only the four data fields decide equality, and the record number is not compared;
		// hashCode hashes the same four fields.
		if(this == obj) return true;
		if(obj == null) return false;
		boolean isEqual = true; 
		
		if(!(obj instanceof DbUriFile)) return false;
		
		DbUriFile other = (DbUriFile)obj;

		isEqual = isEqual && nullStringEqual(displayName, other.displayName);
		isEqual = isEqual && nullStringEqual(source, other.source);
		isEqual = isEqual && uriDataType == other.uriDataType;
		isEqual = isEqual && webAccess == other.webAccess;
		return isEqual; 
	}

	@Override
	public int hashCode() {
		return Objects.hash(displayName, source, uriDataType, webAccess);
	}

	private boolean nullStringEqual(String fst, String snd) {
		return fst == null ? snd == null : fst.equals(snd); 
	}

	@Published(context=3)
    public String getDisplayName() {
		return displayName;
	}

	@Published(context=3)
    public DbUriFile setDisplayName(String uriName) {
		// 64 characters pass and 65 are rejected; a null name throws NullPointerException from
		// length(). Returns this so calls can be chained.
		if( uriName.length() > MAX_URI_DISPLAYNAME_LEN ) throw new IllegalArgumentException("Name must be less than "+(MAX_URI_DISPLAYNAME_LEN+1)+" characters.");
		this.displayName = uriName;
		return this;
	}

	@Published(context=3)
    public String getSource() {
		return source;
	}

	@Published(context=3)
    public DbUriFile setSource(String value) {
		// Up to 128 characters are accepted; null throws NullPointerException.
		if( value.length() > MAX_URI_SOURCE_LEN ) throw new IllegalArgumentException("Hash name must be less than "+(MAX_URI_SOURCE_LEN+1)+" characters."); 
		source = value;
		return this;
	}
	
	@Published(context=3)
    public int getUriDataType() {
		return uriDataType;
	}

	@Published(context=3)
    public void setUriDataType(int value) {
		this.uriDataType = value;
	}
	
	@Published(context=3)
    public boolean getWebAccess() {
		return webAccess;
	}

	@Published(context=3)
    public void setWebAccess(boolean value) {
		this.webAccess = value;
	}
    
	@Override
	public DBInfoRecord convertToInfoRecord() {
		DbUriFileInfo f = new DbUriFileInfo(getSystemContext(), (short) 27, getRecordNumber());
		f.setName(displayName);
		f.store();
		return f;
	}

    @Override
    public void readObject( ByteBuffer b ) throws IOException {
    	super.readObject(b);
    	// Fixed widths of 129 and 65 bytes, the same as those used by writeObject.
    	source = TypeReader.readStr(b, DbUriFile.MAX_URI_SOURCE_LEN + 1, true);
    	displayName = TypeReader.readStr(b, DbUriFile.MAX_URI_DISPLAYNAME_LEN+1, true);
    	// get() is signed, so a stored code above 127 comes back negative; 200 is read as -56.
    	uriDataType = b.get();
    	webAccess = TypeReader.readBoolean(b);
	  }

    @Override
    public void writeObject( ByteBuffer b ) {
		super.writeObject(b);
		TypeWriter.writeStr(source, b, MAX_URI_SOURCE_LEN + 1);
		TypeWriter.writeStr(displayName, b, MAX_URI_DISPLAYNAME_LEN+1);
		b.put((byte) uriDataType);
		TypeWriter.writeBoolean(webAccess, b);
	} 

	@Override
	public String print() {
		StringBuilder sb = new StringBuilder();
		sb	.append("rec id=").append(getRecordNumber())
			.append(", source=").append(source)
			.append(", dispName=").append(displayName)
			.append(", dataType=").append(uriDataType)
			.append(", web access=").append(webAccess);
		return sb.toString();
	}
  
}
