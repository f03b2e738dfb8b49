package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.data.AccessGroup;
import com.melbezo.vaka.client.api.data.Calendar;
import com.melbezo.vaka.client.api.data.CalendarDate;
import com.melbezo.vaka.client.api.data.CalendarDatePeriod;
import com.melbezo.vaka.client.api.data.DoorController;
import com.melbezo.vaka.client.api.data.Holiday;
import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.OrganisationGroup;
import com.melbezo.vaka.client.api.data.Person;
import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.data.RedDay;
import com.melbezo.vaka.client.api.data.SecurityToken;
import com.melbezo.vaka.client.api.data.SecurityToken.TokenType;
import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimeGroup.Day;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.TimeSchedule.TimeGroupType;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.data.VakaDomain;
import com.melbezo.vaka.client.api.exceptions.NoSuchRecordException;

/** The access-control jobs, each run from an admin session and read back from a new one. */
class AccessControlJobsTest extends StandInTestBase {

    /**
     * Every call logs in on a new connection. The service it returns therefore reads the
     * controller's current state and has no cached objects from earlier calls.
     */
    private AccessControlService acs() throws Exception {
        return (AccessControlService) login("admin", "password").getService(Service.AvailableServices.ACCESS_CONTROL);
    }

    @Test
    void persons() throws Exception {
        AccessControlService acs = acs();
        for (String name : List.of("Anna", "Carl")) {
            Person p = acs.createPerson();
            p.setName(name);
            // "Anna" and "Carl" both have four letters, so both persons get main key "401" and
            // additional key "402". The assertions below read Anna's keys only.
            p.setMainSecurityToken(acs.createSecurityToken(TokenType.ProximityTag, name.length() + "01"));
            p.addAdditionalSecurityToken(acs.createSecurityToken(TokenType.Mifare, name.length() + "02"));
            acs.addPerson(p);
        }
        // An empty name is rejected when it is set, before the person is added.
        assertThrows(IllegalArgumentException.class, () -> acs.createPerson().setName(""));
        Person twin = acs.createPerson();
        twin.setName("anna");
        // A name that differs from an existing one only in letter case is rejected when the person
        // is added.
        assertThrows(IllegalArgumentException.class, () -> acs.addPerson(twin));

        AccessControlService again = acs();
        // Sorted because the order of the list is not relied on.
        assertEquals(List.of("Anna", "Carl"), again.getPersonInfoList().stream().map(PersonInfo::getName).sorted().collect(Collectors.toList()));
        PersonInfo annaInfo = again.getPersonInfoList().stream().filter(i -> i.getName().equals("Anna")).findFirst().get();
        assertEquals(List.of("402"), annaInfo.getAdditionalSecurityTokens().stream().map(SecurityToken::getKey).collect(Collectors.toList()));
        Person anna = again.getPerson("Anna");
        assertEquals("401", anna.getMainSecurityToken().getKey());
        anna.setName("Anna Lund");
        anna.addAdditionalSecurityToken(again.createSecurityToken(TokenType.Mifare, "403"));
        again.updatePerson(anna);
        // Carl is looked up again by name in the same session and removed, so only Anna Lund
        // should remain.
        again.removePerson(again.getPerson("Carl"));

        List<Person> left = acs().getPersonList();
        assertEquals(1, left.size());
        assertEquals("Anna Lund", left.get(0).getName());
        // The two additional tokens are "402" and "403", the second one added by the update.
        assertEquals(2, left.get(0).getAdditionalSecurityTokens().size());
    }

    /**
     * Adds a normal schedule with one Group1 period on a single day and returns the id from
     * addTimeSchedule. Start and stop are minutes, the unit getStartTimeMinutes reads back, so 480
     * to 1020 is 08:00 to 17:00.
     */
    private int schedule(AccessControlService acs, String name, Day day, int start, int stop) throws Exception {
        TimeSchedule t = acs.createTimeSchedule(TimeSchedule.TimeScheduleType.NORMAL);
        t.setName(name);
        TimeGroup g = t.createTimeGroup(TimeGroupType.Group1);
        t.addTimeGroup(g);
        g.getTimePeriods(day).add(new TimePeriod(start, stop));
        return acs.addTimeSchedule(t);
    }

