/*
 * Door event whose getOperation override returns the DbEvent's operation-show value in place of
 * the EventDoor result.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

public class EventOperation extends EventDoor {

    public EventOperation(DbEvent event) {
        super(event);
    }

    /**
     * The value comes from getOperationShow, the same source EventEntryPhoneCallResult decodes
     * into call results.
     */
    @Override
    public int getOperation() {
        return this.event.getOperationShow();
    }
}
