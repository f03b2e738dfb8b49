/*
 * Tests the event service end to end through sessions opened by the inherited login helper. It
 * covers live events reaching registered listeners according to each listener's own filter, stored
 * events downloaded from a sequence id, and the system event filter surviving into a new session.
 * Each test triggers events by logging in, logging out and failing a login, then reads them from a
 * Recorder listener. Recorder.await polls rather than blocks, so assertions run on whatever
 * arrived before its deadline.
 */
package com.melbezo.vaka.client.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.melbezo.vaka.client.StandInTestBase;
import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.events.VakaEvent;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;
import com.melbezo.vaka.client.api.events.VakaEventListener;
import com.melbezo.vaka.client.api.events.filters.VakaEventSystemFilter;
import com.melbezo.vaka.client.api.events.filters.VakaEventSystemFilter.EnabledMode;
import com.melbezo.vaka.client.api.events.types.system.EventSystemLoginDenied;
import com.melbezo.vaka.client.api.events.types.system.EventSystemLoginGranted;
import com.melbezo.vaka.client.api.exceptions.LoginFailedException;
import com.melbezo.vaka.client.api.exceptions.NotYetImplementedException;

import pico.types.TimezoneInfo;

class EventServiceJobsTest extends StandInTestBase {

    /**
     * Listener that appends each delivered event to a copy-on-write list, so the test thread can
     * size and read the list while onEvent may be adding to it from another thread.
     */
    static class Recorder extends VakaEventListener {
        final List<VakaEvent> events = new CopyOnWriteArrayList<>();

        @Override
        public void onEvent(Connection connection, VakaEvent event) {
            events.add(event);
        }

