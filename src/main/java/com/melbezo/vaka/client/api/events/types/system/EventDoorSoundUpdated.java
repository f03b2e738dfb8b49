/*
 * System event type for a door sound file updated successfully, built by forwarding the DbEvent to
 * EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Door sound file successfully updated.
 */
public class EventDoorSoundUpdated extends EventSystem {

  public EventDoorSoundUpdated(DbEvent event) {
    super(event);
  }
  
}
