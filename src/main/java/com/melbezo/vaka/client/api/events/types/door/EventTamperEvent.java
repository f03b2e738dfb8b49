package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

/**
 * Adds nothing to EventDoor, so callers can recognise it only by its type.
 */
public class EventTamperEvent extends EventDoor {

    public EventTamperEvent(DbEvent event) {
        super(event);
    }
}
