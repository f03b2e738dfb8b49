/*
 * An EventAccessDenied subtype that names a person through EventUserIsPerson. Both the person's id
 * and name are read straight from the user id and user name of the inherited event object, with no
 * lookup.
 */
package com.melbezo.vaka.client.api.events.types.accessdenied;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsPerson;
import com.melbezo.vaka.client.api.events.types.EventAccessDenied;

import pico.types.DbEvent;

public class EventAccessDeniedRegistratedCardWrongSecurityLevel extends EventAccessDenied implements EventUserIsPerson {

    public EventAccessDeniedRegistratedCardWrongSecurityLevel(DbEvent dbevent) {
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
