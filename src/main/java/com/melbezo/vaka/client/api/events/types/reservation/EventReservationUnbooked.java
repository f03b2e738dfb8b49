/*
 * Typed wrapper for a reservation unbooked record; the constructor forwards the DbEvent to
 * EventReservation and defines nothing of its own.
 */
package com.melbezo.vaka.client.api.events.types.reservation;

import com.melbezo.vaka.client.api.events.types.EventReservation;

import pico.types.DbEvent;

/**
 * Reservation unbooked.
 */
public class EventReservationUnbooked extends EventReservation {

  public EventReservationUnbooked(DbEvent event) {
    super(event);
  }
}
