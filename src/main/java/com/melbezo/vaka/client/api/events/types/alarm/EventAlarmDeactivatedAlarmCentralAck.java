/*
 * Alarm event type with no members of its own; EventAlarm, given the DbEvent, does everything.
 */
package com.melbezo.vaka.client.api.events.types.alarm;

import com.melbezo.vaka.client.api.events.types.EventAlarm;

import pico.types.DbEvent;

public class EventAlarmDeactivatedAlarmCentralAck extends EventAlarm {

    public EventAlarmDeactivatedAlarmCentralAck(DbEvent dbevent) {
        super(dbevent);
    }
}
