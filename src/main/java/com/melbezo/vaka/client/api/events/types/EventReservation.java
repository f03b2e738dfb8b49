/*
 * A concrete VakaEvent with no members of its own. It only hands its DbEvent to the parent.
 */
package com.melbezo.vaka.client.api.events.types;

import com.melbezo.vaka.client.api.events.VakaEvent;

import pico.types.DbEvent;

public class EventReservation extends VakaEvent {
    
    public EventReservation(DbEvent dbevent) {
        super(dbevent);
    }
    
}