    @Test
    void accessGroups() throws Exception {
        AccessControlService acs = acs();
        // The single door controller created by the first-login setup.
        int door = acs.getDoorControllerList().get(0).getId();
        int ts = schedule(acs, "Office", Day.Monday, 480, 1020);
        for (String name : List.of("Staff", "Cleaners")) {
            AccessGroup g = acs.createAccessGroup();
            g.setName(name);
            g.setTimeSchedule(ts);
            // Only the last flag differs between the groups: true for Staff, false for Cleaners.
            // Staff's value is read back through hasAccessAtOtherTime.
            g.addDoorAccess(acs.createTimeControlAccessEntry(door, true, false, name.equals("Staff")));
            // A second entry for a door that already has one is rejected, whichever overload makes
            // it.
            assertThrows(IllegalArgumentException.class, () -> g.addDoorAccess(acs.createTimeControlAccessEntry(door)));
            acs.addAccessGroup(g);
        }

        AccessControlService again = acs();
        // Three groups: the default "All Access" plus Staff and Cleaners.
        assertEquals(3, again.getAccessGroupList().size());
        AccessGroup staff = again.getAccessGroup("Staff");
        assertEquals(ts, staff.getTimeSchedule());
        assertEquals(true, staff.getDoorAccess(door).hasAccessAtOtherTime());
        staff.setName("Staff all day");
        // Clears every door entry. After the update, the group read back has an empty door access
        // list.
        staff.resetDoorAccess();
        again.updateAccessGroup(staff);
        again.removeAccessGroup(again.getAccessGroup("Cleaners"));

        AccessControlService last = acs();
        assertEquals(List.of(), last.getAccessGroup(staff.getId()).getDoorAccess());
        assertEquals(List.of("All Access", "Staff all day"), last.getAccessGroupList().stream().map(AccessGroup::getName).sorted().collect(Collectors.toList()));
    }

    @Test
    void timeSchedules() throws Exception {
        AccessControlService acs = acs();
        int office = schedule(acs, "Office", Day.Monday, 480, 720);
        int weekend = schedule(acs, "Weekend", Day.Saturday, 600, 900);
        TimeGroup g = acs.createTimeSchedule(TimeSchedule.TimeScheduleType.NORMAL).createTimeGroup(TimeGroupType.Group1);
        g.getTimePeriods(Day.Monday).add(new TimePeriod(60, 180));
        // 120 to 240 overlaps the existing 60 to 180 on the same day, so add throws. This group is
        // never stored.
        assertThrows(IllegalArgumentException.class, () -> g.getTimePeriods(Day.Monday).add(new TimePeriod(120, 240)));
        AccessGroup user = acs.createAccessGroup();
        user.setName("Office staff");
        user.setTimeSchedule(office);
        acs.addAccessGroup(user);

        AccessControlService again = acs();
        TimeSchedule t = again.getTimeSchedule(office);
        t.getTimeGroup(TimeGroupType.Group1).getTimePeriods(Day.Friday).add(new TimePeriod(780, 1020));
        again.updateTimeSchedule(t);
        // Office is still used by the "Office staff" access group, so removing it is refused.
        // Weekend has no users and is removed.
        assertThrows(CouldNotPreformOperationException.class, () -> again.removeTimeSchedule(office));
        again.removeTimeSchedule(weekend);

        AccessControlService last = acs();
        // The expected list includes the default schedule created at first login.
        assertEquals(List.of("Office", "Time Schedule All Hours"), last.getTimeScheduleList().stream().map(TimeSchedule::getName).sorted().collect(Collectors.toList()));
        TimePeriod friday = last.getTimeSchedule(office).getTimeGroup(TimeGroupType.Group1).getTimePeriods(Day.Friday).iterator().next();
        // The Friday period added through updateTimeSchedule comes back unchanged, 780 to 1020.
        assertEquals(780, friday.getStartTimeMinutes());
        assertEquals(1020, friday.getStopTimeMinutes());
    }

