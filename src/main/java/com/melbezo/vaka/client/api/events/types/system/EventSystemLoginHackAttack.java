/*
 * System event type for suspicious login activity; it exposes no user accessors and only forwards
 * the DbEvent.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Suspected login attack.
 */
public class EventSystemLoginHackAttack extends EventSystem {

  public EventSystemLoginHackAttack(DbEvent event) {
    super(event);
  }

}
