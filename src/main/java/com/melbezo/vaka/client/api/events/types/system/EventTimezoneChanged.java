/*
 * System event type for a timezone change; unlike EventSystemTimeChange it exposes no offset or
 * user accessors.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Timezone changed
 */
public class EventTimezoneChanged extends EventSystem {

  public EventTimezoneChanged(DbEvent event) {
    super(event);
  }

}