    @Test
    void calendars() throws Exception {
        AccessControlService acs = acs();
        // Both calendars share this period, which is also compared after the read-back.
        CalendarDatePeriod july = new CalendarDatePeriod(new CalendarDate(2027, 7, 1), new CalendarDate(2027, 7, 31));
        for (String name : List.of("Sweden", "Norway")) {
            Calendar c = acs.createCalendar();
            c.setName(name);
            c.getRedDays().add(new RedDay("New Year", new CalendarDate(2027, 1, 1)));
            c.getHolidays().add(new Holiday("Summer", july));
            acs.addCalendar(c);
        }
        Calendar full = acs.createCalendar();
        for (int i = 0; i < 5; i++) {
            full.getHolidays().add(new Holiday("h" + i, july));
        }
        // A calendar accepts five holidays. The sixth add throws IllegalStateException instead of
        // being ignored.
        assertThrows(IllegalStateException.class, () -> full.getHolidays().add(new Holiday("h5", july)));

        AccessControlService again = acs();
        Calendar norway = again.getCalendar("Norway");
        assertEquals(july, norway.getHolidays().iterator().next().getDate());
        norway.getRedDays().add(new RedDay("Constitution Day", new CalendarDate(2027, 5, 17)));
        again.updateCalendar(norway);
        again.removeCalendar(again.getCalendar("Sweden"));

        AccessControlService last = acs();
        assertEquals(2, last.getCalendarList().size());
        // Two red days: New Year from creation and the one added by the update.
        assertEquals(2, last.getCalendar(norway.getId()).getRedDays().size());
        User planner = last.createUser(User.Roles.User);
        planner.setName("planner");
        planner.setPassword("secret");
        // A plain User with the Calendar privilege can read the calendar list, which shows Norway
        // and the default calendar.
        planner.addPrivilege(User.Privileges.Calendar);
        last.addUser(planner);
        AccessControlService asPlanner = (AccessControlService) login("planner", "secret").getService(Service.AvailableServices.ACCESS_CONTROL);
        assertEquals(2, asPlanner.getCalendarList().size());
    }

    @Test
    void organisationGroups() throws Exception {
        AccessControlService acs = acs();
        int door = acs.getDoorControllerList().get(0).getId();
        for (String name : List.of("Flat 1A", "Flat 1B")) {
            OrganisationGroup g = acs.createOrganisationGroup();
            g.setName(name);
            g.addControlOverDoorController(door);
            acs.addOrganisationGroup(g);
        }
        OrganisationGroup twin = acs.createOrganisationGroup();
        twin.setName("Flat 1A");
        // A second group with the same name is rejected when it is added.
        assertThrows(IllegalArgumentException.class, () -> acs.addOrganisationGroup(twin));

        AccessControlService again = acs();
        List<OrganisationGroup> gs = again.getOrganisationGroupList();
        // The check relies on gs.get(0) being Flat 1A. The final assertion, after Flat 1B is
        // removed, relies on the same order.
        assertEquals(List.of(door), gs.get(0).getListOfControllableDoorControllers());
        Person tenant = again.createPerson();
        tenant.setName("Tenant");
        tenant.setOrganisationGroup(gs.get(0).getId());
        again.addPerson(tenant);
        // The group is still used by the tenant added above, so removing it is refused.
        assertThrows(CouldNotPreformOperationException.class, () -> again.removeOrganisationGroup(gs.get(0).getId()));
        OrganisationGroup b = again.getOrganisationGroup(gs.get(1).getId());
        b.setName("Flat 1B and 1C");
        // Removing the only door leaves an empty list, which is read back below.
        b.removeControlOverDoorController(door);
        again.updateOrganisationGroup(b);

        AccessControlService last = acs();
        assertEquals(List.of(), last.getOrganisationGroup(b.getId()).getListOfControllableDoorControllers());
        // No person points to this group, so it can be removed.
        last.removeOrganisationGroup(b.getId());
        assertEquals(List.of("Flat 1A"), acs().getOrganisationGroupList().stream().map(OrganisationGroup::getName).collect(Collectors.toList()));
    }

