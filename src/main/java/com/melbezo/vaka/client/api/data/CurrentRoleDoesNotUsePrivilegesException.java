package com.melbezo.vaka.client.api.data;

/**
 * "CurrentRoleDoesNotUsePrivilegesException" will be thrown when trying to access some methods of
 * "AccessGroup" class while current role doesn't use access group privileges.
 */
public class CurrentRoleDoesNotUsePrivilegesException extends IllegalStateException {

	private static final long serialVersionUID = -896553215745974901L;

	/**
	 * As an IllegalStateException this is unchecked, so methods can throw it without declaring it.
	 */
	public CurrentRoleDoesNotUsePrivilegesException(String message) {
		super(message);
	}
}
