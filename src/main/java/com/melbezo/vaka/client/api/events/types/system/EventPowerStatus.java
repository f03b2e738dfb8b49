/*
 * System event type for a power status report; it only hands the DbEvent to EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Power status report
 */
public class EventPowerStatus extends EventSystem {

  public EventPowerStatus(DbEvent event) {
    super(event);
  }

}
