package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.data.Person;
import com.melbezo.vaka.client.api.data.PersonInfo;
import com.melbezo.vaka.client.api.data.SecurityToken.TokenType;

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
}
