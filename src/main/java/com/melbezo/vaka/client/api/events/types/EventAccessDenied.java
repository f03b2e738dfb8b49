package com.melbezo.vaka.client.api.events.types;

import com.melbezo.vaka.client.api.events.VakaEvent;

import pico.types.DbEvent;

/**
 * An event raised when user is denied access to door.
 *
 */
public class EventAccessDenied extends VakaEvent {

    /**
     * Common base of the denial subtypes, so a check against this type matches every one of them.
     */
    public EventAccessDenied(DbEvent dbevent) {
        super(dbevent);
    }

}
