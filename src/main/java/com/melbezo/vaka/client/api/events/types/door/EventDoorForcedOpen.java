/*
 * Door event for a door that was forced open. It adds nothing beyond passing its DbEvent to
 * EventDoor.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

public class EventDoorForcedOpen extends EventDoor {

    public EventDoorForcedOpen(DbEvent event) {
        super(event);
    }
}
