/*
 * Describes a login user of record file type 7 with a login name, password, display name, enabled
 * flag and an eight-bit privilege mask. Bits 0 and 1 of the mask encode the role, with system
 * admin ranked above installer, and bits 2 to 7 are individual rights. setRole rewrites only the
 * role bits, and the static hasPrivilege treats either role bit as granting every individual
 * right. readObject and writeObject have two layouts chosen by isFactor100, and only the
 * factor-100 layout stores a display name and enabled flag.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;

public class DbUser extends DBRecord {

	public static final int PRIVILEGE_INSTALLER = 1;
	public static final int PRIVILEGE_SYSTEMADMIN = 1 << 1;
	public static final int ROLE_PRIVILEGE_MASK = PRIVILEGE_INSTALLER
			| PRIVILEGE_SYSTEMADMIN;
	public static final int USER_PRIVILEGE_MIN_VALUE = 1 << 2;
	/**
	 * 0xFF with bits 0 and 1 cleared, which is 0xFC.
	 */
	public static final int USER_PRIVILEGE_MASK = 0xFF & (~ROLE_PRIVILEGE_MASK);

	public static final int PRIVILEGE_DOOR_REMOTE_CONTROL = 1 << 2;
	public static final int PRIVILEGE_EVENTLOG = 1 << 3;
	public static final int PRIVILEGE_ADMIN_PERSONS = 1 << 4;
	public static final int PRIVILEGE_ADMIN_CALENDAR = 1 << 5;
	public static final int PRIVILEGE_ADMIN_TIMESCHEDULES = 1 << 6;
	public static final int PRIVILEGE_ADMIN_ACCESSGROUPS = 1 << 7;

	public static final int ROLE_USER = 0;
	public static final int ROLE_INSTALLER = PRIVILEGE_INSTALLER;
	public static final int ROLE_SYSTEMADMIN = PRIVILEGE_SYSTEMADMIN;

	private String loginName;
	private String password;
	private int mPrivileges;
	private String displayName;
	private boolean enabled;

	public DbUser(SystemContext c) {
		// Only this constructor assigns empty strings and ROLE_USER; the buffer constructor does
		// not assign these fields itself.
		super(c, (short) 7, -1);
		this.displayName = "";
		this.loginName = "";
		this.password = "";
		this.mPrivileges = ROLE_USER;
	}

	public DbUser(SystemContext systemContext, ByteBuffer b)
			throws IOException {
		super(systemContext, (short) 7, -1, b);
	}

	@Published(context = 3)
	public String getDisplayName() {
		return displayName;
	}

	@Published(context = 3)
	public boolean getEnabled() {
		return enabled;
	}

	@Published
	public String getLoginName() {
		return loginName;
	}

	@Published
	public String getPassword() {
		return password;
	}

	/**
	 * bit mask containing values. See PRIVILEGE_XXX;
	 */
	@Published
	public int getPrivileges() {
		return mPrivileges;
	}

	@Published(context = 3)
	public int getRole() {
		return getRoleFromPrivileges(this.mPrivileges);
	}

	@Published(context = 3)
	public void setDisplayName(String value) {
		displayName = value;
	}

	@Published(context = 3)
	public void setEnabled(boolean value) {
		enabled = value;
	}

	@Published
	public void setLoginName(String value) {
		this.loginName = value;
	}

	@Published
	public void setPassword(String value) {
		this.password = value;
	}

	@Published
	public void setPrivileges(int value) {
		this.mPrivileges = value;
	}

	@Published(context = 3)
	public void setRole(int value) {
		// ROLE_SYSTEMADMIN sets both role bits. Any other value clears both and adds back the
		// installer bit only for ROLE_INSTALLER, so 0x13 with ROLE_USER becomes 0x10; bits 2 to 7
		// are kept.
		if (value == ROLE_SYSTEMADMIN) {
			mPrivileges |= PRIVILEGE_INSTALLER | PRIVILEGE_SYSTEMADMIN;
		} else {
			mPrivileges = ~(ROLE_PRIVILEGE_MASK) & mPrivileges;
			if (value == ROLE_INSTALLER) {
				mPrivileges |= PRIVILEGE_INSTALLER;
			}
		}
	}

	public void setPrivilege(int value, boolean enable) {
		if (enable) {
			mPrivileges |= value;
		} else {
			// Clears only when every bit of value is set, and the XOR then acts as a clear; a
			// partly set mask such as 0x0C over 0x04 leaves the privileges unchanged.
			if ((mPrivileges & value) == value) {
				mPrivileges ^= value;
			}
		}
	}

	@Override
	public DBInfoRecord convertToInfoRecord() {
		UserInfo r = new UserInfo(getSystemContext(), getRecordNumber());
		r.setName(getLoginName());
		r.setDisplayName(getDisplayName());
		r.setPrivileges(getPrivileges());
		r.store();
		return r;
	}

	public UserMetrics getMetrics() {
		return UserMetrics.getMetrics(getSystemContext());
	}

	public static int getRoleFromPrivileges(int privileges) {
		// System admin is checked first, so mask 0x03 gives ROLE_SYSTEMADMIN.
		if (has_privilege(privileges, ROLE_SYSTEMADMIN)) {
			return ROLE_SYSTEMADMIN;
		} else if (has_privilege(privileges, ROLE_INSTALLER)) {
			return ROLE_INSTALLER;
		}
		return ROLE_USER;
	}

	private static boolean has_privilege(int privileges, int privilege) {
		return (privileges & privilege) == privilege;
	}

	public static boolean hasPrivilege(int privileges, int privilege) {
		// installer and system admin has all admin privileges except those less
		// than max role value.
		if (privilege >= USER_PRIVILEGE_MIN_VALUE) {
			// For example, privileges 0x01 with privilege 0x40 return true through the installer
			// bit, while the role bits 1 and 2 themselves fall through to the exact test.
			if (has_privilege(privileges, PRIVILEGE_INSTALLER)
					|| has_privilege(privileges, PRIVILEGE_SYSTEMADMIN))
				return true;
		}

		// Exact bit test; a privilege of 0 always passes because x & 0 is 0.
		return has_privilege(privileges, privilege);
	}

	/**
	 * 
	 * @param privilege
	 * @return Value if the privilege bit is set.
	 */
	public boolean hasPrivilege(int privilege) {
		return hasPrivilege(this.mPrivileges, privilege);
	}

	/**
	 * 
	 * @param roles
	 *            see ROLE_XX constants
	 * @return whether the current role is one of the given roles
	 */
	public boolean inRoleOf(int... roles) {
		// A null or empty role list throws rather than returning false.
		if (roles == null || roles.length == 0)
			throw new IllegalArgumentException();
		for (int i = 0; i < roles.length; i++) {
			if (getRole() == roles[i])
				return true;
		}
		return false;
	}

	public boolean isInstaller() {
		// The system admin bit also counts here, so the result is true for either role bit.
		return hasPrivilege(PRIVILEGE_SYSTEMADMIN)
				|| hasPrivilege(PRIVILEGE_INSTALLER);
	}

	public boolean isInstallerOrSystemAdmin() {
		// Gives the same result as isInstaller, which already accepts the admin bit.
		return isInstaller() || isSystemAdmin();
	}

	public boolean isSystemAdmin() {
		return hasPrivilege(PRIVILEGE_SYSTEMADMIN);
	}

	public boolean hasInstallerPrivileges() {
		return isInstaller() || isSystemAdmin();
	}

	public void resetUserPrivileges() {
		// Keeps only bits 0 and 1, dropping every individual right but not the role.
		mPrivileges &= ROLE_PRIVILEGE_MASK;
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException {
		super.readObject(b);
		// Factor-100 layout: the display name in a width set by the metrics, a 20-byte login, a
		// 10-byte password, the enabled flag and a privilege byte. The other layout has the login,
		// password, privilege byte and a pad byte; there the display name is set to empty and
		// enabled is not read.
		if (isFactor100()) {
			this.displayName = TypeReader.readStr(b, getMetrics().MAX_DISPLAY_NAME_LEN, true);
			this.loginName = TypeReader.readStr(b, 20, true);
			this.password = TypeReader.readStr(b, 10, true);
			this.enabled = TypeReader.readBoolean(b);
			this.mPrivileges = TypeReader.readUnsignedByte(b);
		} else {
			this.displayName = "";
			this.loginName = TypeReader.readStr(b, 20, true);
			this.password = TypeReader.readStr(b, 10, true);
			this.mPrivileges = TypeReader.readUnsignedByte(b);
			// trailing byte, ignored
			TypeReader.readUnsignedByte(b);
		}
	}

	@Override
	public void writeObject(ByteBuffer b) {
		super.writeObject(b);
		if (isFactor100()) {
			TypeWriter.writeStr(displayName, b, getMetrics().MAX_DISPLAY_NAME_LEN);
			TypeWriter.writeStr(loginName, b, 20);
			TypeWriter.writeStr(password, b, 10);
			TypeWriter.writeBoolean(enabled, b);
			// Only the low eight bits of mPrivileges are stored.
			b.put((byte) mPrivileges);
		} else {
			TypeWriter.writeStr(loginName, b, 20);
			TypeWriter.writeStr(password, b, 10);
			b.put((byte) mPrivileges);
			// trailing byte
			b.put((byte) 0);
		}
	}

}
