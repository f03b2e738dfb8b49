/*
 * Pins the event model's rules. Every VakaEventType id must round-trip through createTypeFromId
 * and through VakaEventFactory into an event of its category's class. Listeners compare by
 * identity, and their filters refuse changes once locked. The system filter keeps one EnabledMode
 * per type, where later calls override earlier ones. DbEvent inputs are dynamic proxies, so no
 * database record is needed.
 */
package com.melbezo.vaka.client.backend.services.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.events.VakaEvent;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;
import com.melbezo.vaka.client.api.events.VakaEventListener;
import com.melbezo.vaka.client.api.events.filters.VakaEventListenerFilter;
import com.melbezo.vaka.client.api.events.filters.VakaEventSystemFilter.EnabledMode;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventListenerFilterImpl;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventServiceListenerCombinationFilter;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventSystemFilterImpl;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import pico.types.DbEvent;

class EventRulesTest {

    /**
     * An empty listener; the tests use only its identity and the filter it carries.
     */
    static class Listener extends VakaEventListener {
        @Override
        public void onEvent(Connection connection, VakaEvent event) {
        }
    }

    /**
     * The proxy answers getEventType with the given id and every other method with null. A call to
     * a method with a primitive return type would therefore throw NullPointerException, so the
     * factory may rely only on the type here.
     */
    static DbEvent dbEvent(int type) {
        return (DbEvent) Proxy.newProxyInstance(DbEvent.class.getClassLoader(), new Class<?>[] {DbEvent.class},
                (proxy, method, args) -> method.getName().equals("getEventType") ? type : null);
    }

    @Test
    void eachTypeIdMapsToItsTypeAndAnEventOfItsCategory() {
        VakaEventFactory factory = new VakaEventFactory();
        for (VakaEventType type : VakaEventType.values()) {
            assertEquals(type, VakaEventType.createTypeFromId(type.getId()));
            VakaEvent event = factory.createVakaEvent(dbEvent(type.getId()));
            assertEquals(type, event.getEventType());
            // The event's superclass simple name, upper-cased, must equal "EVENT" plus the
            // category name without underscores. For example, a DOOR type needs a superclass whose
            // name upper-cases to EVENTDOOR. The type name is the failure message.
            String base = event.getClass().getSuperclass().getSimpleName().toUpperCase();
            assertEquals("EVENT" + type.getCategory().name().replace("_", ""), base, type.name());
        }
        // These four ids are expected to match no type, and both lookups must reject them with
        // IllegalArgumentException.
        for (int id : new int[] {0, 16, 22, 123}) {
            assertThrows(IllegalArgumentException.class, () -> VakaEventType.createTypeFromId(id));
            assertThrows(IllegalArgumentException.class, () -> factory.createVakaEvent(dbEvent(id)));
        }
    }

    @Test
    void listenersAreEqualOnlyToThemselvesAndTheirFilterLocks() {
        Listener a = new Listener();
        // List.remove goes by equals. Removing a succeeds and leaves one element, while a fresh
        // Listener removes nothing, so two listeners are never equal to each other.
        List<VakaEventListener> list = new ArrayList<>(List.of(new Listener(), a));
        assertTrue(list.remove(a));
        assertEquals(1, list.size());
        assertFalse(list.remove(new Listener()));

        VakaEventListenerFilter filter = a.getFilter();
        // Adding the SYSTEM category and then removing SYSTEM_LOGOUT keeps the other system types,
        // such as SYSTEM_LOGIN_GRANTED. DOOR_CLOSED, checked through its numeric id, was never
        // added.
        filter.addCategory(VakaEventTypeCategory.SYSTEM);
        filter.removeEvent(VakaEventType.SYSTEM_LOGOUT);
        assertTrue(filter.containsEvent(VakaEventType.SYSTEM_LOGIN_GRANTED));
        assertFalse(filter.containsEvent(VakaEventType.SYSTEM_LOGOUT));
        assertFalse(filter.containsEvent(VakaEventType.DOOR_CLOSED.getId()));
        ((VakaEventListenerFilterImpl) filter).lock();
        assertThrows(IllegalStateException.class, () -> filter.addAll());
        assertThrows(IllegalStateException.class, () -> filter.addEvent(VakaEventType.SYSTEM_LOGOUT));
        assertThrows(IllegalStateException.class, () -> filter.removeCategory(VakaEventTypeCategory.SYSTEM));
        assertThrows(IllegalStateException.class, () -> filter.removeAll());
        assertTrue(filter.containsEvent(VakaEventType.SYSTEM_LOGIN_GRANTED));

        VakaEventServiceListenerCombinationFilter combination = new VakaEventServiceListenerCombinationFilter();
        // The first unregisterFilter succeeds. A second call for the same filter is expected to
        // throw, so the combination keeps track of which filters it holds.
        combination.registerFilter(filter);
        combination.unregisterFilter(filter);
        assertThrows(IllegalArgumentException.class, () -> combination.unregisterFilter(filter));
    }

    @Test
    void systemFilterKeepsOneModePerTypeUntilDisabled() {
        VakaEventSystemFilterImpl filter = new VakaEventSystemFilterImpl();
        // The category sets ENABLED for all DOOR types. DOOR_CLOSED is then raised to
        // ENABLED_WITH_ALERT and DOOR_LOCKED disabled, so each type keeps its own last mode.
        // TAMPER_EVENT, read by id, keeps the category mode, and SYSTEM_LOGOUT, which was never
        // enabled, stays off.
        filter.enableCategory(VakaEventTypeCategory.DOOR, EnabledMode.ENABLED);
        filter.enableEvent(VakaEventType.DOOR_CLOSED, EnabledMode.ENABLED_WITH_ALERT);
        filter.disableEvent(VakaEventType.DOOR_LOCKED);
        assertEquals(EnabledMode.ENABLED_WITH_ALERT, filter.getEventConfig(VakaEventType.DOOR_CLOSED));
        assertEquals(EnabledMode.ENABLED, filter.getEventConfig(VakaEventType.TAMPER_EVENT.getId()));
        assertFalse(filter.eventEnabled(VakaEventType.DOOR_LOCKED));
        assertFalse(filter.eventEnabled(VakaEventType.SYSTEM_LOGOUT));

        // After enableAll, disabling DOOR makes its types read as a null config while SYSTEM types
        // keep ENABLED. Once locked, disableAll throws and SYSTEM_LOGOUT stays enabled.
        filter.enableAll(EnabledMode.ENABLED);
        filter.disableCategory(VakaEventTypeCategory.DOOR);
        assertNull(filter.getEventConfig(VakaEventType.DOOR_CLOSED));
        assertEquals(EnabledMode.ENABLED, filter.getEventConfig(VakaEventType.SYSTEM_LOGOUT));
        filter.lock();
        assertThrows(IllegalStateException.class, () -> filter.disableAll());
        assertTrue(filter.eventEnabled(VakaEventType.SYSTEM_LOGOUT.getId()));
    }
}
