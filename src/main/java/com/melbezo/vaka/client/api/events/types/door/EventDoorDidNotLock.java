/*
 * Door event for a door that did not lock. It adds no accessors and forwards its DbEvent to
 * EventDoor.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

public class EventDoorDidNotLock extends EventDoor {

    public EventDoorDidNotLock(DbEvent event) {
        super(event);
    }
}
