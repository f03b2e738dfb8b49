/*
 * System event type for B60 being restarted; the constructor passes the DbEvent to EventSystem and
 * adds no accessors.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * B60 was restarted.
 */
public class EventB60Restarted extends EventSystem {

  public EventB60Restarted(DbEvent event) {
    super(event);
  }

}
