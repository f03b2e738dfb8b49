/*
 * System event type for a failed database backup, with no behavior beyond the EventSystem
 * constructor.
 */
package com.melbezo.vaka.client.api.events.types.system;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

/**
 * Database backup failed.
 */
public class EventDBBackupFailed extends EventSystem {

  public EventDBBackupFailed(DbEvent event) {
    super(event);
  }
  
}
