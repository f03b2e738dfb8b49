/*
 * Abstract base for alarm events. It passes the DbEvent straight to VakaEvent.
 */
package com.melbezo.vaka.client.api.events.types;

import com.melbezo.vaka.client.api.events.VakaEvent;

import pico.types.DbEvent;

public abstract class EventAlarm extends VakaEvent {

    public EventAlarm(DbEvent me) {
        super(me);
    }

}
