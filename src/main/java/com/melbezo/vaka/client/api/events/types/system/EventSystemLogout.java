/*
 * System event for a logout; through EventUserIsAdministrator the DbEvent's user id and name are
 * reported as the administrator who logged out.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAdministrator;
import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Logout
 */
public class EventSystemLogout extends EventSystem implements EventUserIsAdministrator {

  public EventSystemLogout(DbEvent event) {
    super(event);
  }

  /**
   * Returns the DbEvent user id.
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
