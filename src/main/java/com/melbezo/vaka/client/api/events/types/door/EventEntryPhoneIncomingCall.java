/*
 * Door event for an incoming entry-phone call. Through EventUserIsOrganisationGroup it reports the
 * DbEvent's user id and name as an organisation group rather than as a person.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsOrganisationGroup;
import com.melbezo.vaka.client.api.events.types.EventDoor;

import pico.types.DbEvent;

public class EventEntryPhoneIncomingCall extends EventDoor implements EventUserIsOrganisationGroup {

    public EventEntryPhoneIncomingCall(DbEvent event) {
        super(event);
    }

    /**
     * Both getters read the inherited event field on each call and keep no copy.
     */
    @Override
    public int getOrganisationGroup() {
        return this.event.getUser();
    }

    @Override
    public String getOrganisationGroupName() {
        return this.event.getUserName();
    }
}
