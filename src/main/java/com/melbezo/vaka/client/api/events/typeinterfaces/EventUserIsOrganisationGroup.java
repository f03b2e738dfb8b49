/*
 * Implemented by events whose acting party is an organisation group, and gives its id and name.
 */
package com.melbezo.vaka.client.api.events.typeinterfaces;

public interface EventUserIsOrganisationGroup {

    int getOrganisationGroup();

    String getOrganisationGroupName();

}
