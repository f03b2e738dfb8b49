/*
 * Door-control event for setting a temporary group code at a terminal. Despite the group code, the
 * DbEvent's user id and name are reported as a person.
 */
package com.melbezo.vaka.client.api.events.types.doorcontrol;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsPerson;
import com.melbezo.vaka.client.api.events.types.EventDoorControl;

import pico.types.DbEvent;

public class EventDoorSetTempGroupCodeTerminal extends EventDoorControl implements EventUserIsPerson {

    public EventDoorSetTempGroupCodeTerminal(DbEvent event) {
        super(event);
    }

    /**
     * The user field is exposed as a person id, not as an access group as
     * EventDoorSetCloseGroupCode does.
     */
    @Override
    public int getPerson() {
        return this.event.getUser();
    }

    @Override
    public String getPersonName() {
        return this.event.getUserName();
    }
}
