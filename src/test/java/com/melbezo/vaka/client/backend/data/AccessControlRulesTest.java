/*
 * Tests the limits and uniqueness rules of backend data objects built directly, with null for the
 * constructor argument that takes a service. It covers overlapping and surplus time periods, one
 * time group per type, size caps on holiday, odd-day and red-day collections, doors and
 * controllers held once, password length, privileges by role, update rules for the current user,
 * privilege checks, and name lengths. Refused changes throw IllegalArgumentException or
 * IllegalStateException, and the tests check that the object keeps its earlier state.
 */
package com.melbezo.vaka.client.backend.data;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.melbezo.vaka.client.api.data.CalendarDate;
import com.melbezo.vaka.client.api.data.CalendarDatePeriod;
import com.melbezo.vaka.client.api.data.CurrentRoleDoesNotUsePrivilegesException;
import com.melbezo.vaka.client.api.data.Holiday;
import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.RedDay;
import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;
import com.melbezo.vaka.client.backend.validators.UserValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import org.junit.jupiter.api.Test;

import pico.comm.SystemContext;
import pico.db.DbOrganisationGroup;
import pico.db.Domain;

/** Rules of the access-control data objects that hold without a controller. */
class AccessControlRulesTest {

    /**
     * 33 characters, one past the 32 that the domain test shows is the refused boundary; used for
     * schedule, organisation group and domain names.
     */
    private static final String NAME_33 = "n".repeat(33);
    /**
     * Shared context for the database objects that the organisation group and domain wrap.
     */
    private static final SystemContext PICO = new SystemContext(SystemContext.SYSTEM_PICO, 0, 35);

    @Test
    void timePeriodsOfOneDayMustNotOverlapAndAScheduleHoldsOneGroupPerType() {
        TimeScheduleImpl s = new TimeScheduleImpl(TimeSchedule.TimeScheduleType.NORMAL, null);
        TimeGroup g = s.createTimeGroup(TimeSchedule.TimeGroupType.Group1);
        s.addTimeGroup(g);
        TimePeriodCollection monday = g.getTimePeriods(TimeGroup.Day.Monday);
        // With 60–180 held, 120–240 overlaps its end and 0–300 encloses it, so both are refused
        // and the size stays 1.
        monday.add(new TimePeriod(60, 180));
        assertThrows(IllegalArgumentException.class, () -> monday.add(new TimePeriod(120, 240)));
        assertThrows(IllegalArgumentException.class, () -> monday.add(new TimePeriod(0, 300)));
        assertEquals(1, monday.size());
        // Tuesday's periods are checked separately, so 120–240 is accepted there.
        g.getTimePeriods(TimeGroup.Day.Tuesday).add(new TimePeriod(120, 240));
        // 200–300 and 400–500 do not overlap, which brings Monday to three periods; a fourth
        // non-overlapping one throws IllegalStateException, so a day holds at most three.
        monday.add(new TimePeriod(200, 300));
        monday.add(new TimePeriod(400, 500));
        assertThrows(IllegalStateException.class, () -> monday.add(new TimePeriod(600, 700)));
        // A schedule takes one group per type, so a second Group1 is refused.
        assertThrows(IllegalArgumentException.class,
                () -> s.addTimeGroup(s.createTimeGroup(TimeSchedule.TimeGroupType.Group1)));
        assertThrows(IllegalArgumentException.class, () -> s.setName(NAME_33));
    }

    @Test
    void calendarCollectionsRefuseAnEntryPastTheirSize() {
        HolidayCollectionImpl holidays = new HolidayCollectionImpl();
        CalendarDatePeriod p = new CalendarDatePeriod(new CalendarDate(2027, 7, 1), new CalendarDate(2027, 7, 31));
        // Five holidays fill the collection; the sixth throws with the message checked below and
        // the size stays 5.
        for (int i = 0; i < 5; i++) {
            holidays.add(new Holiday("h" + i, p));
        }
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> holidays.add(new Holiday("h5", p)));
        assertEquals("VakaCalendarHolidayCollection already have 5 holidays.", e.getMessage());
        assertEquals(5, holidays.size());

        OddDayCollectionImpl oddDays = new OddDayCollectionImpl();
        // Nine odd days fill the collection and the tenth is refused; red days below stop at 16.
        for (int i = 0; i < 9; i++) {
            oddDays.add(new OddDayImpl());
        }
        assertThrows(IllegalStateException.class, () -> oddDays.add(new OddDayImpl()));

