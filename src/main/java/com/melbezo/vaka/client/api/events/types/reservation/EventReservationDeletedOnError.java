/*
 * Gives a reservation deleted on error its own event type; the DbEvent is passed unchanged to
 * EventReservation and nothing else is added.
 */
package com.melbezo.vaka.client.api.events.types.reservation;

import com.melbezo.vaka.client.api.events.types.EventReservation;

import pico.types.DbEvent;

/**
 * Reservation deleted on error.
 */
public class EventReservationDeletedOnError extends EventReservation {

  public EventReservationDeletedOnError(DbEvent event) {
    super(event);
  }
}
