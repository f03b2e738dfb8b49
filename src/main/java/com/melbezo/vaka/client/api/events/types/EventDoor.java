/*
 * Abstract base for door events. It passes the DbEvent unchanged to the VakaEvent constructor.
 */
package com.melbezo.vaka.client.api.events.types;

import com.melbezo.vaka.client.api.events.VakaEvent;

import pico.types.DbEvent;

public abstract class EventDoor extends VakaEvent {
    
    public EventDoor(DbEvent dbevent) {
        super(dbevent);
    }
    
}
