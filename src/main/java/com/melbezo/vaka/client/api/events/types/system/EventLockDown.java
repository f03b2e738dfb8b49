/*
 * System event type for a lockdown; the DbEvent is forwarded to EventSystem unchanged.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Lockdown
 */
public class EventLockDown extends EventSystem {

  public EventLockDown(DbEvent event) {
    super(event);
  }

}
