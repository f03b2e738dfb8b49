/*
 * Alarm event type adding no members; EventAlarm, given the DbEvent, supplies all behaviour.
 */
package com.melbezo.vaka.client.api.events.types.alarm;

import com.melbezo.vaka.client.api.events.types.EventAlarm;

import pico.types.DbEvent;

public class EventAlarmActivationFailed extends EventAlarm {

    public EventAlarmActivationFailed(DbEvent dbevent) {
        super(dbevent);
    }
}