        /**
         * Polls every 50 ms until at least count events are held or 10 seconds pass, then returns
         * the live list, not a copy. On timeout it holds fewer than count, and later arrivals can
         * still grow it, so callers check the size themselves.
         */
        List<VakaEvent> await(int count) throws InterruptedException {
            for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10); events.size() < count && System.nanoTime() < end;) {
                Thread.sleep(50);
            }
            return events;
        }
    }

    /**
     * Logs in anew on every call, so two calls give services on separate sessions; reading back
     * through a fresh call shows what was stored, not what one session holds.
     */
    EventService events() throws Exception {
        return (EventService) login("admin", "password").getService(Service.AvailableServices.EVENT);
    }

    static List<Long> ids(List<VakaEvent> events) {
        return events.stream().map(VakaEvent::getSequenceId).collect(Collectors.toList());
    }

    @Test
    void liveEventsReachTheListenersWhoseFilterTakesThem() throws Exception {
        EventService ev = events();
        Recorder system = new Recorder();
        // The SYSTEM category minus logout means the logout, login and failed login triggered
        // below should yield exactly a granted event followed by a denied one.
        system.getFilter().addCategory(VakaEventTypeCategory.SYSTEM);
        system.getFilter().removeEvent(VakaEventType.SYSTEM_LOGOUT);
        Recorder door = new Recorder();
        door.getFilter().addCategory(VakaEventTypeCategory.DOOR);
        ev.addEventListener(system);
        ev.addEventListener(door);
        // Once a listener is registered its filter can no longer be changed, and a change throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> system.getFilter().addEvent(VakaEventType.SYSTEM_LOGOUT));
        // Enabled after both listeners are registered, so the events triggered next reach them;
        // the login inside events() happened earlier and is not expected.
        ev.enableEventStream();
        // The new session logs in (granted) and out (logout, dropped by the system listener's
        // filter); the wrong password below then produces the denied event.
        login("admin", "password").logout();
        assertThrows(LoginFailedException.class, () -> login("admin", "wrong"));
        List<VakaEvent> got = system.await(2);
        assertTrue(got.get(0) instanceof EventSystemLoginGranted);
        assertTrue(got.get(1) instanceof EventSystemLoginDenied);
        // The size is checked after await, so a third delivered event fails the test; door gets
        // nothing because no door event is triggered.
        assertEquals(2, got.size());
        assertTrue(door.events.isEmpty());

        // After removal the system listener must stop receiving: the next login reaches only the
        // catch-all listener, and system still holds its 2 events.
        ev.removeEventListener(system);
        Recorder after = new Recorder();
        after.getFilter().addAll();
        ev.addEventListener(after);
        login("admin", "password");
        assertEquals(VakaEventType.SYSTEM_LOGIN_GRANTED, after.await(1).get(0).getEventType());
        assertEquals(2, system.events.size());
    }

    @Test
    void storedEventsDownloadFromASequenceIdInOrder() throws Exception {
        EventService ev = events();
        SystemService sys = (SystemService) login("admin", "password").getService(Service.AvailableServices.SYSTEM);
        // Timezone 7 is set so the last stored event's timestamp can be compared below with
        // controller time plus that zone's offset.
        sys.setTimezone(7);
        login("admin", "password").logout();
        assertThrows(LoginFailedException.class, () -> login("admin", "wrong"));
        Recorder all = new Recorder();
        all.getFilter().addAll();
        // The blocking request fills the recorder before it returns, so no await is needed;
        // starting at sequence id 0 the download must end with the denied login triggered just
        // above.
        ev.requestEventsBlocking(all, 0, 0);
        List<Long> ids = ids(all.events);
        // Order check: the downloaded ids must equal a sorted copy of themselves.
        assertEquals(ids.stream().sorted().collect(Collectors.toList()), ids);
        assertEquals(VakaEventType.SYSTEM_LOGIN_DENIED, all.events.get(ids.size() - 1).getEventType());
        // Stored stamps are compared as local time: the newest must lie within 10_000 of
        // controller time plus the zone-7 offset.
        long local = sys.getTime() + TimezoneInfo.getTimezoneOffset(7);
        long stamp = all.events.get(ids.size() - 1).getTimeStamp();
        assertTrue(Math.abs(stamp - local) < 10_000, stamp + " vs " + local);

        Recorder fromThird = new Recorder();
        fromThird.getFilter().addAll();
        // Starting at the third event's id must return that event and every later one, so the
        // start id is inclusive.
        ev.requestEventsBlocking(fromThird, ids.get(2), 0);
        assertEquals(ids.subList(2, ids.size()), ids(fromThird.events));
        Recorder lastTwo = new Recorder();
        lastTwo.getFilter().addAll();
        // The async variant returns before delivery, so the result is read through await; starting
        // at the second-to-last id yields exactly the last two.
        ev.requestEventsAsync(lastTwo, ids.get(ids.size() - 2), 0);
        assertEquals(ids.subList(ids.size() - 2, ids.size()), ids(lastTwo.await(2)));
    }

    @Test
    void systemEventFilterReadsBackInANewSession() throws Exception {
        EventService ev = events();
        VakaEventSystemFilter filter = ev.getSystemEventFilter();
        // Starts from everything off, turns on the DOOR category but overrides DOOR_LOCKED off,
        // and turns on one SYSTEM event alone; the read-back checks that both event-level
        // overrides win over their category settings.
        filter.disableAll();
        filter.enableCategory(VakaEventTypeCategory.DOOR, EnabledMode.ENABLED);
        filter.disableEvent(VakaEventType.DOOR_LOCKED);
        filter.enableEvent(VakaEventType.SYSTEM_LOGIN_DENIED, EnabledMode.ENABLED);
        ev.setSystemEventFilter(filter);
        VakaEventSystemFilter read = events().getSystemEventFilter();
        assertTrue(read.eventEnabled(VakaEventType.DOOR_CLOSED));
        assertFalse(read.eventEnabled(VakaEventType.DOOR_LOCKED));
        assertEquals(EnabledMode.ENABLED, read.getEventConfig(VakaEventType.SYSTEM_LOGIN_DENIED));
        assertFalse(read.eventEnabled(VakaEventType.SYSTEM_LOGIN_GRANTED));

        // All on except the ACCESS_DENIED category is stored first; then setting an event to
        // ENABLED_WITH_ALERT makes the next store throw NotYetImplementedException.
        read.enableAll(EnabledMode.ENABLED);
        read.disableCategory(VakaEventTypeCategory.ACCESS_DENIED);
        ev.setSystemEventFilter(read);
        read.enableEvent(VakaEventType.ACCESS_DENIED_UNKNOWN_CARD, EnabledMode.ENABLED_WITH_ALERT);
        assertThrows(NotYetImplementedException.class, () -> ev.setSystemEventFilter(read));
        // The read-back shows the first store took effect (DOOR_LOCKED now on) and nothing from
        // the failed one did (unknown card still off).
        VakaEventSystemFilter again = events().getSystemEventFilter();
        assertTrue(again.eventEnabled(VakaEventType.DOOR_LOCKED));
        assertFalse(again.eventEnabled(VakaEventType.ACCESS_DENIED_UNKNOWN_CARD));

        // With logout disabled in the system filter and the listener taking everything, only
        // granted and denied arrive, which shows that this filter drops events before delivery to
        // listeners.
        again.disableEvent(VakaEventType.SYSTEM_LOGOUT);
        ev.setSystemEventFilter(again);
        Recorder all = new Recorder();
        all.getFilter().addAll();
        ev.addEventListener(all);
        ev.enableEventStream();
        login("admin", "password").logout();
        assertThrows(LoginFailedException.class, () -> login("admin", "wrong"));
        assertEquals(List.of(VakaEventType.SYSTEM_LOGIN_GRANTED, VakaEventType.SYSTEM_LOGIN_DENIED),
                all.await(2).stream().map(VakaEvent::getEventType).collect(Collectors.toList()));
    }
}
