package com.melbezo.vaka.client.api.events.types.accessdenied;

import com.melbezo.vaka.client.api.events.types.EventAccessDenied;

import pico.types.DbEvent;

/**
 * An event raised when access is denied because the IR code is unknown.
 *
 */
public class EventAccessDeniedPostalIRUnknownIRCode extends EventAccessDenied {

    /**
     * Carries no actor accessor, only the data stored by VakaEvent base.
     */
    public EventAccessDeniedPostalIRUnknownIRCode(DbEvent me) {
        super(me);
    }

}
