package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Unsuccessful update of the door sound file.
 */
public class EventDoorSoundUpdateFailed extends EventSystem {

  /**
   * Wraps the raw event and adds no accessors beyond those of EventSystem.
   */
  public EventDoorSoundUpdateFailed(DbEvent event) {
    super(event);
  }
  
}
