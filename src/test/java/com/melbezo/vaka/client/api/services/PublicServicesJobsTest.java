/*
 * Tests create, add, get, update and remove for locations, media URIs and information terminals.
 * Each test writes in one admin session, logs out and checks the stored state from a fresh login.
 * Objects come from the service's create(), are filled through setters that partly chain, and add
 * returns the id used for later get, update and remove. The tests also cover refusals: an empty
 * location name, an overlong URI display name, a plain user listing URIs, and removing a location
 * that terminals still refer to.
 */
package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.connection.session.Session;
import com.melbezo.vaka.client.api.data.InfoTermDisplayData;
import com.melbezo.vaka.client.api.data.InformationTerminal;
import com.melbezo.vaka.client.api.data.InsufficientPermissionsException;
import com.melbezo.vaka.client.api.data.Location;
import com.melbezo.vaka.client.api.data.User;
import com.melbezo.vaka.client.api.data.VakaUri;
import com.melbezo.vaka.client.backend.validators.ValidationException;

/** Locations, media URIs and information terminals (file types 25, 27 and 26) on the stand-in. */
class PublicServicesJobsTest extends StandInTestBase {

    @Test
    void manageLocations() throws Exception {
        Session s = login("admin", "password");
        LocationService ls = (LocationService) s.getService(Service.AvailableServices.LOCATION);
        Location a = ls.create();
        a.setName("Block A");
        a.setDescription1("Main st 1").setDescription3("North");
        // add returns the new record's id; the lookup by name below must resolve to the same id.
        int idA = ls.add(a);
        Location b = ls.create();
        b.setName("Block B");
        int idB = ls.add(b);
        assertEquals(idB, ls.get("Block B").getId());
        Location edit = ls.get(idB);
        edit.setName("Block C");
        // update takes the edited object; setDescription2 returns it, so it is passed straight in.
        ls.update(edit.setDescription2("Floor 5"));
        Location empty = ls.create();
        empty.setName("");
        // An empty name passes setName but add rejects it with ValidationException.
        assertThrows(ValidationException.class, () -> ls.add(empty));
        s.logout();

        LocationService again = (LocationService) login("admin", "password").getService(Service.AvailableServices.LOCATION);
        // Both descriptions are joined with "|" so a single assertion checks both, and shows that
        // description2, never set on A, did not shift them.
        assertEquals("Main st 1|North", again.get(idA).getDescription1() + "|" + again.get(idA).getDescription3());
        assertEquals("Block C Floor 5", again.get(idB).getName() + " " + again.get(idB).getDescription2());
        again.remove(idA);
        // After A is removed only the renamed B remains, showing that update replaced the record
        // instead of adding one.
        assertEquals(List.of("Block C"), again.get().stream().map(Location::getName).collect(Collectors.toList()));
    }

    @Test
    void manageMediaUris() throws Exception {
        Session s = login("admin", "password");
        VakaUriService us = (VakaUriService) s.getService(Service.AvailableServices.VAKA_URI);
        int id1 = us.add(us.create().setDisplayName("Tenant list"));
        int id2 = us.add(us.create().setDisplayName("Welcome"));
        us.update(us.get(id1).setDisplayName("Tenants"));
        // A 65-character display name is refused by the setter itself, before any add.
        assertThrows(IllegalArgumentException.class, () -> us.create().setDisplayName("x".repeat(65)));
        AccessControlService acs = (AccessControlService) s.getService(Service.AvailableServices.ACCESS_CONTROL);
        // A user with role User and no privileges added, used below to check that listing URIs
        // needs permission.
        User plain = acs.createUser(User.Roles.User);
        plain.setName("plain");
        plain.setPassword("secret");
        acs.addUser(plain);
        s.logout();
        VakaUriService asPlain = (VakaUriService) login("plain", "secret").getService(Service.AvailableServices.VAKA_URI);
        assertThrows(InsufficientPermissionsException.class, () -> asPlain.getAll(VakaUri.UriType.Unknown));

        VakaUriService again = (VakaUriService) login("admin", "password").getService(Service.AvailableServices.VAKA_URI);
        assertEquals("Tenants", again.get(id1).getDisplayName());
        // Both URIs were created without a type and are listed under Unknown, while a Clock filter
        // finds none.
        assertEquals(2, again.getAll(VakaUri.UriType.Unknown).size());
        assertEquals(0, again.getAll(VakaUri.UriType.Clock).size());
        again.remove(id2);
        assertEquals(List.of("Tenants"), again.getAll().stream().map(VakaUri::getDisplayName).collect(Collectors.toList()));
    }

    @Test
    void manageInformationTerminals() throws Exception {
        Session s = login("admin", "password");
        LocationService ls = (LocationService) s.getService(Service.AvailableServices.LOCATION);
        Location lobby = ls.create();
        lobby.setName("Lobby");
        int lobbyId = ls.add(lobby);
        VakaUriService us = (VakaUriService) s.getService(Service.AvailableServices.VAKA_URI);
        int uriId = us.add(us.create().setDisplayName("Tenants"));
        InfoTermService ts = (InfoTermService) s.getService(Service.AvailableServices.INFORMATION_TERMINAL);
        InformationTerminal one = ts.create();
        one.setName("Screen 1");
        // Both terminals point at the lobby, which the failed location removal below relies on.
        int id1 = ts.add(one.setLocationId(lobbyId));
        InformationTerminal two = ts.create();
        two.setName("Screen 2");
        ts.add(two.setLocationId(lobbyId));

        InformationTerminal t = ts.get(id1);
        t.setPrimarySortOrder(InformationTerminal.SortOrderType.FLOOR_DESC).setShowApartmentNumber(true);
        // getDisplayData(3) returns a slot whose setters chain; setDisplayData writes it back at
        // index 3, while index 10 is refused with IllegalArgumentException.
        InfoTermDisplayData d = t.getDisplayData(3).setViewTime(30).setUri1(us.get(uriId));
        t.setDisplayData(d, 3);
        assertThrows(IllegalArgumentException.class, () -> t.setDisplayData(d, 10));
        ts.update(t);
        // Removing the lobby while terminals still refer to it must fail.
        assertThrows(CouldNotPreformOperationException.class, () -> ls.remove(lobbyId));
        s.logout();

        InfoTermService again = (InfoTermService) login("admin", "password").getService(Service.AvailableServices.INFORMATION_TERMINAL);
        InformationTerminal back = again.get(id1);
        assertEquals("Screen 1 FLOOR_DESC true", back.getName() + " " + back.getPrimarySortOrder() + " " + back.getShowApartmentNumber());
        // The slot written at index 3 comes back at the same position of getAllDisplayData.
        InfoTermDisplayData backData = back.getAllDisplayData()[3];
        assertEquals(30, backData.getViewTime());
        // The URI comes back resolved with its display name, not only its id.
        assertEquals(uriId, backData.getUri1().getId());
        assertEquals("Tenants", backData.getUri1().getDisplayName());
        // Unlike the other services' remove(id), this remove takes the terminal object itself.
        again.remove(back);
        assertEquals(List.of("Screen 2"), again.getAll().stream().map(InformationTerminal::getName).collect(Collectors.toList()));
    }
}
