/*
 * Access-granted event type with no person or group accessors; EventAccessGranted supplies all
 * behaviour.
 */
package com.melbezo.vaka.client.api.events.types.accessgranted;

import com.melbezo.vaka.client.api.events.types.EventAccessGranted;

import pico.types.DbEvent;

public class EventEntryPhoneAccessGranted extends EventAccessGranted {

    public EventEntryPhoneAccessGranted(DbEvent dbevent) {
        super(dbevent);
    }
}
