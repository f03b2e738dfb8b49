/*
 * System event type for a DYNDNS update, created by forwarding the DbEvent to EventSystem
 * unchanged.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * DYNDNS updated.
 */
public class EventDyndnsUpdated extends EventSystem {

  public EventDyndnsUpdated(DbEvent event) {
    super(event);
  }

}
