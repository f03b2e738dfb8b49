/*
 * Checks SystemServiceImpl's argument and role checks without a server. An anonymous subclass
 * fixes the current user to a given role, and each call is expected to throw.
 */
package com.melbezo.vaka.client.backend.services;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.User.Roles;
import com.melbezo.vaka.client.backend.data.LoggedInUser;
import com.melbezo.vaka.client.backend.data.UserImpl;

import org.junit.jupiter.api.Test;

class SystemServiceRulesTest {

    static SystemServiceImpl service(Roles role) {
        LoggedInUser user = new LoggedInUser(new UserImpl(role, null));
        // Overriding getCurrentUser lets the test choose the role. init() runs once on the
        // returned service before any test call.
        SystemServiceImpl service = new SystemServiceImpl() {
            @Override
            public LoggedInUser getCurrentUser() {
                return user;
            }
        };
        service.init();
        return service;
    }

    @Test
    void outOfRangeValuesAndMissingRolesThrowBeforeAnyRead() {
        SystemServiceImpl admin = service(Roles.SystemAdmin);
        // Even a SystemAdmin is expected to be refused 9 for enablePersonalCode and -1 for
        // setInvalidationTime and setTimezone, each with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> admin.enablePersonalCode(9));
        assertThrows(IllegalArgumentException.class, () -> admin.setInvalidationTime(-1));
        assertThrows(IllegalArgumentException.class, () -> admin.setTimezone(-1));
        // A plain User is refused setTimezone and disablePersonalCode with
        // InsufficientPermissionsException, whatever the argument.
        SystemServiceImpl user = service(Roles.User);
        assertThrows(InsufficientPermissionsException.class, () -> user.setTimezone(1));
        assertThrows(InsufficientPermissionsException.class, () -> user.disablePersonalCode());
    }
}
