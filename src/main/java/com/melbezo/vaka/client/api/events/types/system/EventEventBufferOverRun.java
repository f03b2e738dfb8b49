/*
 * System event type signalling a full event buffer; the DbEvent is passed to EventSystem as is.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * The event buffer is full.
 */
public class EventEventBufferOverRun extends EventSystem {

  public EventEventBufferOverRun(DbEvent event) {
    super(event);
  }

}
