/*
 * Alarm event type adding no members; EventAlarm, given the DbEvent, supplies all behaviour.
 */
package com.melbezo.vaka.client.api.events.types.alarm;

import com.melbezo.vaka.client.api.events.types.EventAlarm;

import pico.types.DbEvent;

public class EventAlarmDatabaseError extends EventAlarm {

    public EventAlarmDatabaseError(DbEvent dbevent) {
        super(dbevent);
    }
}
