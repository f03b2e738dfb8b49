/*
 * Extends EventSystem, not EventDoor as its package neighbours do, and forwards its DbEvent
 * unchanged.
 */
package com.melbezo.vaka.client.api.events.types.door;

import com.melbezo.vaka.client.api.events.types.EventSystem;

import pico.types.DbEvent;

// Сброс модуля доступа
public class EventModuleReset extends EventSystem {
    public EventModuleReset(DbEvent event) {
        super(event);
    }
}
