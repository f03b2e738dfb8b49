/*
 * An EventAccessDenied subtype that names an access group through EventUserIsAccessGroup. The
 * group id and name are the user id and user name of the inherited event object, so here those
 * fields hold a group, not a person.
 */
package com.melbezo.vaka.client.api.events.types.accessdenied;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAccessGroup;
import com.melbezo.vaka.client.api.events.types.EventAccessDenied;

import pico.types.DbEvent;

public class EventAccessDeniedGroupCodeWrongSecurityLevel extends EventAccessDenied implements EventUserIsAccessGroup {

    public EventAccessDeniedGroupCodeWrongSecurityLevel(DbEvent dbevent) {
        super(dbevent);
    }

    @Override
    public int getAccessGroup() {
        return event.getUser();
    }

    @Override
    public String getAccessGroupName() {
        return event.getUserName();
    }
}
