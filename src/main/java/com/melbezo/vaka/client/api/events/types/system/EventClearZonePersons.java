/*
 * System event type for clearing the zone persons counter, built by handing the DbEvent to
 * EventSystem unchanged.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Clear zone persons counter.
 */
public class EventClearZonePersons extends EventSystem {

  public EventClearZonePersons(DbEvent event) {
    super(event);
  }
  
}
