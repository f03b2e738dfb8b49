/*
 * System event type for a door controller start; the DbEvent is handed to EventSystem and nothing
 * is added.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Door controller is started.
 */
public class EventDoorControllerStarted extends EventSystem {

  public EventDoorControllerStarted(DbEvent event) {
    super(event);
  }
  
}
