/*
 * Door-control event for a security-level reset at a terminal. It adds no user accessors and only
 * passes its DbEvent to EventDoorControl.
 */
package com.melbezo.vaka.client.api.events.types.doorcontrol;

import com.melbezo.vaka.client.api.events.types.EventDoorControl;

import pico.types.DbEvent;

public class EventDoorSecurityLevelResetTerminal extends EventDoorControl {

    public EventDoorSecurityLevelResetTerminal(DbEvent event) {
        super(event);
    }
}
