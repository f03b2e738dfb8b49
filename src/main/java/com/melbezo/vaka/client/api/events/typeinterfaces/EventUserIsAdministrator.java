/*
 * Implemented by events whose acting party is an administrator, and gives its id and name.
 */
package com.melbezo.vaka.client.api.events.typeinterfaces;

public interface EventUserIsAdministrator {

    int getAdministrator();

    String getAdministratorName();

}
