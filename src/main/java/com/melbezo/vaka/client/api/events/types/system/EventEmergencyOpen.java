/*
 * System event type for an emergency open; it wraps the DbEvent through EventSystem only.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Emergency open.
 */
public class EventEmergencyOpen extends EventSystem {

  public EventEmergencyOpen(DbEvent event) {
    super(event);
  }

}
