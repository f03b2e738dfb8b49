/*
 * System event type for an entry phone error; construction simply delegates to EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Entry Phone Error
 */
public class EventEntryPhoneError extends EventSystem {

  public EventEntryPhoneError(DbEvent event) {
    super(event);
  }

}
