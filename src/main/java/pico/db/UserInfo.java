package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

/**
 * User information
 */
public class UserInfo extends DBInfoRecord {


	// Members
	private	String		displayName;	// Read for Factor 100 only
	/**
	 * Read and written as one unsigned byte, so values above 255 lose their high bits.
	 */
	private	int			privileges;
	

	/**
	 * Create
	 * @param c System context
	 * @param recnbr Record number
	 */
	public UserInfo(SystemContext c, int recnbr) {
		super(c, (short) 7, recnbr);
	}
	
	/**
	 * Create
	 * @param c System context
	 * @param serialized Buffer containing serialized data
	 */
	public UserInfo(SystemContext c, ByteBuffer serialized) throws IOException {
		super(c, (short) 7, serialized);
	}


	/**
	 * @return the displayName
	 */
	@Published(context = 3)
	public String getDisplayName() {
		return displayName;
	}


	/**
	 * @return the privileges
	 */
	@Published
	public int getPrivileges() {
		return privileges;
	}


	/**
	 * @param value the displayName to set
	 */
	@Published(context = 3)
	public void setDisplayName(String value) {
		this.displayName = value;
	}


	/**
	 * @param value the privileges to set
	 */
	@Published
	public void setPrivileges(int value) {
		this.privileges = value;
	}
	
	/**
	 * Gets the user role calculated from the user privileges value.
	 * @return User role.
	 */
	public int getRole() {
		return DbUser.getRoleFromPrivileges(privileges);		
	}

	//************************************************************************
	// DBObject implementation.
	//************************************************************************	
	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		// The body fields exist only for valid records. writeObject uses the same check.
		if (isValid()) {
			setName(TypeReader.readStr(b, UserMetrics.MAX_LOGIN_NAME_LEN, false));
			
			if (isFactor100()) {
				// Present only in Factor 100 records. Otherwise displayName keeps its previous
				// value. The order is name, display name, then privileges.
				this.displayName = TypeReader.readStr(b, UserMetrics.getMetrics(getSystemContext()).MAX_DISPLAY_NAME_LEN, false);
			}

			// Range 0..255.
			privileges = (TypeReader.readUnsignedByte(b));
		}
	}

	@Override
	public void writeObject(ByteBuffer b) {		
		super.writeObject(b);
		if (isValid()) {
			TypeWriter.writeStr(getName(), b, 0);
			if (isFactor100()) {
				TypeWriter.writeStr(displayName, b, 0);
			}
			b.put((byte) privileges);
		}
	}
}
