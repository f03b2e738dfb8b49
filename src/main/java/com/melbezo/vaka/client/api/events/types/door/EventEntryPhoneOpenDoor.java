/*
 * Door opening from the entry phone, treated as a kind of EventAccessGranted. Its DbEvent's user
 * id and name are reported as an access group through EventUserIsAccessGroup.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAccessGroup;
import com.melbezo.vaka.client.api.events.types.EventAccessGranted;

import pico.types.DbEvent;

public class EventEntryPhoneOpenDoor extends EventAccessGranted implements EventUserIsAccessGroup {

    public EventEntryPhoneOpenDoor(DbEvent event) {
        super(event);
    }

    /**
     * The same user field that other event types present as a person is read here as an
     * access-group id.
     */
    @Override
    public int getAccessGroup() {
        return event.getUser();
    }

    @Override
    public String getAccessGroupName() {
        return event.getUserName();
    }
}
