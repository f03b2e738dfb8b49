/*
 * System event for an APB violation being cleared; through EventUserIsPerson it presents the
 * DbEvent's user id and name as the person concerned.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.typeinterfaces.EventUserIsPerson;
import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * APB violation cleared.
 */
public class EventApbViolationCleared extends EventSystem implements EventUserIsPerson {

  public EventApbViolationCleared(DbEvent event) {
    super(event);
  }
  
  
  /**
   * Returns the DbEvent user id unchanged, read here as a person.
   */
  @Override
  public int getPerson() {
    return this.event.getUser();
  }
  
  @Override
  public String getPersonName() {
    return this.event.getUserName();
  }
}
