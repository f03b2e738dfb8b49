package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Door does not have the sound file in memory.
 */
public class EventDoorNoSoundFile extends EventSystem {

  /**
   * Wraps the raw event and adds no accessors beyond those of EventSystem.
   */
  public EventDoorNoSoundFile(DbEvent event) {
    super(event);
  }
  
}
