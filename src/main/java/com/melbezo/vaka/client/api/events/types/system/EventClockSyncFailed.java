/*
 * System event type for a failed clock synchronization; it only forwards its DbEvent to
 * EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Clock synchronization failed.
 */
public class EventClockSyncFailed extends EventSystem {

  public EventClockSyncFailed(DbEvent event) {
    super(event);
  }
  
}
