/*
 * Unlike the group-code events, it exposes no access group; all behaviour comes from
 * EventAccessGranted.
 */
package com.melbezo.vaka.client.api.events.types.accessgranted;

import com.melbezo.vaka.client.api.events.types.EventAccessGranted;

import pico.types.DbEvent;

public class EventAccessGrantedTemporaryGroupCode extends EventAccessGranted {

    public EventAccessGrantedTemporaryGroupCode(DbEvent dbevent) {
        super(dbevent);
    }
}
