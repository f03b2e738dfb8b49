/*
 * Door-control event for a close set by group code. Here the DbEvent's user id and name are
 * reported as an access group, not a person.
 */
package com.melbezo.vaka.client.api.events.types.doorcontrol;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAccessGroup;
import com.melbezo.vaka.client.api.events.types.EventDoorControl;

import pico.types.DbEvent;

public class EventDoorSetCloseGroupCode extends EventDoorControl implements EventUserIsAccessGroup {

    public EventDoorSetCloseGroupCode(DbEvent event) {
        super(event);
    }

    /**
     * The user field is read as an access-group id. The personal-code variant reads the same field
     * as a person.
     */
    @Override
    public int getAccessGroup() {
        return this.event.getUser();
    }

    @Override
    public String getAccessGroupName() {
        return this.event.getUserName();
    }
}
