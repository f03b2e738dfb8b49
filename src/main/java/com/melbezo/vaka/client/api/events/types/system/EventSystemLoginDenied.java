/*
 * System event type for a denied login; unlike a granted login it exposes no administrator
 * accessors.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Login denied
 */
public class EventSystemLoginDenied extends EventSystem {

  public EventSystemLoginDenied(DbEvent event) {
    super(event);
  }

}
