/*
 * An EventAccessDenied subtype that names a person through EventUserIsPerson. The person's id and
 * name come straight from the user fields of the inherited event object, with no lookup.
 */
package com.melbezo.vaka.client.api.events.types.accessdenied;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsPerson;
import com.melbezo.vaka.client.api.events.types.EventAccessDenied;

import pico.types.DbEvent;

public class EventSetPinFailed extends EventAccessDenied implements EventUserIsPerson{

    public EventSetPinFailed(DbEvent dbevent) {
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
