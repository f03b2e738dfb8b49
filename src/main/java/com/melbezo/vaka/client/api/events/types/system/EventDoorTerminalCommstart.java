/*
 * System event type for communication established with a door terminal; construction only passes
 * the DbEvent on to EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Communication established with the door terminal.
 */
public class EventDoorTerminalCommstart extends EventSystem {

  public EventDoorTerminalCommstart(DbEvent event) {
    super(event);
  }
  
}
