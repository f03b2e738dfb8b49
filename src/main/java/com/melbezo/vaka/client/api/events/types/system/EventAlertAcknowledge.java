/*
 * Types an alert acknowledgement as a system event and exposes its acting user through
 * EventUserIsAdministrator, so callers read the administrator without touching DbEvent directly.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsAdministrator;
import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Alert acknowledged.
 * A user acknowledged an alert.
 */
public class EventAlertAcknowledge extends EventSystem implements EventUserIsAdministrator {

  public EventAlertAcknowledge(DbEvent event) {
    super(event);
  }
  
  /**
   * The DbEvent user id is returned as the administrator's id.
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
