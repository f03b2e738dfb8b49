/*
 * An access-granted event that reads the inherited event's user field as a person, where
 * group-code events read it as an access group: getPerson returns the id, getPersonName the name.
 */
package com.melbezo.vaka.client.api.events.types.accessgranted;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsPerson;
import com.melbezo.vaka.client.api.events.types.EventAccessGranted;

import pico.types.DbEvent;

public class EventAccessGrantedIncomingCallPersonalCode extends EventAccessGranted implements EventUserIsPerson {

    public EventAccessGrantedIncomingCallPersonalCode(DbEvent dbevent) {
        super(dbevent);
    }

    @Override
    public int getPerson() {
        return event.getUser();
    }

    @Override
    public String getPersonName() {
        return event.getUserName();
    }
}
