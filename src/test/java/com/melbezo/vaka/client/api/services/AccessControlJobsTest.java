package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.data.AccessGroup;
import com.melbezo.vaka.client.api.data.Person;
import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.data.SecurityToken.TokenType;
import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimeGroup.Day;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.TimeSchedule.TimeGroupType;

/** The access-control jobs, each run from an admin session and read back from a new one. */
class AccessControlJobsTest extends StandInTestBase {

    private AccessControlService acs() throws Exception {
        return (AccessControlService) login("admin", "password").getService(Service.AvailableServices.ACCESS_CONTROL);
    }

    @Test
    void persons() throws Exception {
        AccessControlService acs = acs();
        for (String name : List.of("Anna", "Carl")) {
            Person p = acs.createPerson();
            p.setName(name);
            p.setMainSecurityToken(acs.createSecurityToken(TokenType.ProximityTag, name.length() + "01"));
            p.addAdditionalSecurityToken(acs.createSecurityToken(TokenType.Mifare, name.length() + "02"));
            acs.addPerson(p);
        }
        assertThrows(IllegalArgumentException.class, () -> acs.createPerson().setName(""));
        Person twin = acs.createPerson();
        twin.setName("anna");
        assertThrows(IllegalArgumentException.class, () -> acs.addPerson(twin));

        AccessControlService again = acs();
        assertEquals(List.of("Anna", "Carl"), again.getPersonInfoList().stream().map(PersonInfo::getName).sorted().collect(Collectors.toList()));
        Person anna = again.getPerson("Anna");
        assertEquals("401", anna.getMainSecurityToken().getKey());
        anna.setName("Anna Lund");
        anna.addAdditionalSecurityToken(again.createSecurityToken(TokenType.Mifare, "403"));
        again.updatePerson(anna);
        again.removePerson(again.getPerson("Carl"));

        List<Person> left = acs().getPersonList();
        assertEquals(1, left.size());
        assertEquals("Anna Lund", left.get(0).getName());
        assertEquals(2, left.get(0).getAdditionalSecurityTokens().size());
    }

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
        int door = acs.getDoorControllerList().get(0).getId();
        int ts = schedule(acs, "Office", Day.Monday, 480, 1020);
        for (String name : List.of("Staff", "Cleaners")) {
            AccessGroup g = acs.createAccessGroup();
            g.setName(name);
            g.setTimeSchedule(ts);
            g.addDoorAccess(acs.createTimeControlAccessEntry(door, true, false, name.equals("Staff")));
            assertThrows(IllegalArgumentException.class, () -> g.addDoorAccess(acs.createTimeControlAccessEntry(door)));
            acs.addAccessGroup(g);
        }

        AccessControlService again = acs();
        assertEquals(3, again.getAccessGroupList().size());
        AccessGroup staff = again.getAccessGroup("Staff");
        assertEquals(ts, staff.getTimeSchedule());
        assertEquals(true, staff.getDoorAccess(door).hasAccessAtOtherTime());
        staff.setName("Staff all day");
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
        assertThrows(IllegalArgumentException.class, () -> g.getTimePeriods(Day.Monday).add(new TimePeriod(120, 240)));
        AccessGroup user = acs.createAccessGroup();
        user.setName("Office staff");
        user.setTimeSchedule(office);
        acs.addAccessGroup(user);

        AccessControlService again = acs();
        TimeSchedule t = again.getTimeSchedule(office);
        t.getTimeGroup(TimeGroupType.Group1).getTimePeriods(Day.Friday).add(new TimePeriod(780, 1020));
        again.updateTimeSchedule(t);
        assertThrows(CouldNotPreformOperationException.class, () -> again.removeTimeSchedule(office));
        again.removeTimeSchedule(weekend);

        AccessControlService last = acs();
        assertEquals(List.of("Office", "Time Schedule All Hours"), last.getTimeScheduleList().stream().map(TimeSchedule::getName).sorted().collect(Collectors.toList()));
        TimePeriod friday = last.getTimeSchedule(office).getTimeGroup(TimeGroupType.Group1).getTimePeriods(Day.Friday).iterator().next();
        assertEquals(780, friday.getStartTimeMinutes());
        assertEquals(1020, friday.getStopTimeMinutes());
    }
}