    @Test
    void operatorAccounts() throws Exception {
        AccessControlService acs = acs();
        // One operator for each role, named "op" plus the role and given "pass" plus the role's
        // value as password. The final name list holds only if the roles are exactly Installer,
        // SystemAdmin and User.
        for (User.Roles role : User.Roles.values()) {
            User u = acs.createUser(role);
            u.setName("op" + role);
            u.setPassword("pass" + role.getValue());
            if (role == User.Roles.User) {
                u.addPrivilege(User.Privileges.Persons);
            }
            acs.addUser(u);
        }
        User weak = acs.createUser(User.Roles.User);
        weak.setName("weak");
        weak.setPassword("abc");
        // The password "abc" is rejected when the user is added.
        assertThrows(IllegalArgumentException.class, () -> acs.addUser(weak));
        int admin = acs.getUserList().stream().filter(u -> u.getName().equals("admin")).findFirst().get().getId();
        // Removing the admin account is rejected, even from an admin session.
        assertThrows(IllegalArgumentException.class, () -> acs.removeUser(admin));

        AccessControlService again = acs();
        User op = again.getUserList().stream().filter(u -> u.getRole() == User.Roles.User).findFirst().get();
        op.setName("operator");
        op.setPassword("abc");
        // The same password rule applies on update. After the failed update, the object is
        // corrected and saved.
        assertThrows(IllegalArgumentException.class, () -> again.updateUser(op));
        op.setPassword("secret");
        again.updateUser(op);
        AccessControlService asInstaller = (AccessControlService) login("opInstaller", "pass" + User.Roles.Installer.getValue()).getService(Service.AvailableServices.ACCESS_CONTROL);
        User demoted = asInstaller.getUserList().stream().filter(u -> u.getName().equals("admin")).findFirst().get();
        demoted.setRole(User.Roles.Installer);
        // An installer may read the admin account but may not change its role.
        assertThrows(InsufficientPermissionsException.class, () -> asInstaller.updateUser(demoted));
        again.removeUser(again.getUserList().stream().filter(u -> u.getName().equals("opInstaller")).findFirst().get().getId());

        AccessControlService asOperator = (AccessControlService) login("operator", "secret").getService(Service.AvailableServices.ACCESS_CONTROL);
        // The operator has the Persons privilege and sees an empty person list, because no persons
        // were added in this test.
        assertEquals(List.of(), asOperator.getPersonInfoList());
        // Without the matching privilege, even creating a local schedule object is refused.
        assertThrows(InsufficientPermissionsException.class, () -> asOperator.createTimeSchedule(TimeSchedule.TimeScheduleType.NORMAL));
        // opInstaller was removed and opUser was renamed to "operator".
        assertEquals(List.of("admin", "opSystemAdmin", "operator"), acs().getUserList().stream().map(User::getName).sorted().collect(Collectors.toList()));
    }

    @Test
    void doorControllersAndDomains() throws Exception {
        AccessControlService acs = acs();
        DoorController dc = acs.getDoorControllerList().get(0);
        // A lookup by name and a lookup from the list must return the same controller.
        assertEquals(dc.getId(), acs.getDoorController(dc.getName()).getId());
        dc.setName("Main entrance");
        dc.setOpenTime(12);
        // A name of 33 characters is rejected by the setter, so the controller keeps "Main
        // entrance".
        assertThrows(IllegalArgumentException.class, () -> dc.setName("x".repeat(33)));
        acs.updateDoorController(dc);
        VakaDomain d = acs.getDomainList().get(0);
        d.setName("Head office");
        // The domain setter applies the same 33-character limit.
        assertThrows(IllegalArgumentException.class, () -> d.setName("x".repeat(33)));
        acs.updateDomain(d);

        AccessControlService again = acs();
        DoorController read = again.getDoorController(dc.getId());
        assertEquals("Main entrance", read.getName());
        assertEquals(12, read.getOpenTime());
        assertEquals("Head office", again.getDomain(d.getId()).getName());
    }

    @Test
    void serviceChecksRefuseForeignObjectsUnknownRecordsAndOtherRoles() throws Exception {
        AccessControlService acs = acs();
        AccessControlService other = acs();
        Person p = other.createPerson();
        p.setName("Elsewhere");
        // A person made by another service instance is rejected, even though that instance belongs
        // to the same user.
        assertThrows(IllegalArgumentException.class, () -> acs.addPerson(p));
        assertThrows(NoSuchRecordException.class, () -> acs.removePerson(9999));
        assertThrows(NoSuchRecordException.class, () -> acs.getAccessGroup(9999));
        AccessGroup g = acs.createAccessGroup();
        g.setName("Nowhere");
        // Door id 5 does not exist, so the group is rejected only when it is added, not when the
        // entry is made.
        g.addDoorAccess(acs.createTimeControlAccessEntry(5));
        assertThrows(IllegalArgumentException.class, () -> acs.addAccessGroup(g));
        DoorController dc = acs.getDoorControllerList().get(0);
        // The unknown schedule id 99 is caught on update, not by the setter.
        dc.setTimeSchedule(99);
        assertThrows(IllegalArgumentException.class, () -> acs.updateDoorController(dc));

        User installer = acs.createUser(User.Roles.Installer);
        installer.setName("fitter");
        installer.setPassword("fitter1");
        acs.addUser(installer);
        int admin = acs.getUserList().stream().filter(u -> u.getName().equals("admin")).findFirst().get().getId();
        AccessControlService asInstaller = (AccessControlService) login("fitter", "fitter1").getService(Service.AvailableServices.ACCESS_CONTROL);
        // An installer may not remove the admin account.
        assertThrows(InsufficientPermissionsException.class, () -> asInstaller.removeUser(admin));
        // An installer may not even create a local user object with the SystemAdmin role.
        assertThrows(InsufficientPermissionsException.class, () -> asInstaller.createUser(User.Roles.SystemAdmin));
    }
}
