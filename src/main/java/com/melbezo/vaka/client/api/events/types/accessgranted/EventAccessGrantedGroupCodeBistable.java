/*
 * An access-granted event read the same way as EventAccessGrantedGroupCode, as its own class: the
 * access group number and name are the user number and user name of its DbEvent.
 */
package com.melbezo.vaka.client.api.events.types.accessgranted;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAccessGroup;
import com.melbezo.vaka.client.api.events.types.EventAccessGranted;

import pico.types.DbEvent;

public class EventAccessGrantedGroupCodeBistable extends EventAccessGranted implements EventUserIsAccessGroup {

    public EventAccessGrantedGroupCodeBistable(DbEvent dbevent) {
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
