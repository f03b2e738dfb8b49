/*
 * System event for a door controller switching to COMSTART; through EventUserIsUser it exposes the
 * DbEvent's user id and name unchanged as the user behind the change.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsUser;
import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Door controller on-line mode changed to COMSTART.
 */
public class EventDoorControllerDcipCommstart extends EventSystem implements EventUserIsUser {

  public EventDoorControllerDcipCommstart(DbEvent event) {
    super(event);
  }
  
  
  /**
   * Plain pass-through of the DbEvent user id.
   */
  @Override
  public int getUser() {
    return this.event.getUser();
  }
  
  @Override
  public String getUserName() {
    return this.event.getUserName();
  }
  
}
