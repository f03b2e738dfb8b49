/*
 * Access-granted event type with no accessors of its own; EventAccessGranted supplies all
 * behaviour.
 */
package com.melbezo.vaka.client.api.events.types.accessgranted;

import com.melbezo.vaka.client.api.events.types.EventAccessGranted;

import pico.types.DbEvent;

public class EventAccessGrantedPostalIR extends EventAccessGranted {

    public EventAccessGrantedPostalIR(DbEvent dbevent) {
        super(dbevent);
    }
}
