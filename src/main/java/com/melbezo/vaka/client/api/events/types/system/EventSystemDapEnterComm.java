/*
 * System event type for communication being established; construction delegates the DbEvent to
 * EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Communication established
 */
public class EventSystemDapEnterComm extends EventSystem {

  public EventSystemDapEnterComm(DbEvent event) {
    super(event);
  }

}
