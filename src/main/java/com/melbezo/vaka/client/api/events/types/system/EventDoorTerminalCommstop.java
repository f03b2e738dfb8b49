package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Communication broke off with the door terminal.
 */
public class EventDoorTerminalCommstop extends EventSystem {

  /**
   * Carries no user accessors, unlike the door controller COMSTOP event.
   */
  public EventDoorTerminalCommstop(DbEvent event) {
    super(event);
  }
  
}
