/*
 * System event type for a door terminal start, adding nothing beyond the EventSystem constructor.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Door terminal is started.
 */
public class EventDoorTerminalStarted extends EventSystem {

  public EventDoorTerminalStarted(DbEvent event) {
    super(event);
  }

}
