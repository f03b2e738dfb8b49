/*
 * Typed wrapper for a reservation that was never used; it only forwards the DbEvent to the
 * EventReservation constructor.
 */
package com.melbezo.vaka.client.api.events.types.reservation;

import com.melbezo.vaka.client.api.events.types.EventReservation;

import pico.types.DbEvent;

/**
 * Reservation never used.
 */
public class EventReservationNeverUsed extends EventReservation {

  public EventReservationNeverUsed(DbEvent event) {
    super(event);
  }
}
