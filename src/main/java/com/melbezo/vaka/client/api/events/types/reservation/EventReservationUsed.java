/*
 * Typed wrapper for a reservation used record, leaving construction from the DbEvent entirely to
 * EventReservation.
 */
package com.melbezo.vaka.client.api.events.types.reservation;

import com.melbezo.vaka.client.api.events.types.EventReservation;

import pico.types.DbEvent;

/**
 * Reservation used.
 */
public class EventReservationUsed extends EventReservation {

  public EventReservationUsed(DbEvent event) {
    super(event);
  }
}