        RedDayCollectionImpl redDays = new RedDayCollectionImpl();
        for (int i = 1; i <= 16; i++) {
            redDays.add(new RedDay("r" + i, new CalendarDate(2027, 1, i)));
        }
        e = assertThrows(IllegalStateException.class, () -> redDays.add(new RedDay("r17", new CalendarDate(2027, 1, 17))));
        assertEquals("VakaCalendarRedDayCollection already have 16 red days.", e.getMessage());
    }

    @Test
    void doorsAndControlAreHeldOnceByAGroup() {
        AccessGroupImpl a = new AccessGroupImpl(null);
        // A second entry with the same first argument 0 is refused even though its flags differ,
        // so a door is held once regardless of flags.
        a.addDoorAccess(new TimeControlAccessEntryImpl(0, true, false, false));
        assertThrows(IllegalArgumentException.class, () -> a.addDoorAccess(new TimeControlAccessEntryImpl(0, false, true, true)));
        assertEquals(1, a.getDoorAccess().size());

        OrganisationGroupImpl o = new OrganisationGroupImpl(new DbOrganisationGroup(PICO), null);
        // Control over controller 0 can be added only once, and removing 1, which was never added,
        // is refused too.
        o.addControlOverDoorController(0);
        assertThrows(IllegalArgumentException.class, () -> o.addControlOverDoorController(0));
        assertThrows(IllegalArgumentException.class, () -> o.removeControlOverDoorController(1));
        assertThrows(IllegalArgumentException.class, () -> o.setName(NAME_33));
    }

    @Test
    void userPasswordRoleAndPrivilegeRules() throws Exception {
        UserValidator v = new UserValidator(null);
        // Passwords of 3, 0 and 11 characters are refused while 4 passes.
        assertThrows(ValidationException.class, () -> v.validatePassword("abc"));
        assertThrows(ValidationException.class, () -> v.validatePassword(""));
        assertThrows(ValidationException.class, () -> v.validatePassword("abcdefghijk"));
        v.validatePassword("abcd");

        UserImpl admin = new UserImpl(User.Roles.SystemAdmin, null);
        // A SystemAdmin does not use privileges, so adding one throws; a user name of 21
        // characters is refused.
        assertThrows(CurrentRoleDoesNotUsePrivilegesException.class, () -> admin.addPrivilege(User.Privileges.Persons));
        assertThrows(IllegalArgumentException.class, () -> admin.setName("n".repeat(21)));

        UserImpl user = new UserImpl(User.Roles.User, null);
        user.addPrivilege(User.Privileges.Persons);
        // A privilege already held is refused a second time.
        assertThrows(IllegalArgumentException.class, () -> user.addPrivilege(User.Privileges.Persons));
        UserImpl changed = user.clone();
        changed.removePrivilege(User.Privileges.Persons);
        changed.addPrivilege(User.Privileges.Calendar);
        // For the current user, a change of privileges is refused, and so is a later change of
        // role, while an unchanged clone passes.
        assertThrows(ValidationException.class, () -> v.validateCurrentUserWhenUpdating(changed, user));
        changed.setRole(User.Roles.Installer);
        assertThrows(ValidationException.class, () -> v.validateCurrentUserWhenUpdating(changed, user));
        assertDoesNotThrow(() -> v.validateCurrentUserWhenUpdating(user.clone(), user));

        LoggedInUser operator = new LoggedInUser(user);
        // The User-role operator holds Persons, one of the listed privileges, and passes without
        // holding Calendar; without Persons in the list it fails, and an Installer fails a check
        // that names only SystemAdmin.
        operator.requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Calendar, User.Privileges.Persons);
        assertThrows(InsufficientPermissionsException.class,
                () -> operator.requirePrivileges(User.Roles.SystemAdmin, User.Roles.Installer, User.Privileges.Calendar));
        assertThrows(InsufficientPermissionsException.class,
                () -> new LoggedInUser(new UserImpl(User.Roles.Installer, null)).requirePrivileges(User.Roles.SystemAdmin));
    }

    @Test
    void aDomainNameOverThirtyTwoCharactersIsRefusedAndTheOldKept() {
        Domain d = new Domain(PICO);
        VakaDomainImpl domain = new VakaDomainImpl(d, null);
        domain.setName("Site");
        // The refused 33-character name must leave "Site" in place.
        assertThrows(IllegalArgumentException.class, () -> domain.setName(NAME_33));
        assertEquals("Site", domain.getName());
    }
}
