/*
 * System event type for a successful clock synchronization; construction delegates entirely to
 * EventSystem with the raw DbEvent.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Clock synchronization successful
 */
public class EventClockSyncSuccessful extends EventSystem {

  public EventClockSyncSuccessful(DbEvent event) {
    super(event);
  }
  
}
