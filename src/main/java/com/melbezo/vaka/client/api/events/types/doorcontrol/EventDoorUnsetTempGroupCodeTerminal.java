/*
 * Door-control event for clearing a temporary group code at a terminal. It mirrors the set
 * variant, exposing the DbEvent's user id and name as a person.
 */
package com.melbezo.vaka.client.api.events.types.doorcontrol;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsPerson;
import com.melbezo.vaka.client.api.events.types.EventDoorControl;

import pico.types.DbEvent;

public class EventDoorUnsetTempGroupCodeTerminal extends EventDoorControl implements EventUserIsPerson {

    public EventDoorUnsetTempGroupCodeTerminal(DbEvent event) {
        super(event);
    }

    /**
     * Both getters read the inherited event each call, matching EventDoorSetTempGroupCodeTerminal
     * field for field.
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
