package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.User;

/**
 * <p>
 * Utility class for internal use in Vaka Client.</p>
 * <p>
 * Holds the user that is currently logged in. This class will hold the instance
 * of a user authenticated by Vaka Client.</p>
 * <p>
 * Provides methods for determining whether that user has permissions needed to
 * access the different areas of the client.</p>
 */
public final class LoggedInUser {

    private final UserImpl user;

    public LoggedInUser(UserImpl user) {
        this.user = user.clone();		//Clone to make sure user cant update the UserImpl object reference.
    }

    public User.Roles getRole() {
        return user.getRole();
    }

    public int getId() {
        return user.getId();
    }

    /**
     * Will test the current user for the given roles or privileges or both. If
     * the user has any of the given roles or any of the given privileges, he
     * will pass the test.
     *
     * @param role1 A role to test for.
     * @param role2 A role to test for.
     * @param privlieges Privileges to test for.
     * @throws InsufficientPermissionsException If user does not fulfill the
     * test.
     */
    public void requirePrivileges(User.Roles role1, User.Roles role2, User.Privileges... privlieges) {
        // Both roles are tested, and a match on either one is enough.
        if (hasAccess(new User.Roles[]{role1, role2}, privlieges) == false) {
            throw new InsufficientPermissionsException("Current user: " + user.getName() + " has insufficient permissions to access this method.");
        }
    }

    /**
     * Will test the current user for the given roles or privileges or both. If
     * the user has any of the given roles or any of the given privileges, he
     * will pass the test.
     *
     * @param role A role to test for.
     * @param privlieges Privileges to test for.
     * @throws InsufficientPermissionsException If user does not fulfill the
     * test.
     */
    public void requirePrivileges(User.Roles role, User.Privileges... privlieges) {
        if (hasAccess(new User.Roles[]{role}, privlieges) == false) {
            throw new InsufficientPermissionsException("Current user: " + user.getName() + " has insufficient permissions to access this method.");
        }
    }

    /**
     * Will test the current user for the given roles or privileges or both. If
     * the user has any of the given roles or any of the given privileges, he
     * will pass the test.
     *
     * @param role A role to test for.
     * @param privlieges Privileges to test for.
     * @throws InsufficientPermissionsException If user does not fulfill the
     * test.
     */
    public void requirePrivileges(User.Roles[] role, User.Privileges[] privlieges) {
        if (hasAccess(role, privlieges) == false) {
            throw new InsufficientPermissionsException("Current user: " + user.getName() + " has insufficient permissions to access this method.");
        }
    }

    /**
     * A match on any listed role grants access, whatever that role is. Privileges are checked only
     * when the user's role is User, so other roles that match no listed role are denied even if
     * they hold a listed privilege. Empty role and privilege lists always deny.
     */
    private boolean hasAccess(User.Roles[] roles, User.Privileges[] privlieges) {
        //For each of the given roles
        for (User.Roles role : roles) {
            //If the user has any of these roles, he can access.
            if (user.getRole() == role) {
                return true;
            }
        }
        //If the user have a role of User role, and tries to access an area that has a set of privileges, we want to test whether he has any of these or not.
        if (user.getRole() == User.Roles.User) {
            //Test the user for each of the given privileges
            for (User.Privileges privliege : privlieges) {
                if (user.hasPrivilege(privliege)) {
                    return true;
                }
            }
        }

        return false;
    }
}
