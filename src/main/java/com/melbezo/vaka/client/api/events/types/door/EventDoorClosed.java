/*
 * Event type for a closed door. It only hands its DbEvent to the EventDoor constructor.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

public class EventDoorClosed extends EventDoor {

    public EventDoorClosed(DbEvent event) {
        super(event);
    }
}
