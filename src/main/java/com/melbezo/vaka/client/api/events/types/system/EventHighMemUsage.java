/*
 * System event type for high system memory usage, adding nothing beyond the EventSystem
 * constructor.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * High usage of system memory
 */
public class EventHighMemUsage extends EventSystem {

  public EventHighMemUsage(DbEvent event) {
    super(event);
  }

}
