package com.melbezo.vaka.client.api.events.types;

import com.melbezo.vaka.client.api.events.VakaEvent;

import pico.types.DbEvent;

/**
 * An event raised when user is granted access to door.
 *
 */
public class EventAccessGranted extends VakaEvent {

    /**
     * Passes the database event to VakaEvent unchanged.
     */
    public EventAccessGranted(DbEvent me) {
        super(me);
    }

}
