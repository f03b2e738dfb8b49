/*
 * An EventAccessDenied subtype that adds no fields or methods. It consists only of its class and
 * the DbEvent passed to the parent.
 */
package com.melbezo.vaka.client.api.events.types.accessdenied;

import com.melbezo.vaka.client.api.events.types.EventAccessDenied;

import pico.types.DbEvent;

public class EventAccessDeniedInvalidCounterVal extends EventAccessDenied {

    public EventAccessDeniedInvalidCounterVal(DbEvent dbevent) {
        super(dbevent);
    }
    
}
