/*
 * System event type for communication breaking off; construction delegates the DbEvent to
 * EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Communication broke off
 */
public class EventSystemDapLeaveComm extends EventSystem {

  public EventSystemDapLeaveComm(DbEvent event) {
    super(event);
  }

}
