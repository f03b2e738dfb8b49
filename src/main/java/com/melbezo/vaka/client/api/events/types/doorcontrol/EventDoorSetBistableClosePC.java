/*
 * Door-control event setting bistable close from a PC. The DbEvent's user id and name are reported
 * as an administrator through EventUserIsAdministrator.
 */
package com.melbezo.vaka.client.api.events.types.doorcontrol;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAdministrator;
import com.melbezo.vaka.client.api.events.types.EventDoorControl;

import pico.types.DbEvent;

public class EventDoorSetBistableClosePC extends EventDoorControl implements EventUserIsAdministrator {

    public EventDoorSetBistableClosePC(DbEvent event) {
        super(event);
    }

    /**
     * Both getters read straight from the inherited event on each call.
     */
    @Override
    public int getAdministrator() {
        return this.event.getUser();
    }

    @Override
    public String getAdministratorName() {
        return this.event.getUserName();
    }
}
