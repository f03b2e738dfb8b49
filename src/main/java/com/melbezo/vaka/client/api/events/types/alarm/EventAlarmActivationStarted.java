/*
 * Alarm event type with no members of its own; EventAlarm, given the DbEvent, does everything.
 */
package com.melbezo.vaka.client.api.events.types.alarm;

import com.melbezo.vaka.client.api.events.types.EventAlarm;

import pico.types.DbEvent;

public class EventAlarmActivationStarted extends EventAlarm {

    public EventAlarmActivationStarted(DbEvent dbevent) {
        super(dbevent);
    }
}
