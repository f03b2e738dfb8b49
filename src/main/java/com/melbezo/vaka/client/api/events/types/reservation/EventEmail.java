/*
 * Typed reservation e-mail event: the constructor hands the raw DbEvent straight to
 * EventReservation and adds no fields or accessors.
 */
package com.melbezo.vaka.client.api.events.types.reservation;

import com.melbezo.vaka.client.api.events.types.EventReservation;

import pico.types.DbEvent;

/**
 * Reservation e-mail event.
 */
public class EventEmail extends EventReservation {

  public EventEmail(DbEvent event) {
    super(event);
  }

}
