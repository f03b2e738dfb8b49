/*
 * System event type for a completed database backup; the DbEvent goes straight to EventSystem.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Database backup done.
 */
public class EventDBBackupDone extends EventSystem {

  public EventDBBackupDone(DbEvent event) {
    super(event);
  }
  
}
