package com.melbezo.vaka.client.api.data;

import java.util.List;

/**
 * A User is a user of VAKA Web Configurator and does not represent any
 * physical user of VAKA Access Control System.
 * 
 */
public interface User extends NameAndId {

	/**
	 * Length limits for passwords and login names. This interface declares them but does not check
	 * them itself.
	 */
	public static final int MIN_PASSWORD_LENGTH = 4;
	public static final int MAX_PASSWORD_LENGTH = 10;
	public static final int MAX_LOGIN_NAME_LENGTH = 20;
	
	/**
	 * Each flag is a distinct bit from 4 to 128, so a set of flags can be combined as a sum, e.g.
	 * Events plus Persons is 8 + 16 = 24. Declaration order follows the names, not the bits.
	 */
	public enum Privileges {

            AccessGroups(128),
            Calendar(32),
            Events(8),
            Persons(16),
            RemoteControl(4),
            TimeSchedules(64);
		private final int flag;

		Privileges(int flag) {
			this.flag = flag;
		}

		public int getFlag() {
			return flag;
		}
	};

	/**
	 * Declaration order differs from the codes: ordinal() of User is 2 while its value is 0. Use
	 * getValue and create for the code, never ordinal.
	 */
	public enum Roles {

		Installer(0x1),
		SystemAdmin(0x2),
		User(0x0);
		private final int value;

		/**
		 * Only 0, 1 and 2 are accepted; anything else throws IllegalArgumentException.
		 */
		public static Roles create(int role) {
			Roles ret;
			switch (role) {
				case 0x0:
					ret = Roles.User;
					break;
				case 0x1:
					ret = Roles.Installer;
					break;
				case 0x2:
					ret = Roles.SystemAdmin;
					break;
				default:
					throw new IllegalArgumentException("Parameter is not a legal Role.");
			}
			return ret;
		}

		Roles(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Enables the adding of privileges to this User object.
	 *
	 * @param flag The flag to add.
	 */
	public void addPrivilege(Privileges flag);
	
	/**
	 * Returns <code>name</code> which is the Web Configurator login name of
	 * this user.
	 */
	@Override
	public String getName();
        
        /**
	 * Returns the role of this user.
	 */
	public Roles getRole();
	
	/**
	 * Gets the display name of this user.
	 */
	public String getDisplayName();
	
	/**
	 * Returns whether the given Privileges flag is true for this user.
	 *
	 * @param flag The flag to get.
	 */
	public boolean hasPrivilege(Privileges flag);

	/**
	 * Returns a list with the flags that this User has.
	 */
	public List<Privileges> listPrivileges();

	/**
	 * Enables the removal of privileges to this User object.
	 *
	 * @param flag The flag to remove.
	 */
	public void removePrivilege(Privileges flag);
	
	/**
	 * Sets <code>name</code> which is the Web Configurator login name of
	 * this user.
	 *
	 * @param name the name to set
	 */
	@Override
	public void setName(String name);
	
	/**
	 * Sets the password of this user.
	 *
	 * @param password
	 */
	public void setPassword(String password);
        
         /**
	 * Sets the role of this user.
         * This function throws an InsufficientPermissionsException if
         * a user with the role User tries to set the role to Installer
         * or SystemAdmin. It also throws an InsufficientPermissionsException
         * if a user with the role Installer tries to set the role to 
         * SystemAdmin, or if a user with the role Installer tries to
         * override his own role.
	 */
	public void setRole(Roles role);
	
	/**
	 * Sets the display name of this user.
	 * This function throws an "InsufficientPermissionsException" if
	 * an user with the role "User" tries to change the display name
	 * of another user, or if a user with the role "Installer" tries
	 * to change the name of a SystemAdmin or another Installer.
	 */
	public void setDisplayName(String displayName);
}
