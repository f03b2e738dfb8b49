/*
 * Alarm event type adding nothing to EventAlarm, which receives the DbEvent and supplies all
 * behaviour.
 */
package com.melbezo.vaka.client.api.events.types.alarm;

import com.melbezo.vaka.client.api.events.types.EventAlarm;

import pico.types.DbEvent;

public class EventAlarmDeactivateAckFailed extends EventAlarm {

    public EventAlarmDeactivateAckFailed(DbEvent dbevent) {
        super(dbevent);
    }
}
