/*
 * Gives a reservation-booked DbEvent its own type so callers can tell it apart; construction
 * simply delegates to EventReservation.
 */
package com.melbezo.vaka.client.api.events.types.reservation;

import com.melbezo.vaka.client.api.events.types.EventReservation;

import pico.types.DbEvent;

/**
 * Reservation booked.
 */
public class EventReservationBooked extends EventReservation {

  public EventReservationBooked(DbEvent event) {
    super(event);
  }
}
