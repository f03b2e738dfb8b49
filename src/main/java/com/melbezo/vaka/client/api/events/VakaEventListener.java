/*
 * Base class for event receivers. Subclasses implement onEvent, and each instance owns one filter,
 * exposed by getFilter. That filter alone decides equality and hash code.
 */
package com.melbezo.vaka.client.api.events;

import com.melbezo.vaka.client.api.connection.Connection;
import com.melbezo.vaka.client.api.events.filters.VakaEventListenerFilter;
import com.melbezo.vaka.client.backend.services.event.filters.VakaEventListenerFilterImpl;

abstract public class VakaEventListener {
    private final VakaEventListenerFilterImpl filter = new VakaEventListenerFilterImpl();

    abstract public void onEvent( Connection connection, VakaEvent event );

    public final VakaEventListenerFilter getFilter() {
        return filter;
    }

    @Override
    public final boolean equals( Object obj ) {
        // Listeners of any subclass are equal when their filters are equal, whatever their onEvent
        // code does.
        return obj instanceof VakaEventListener && filter.equals( ((VakaEventListener) obj).filter );
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // The filter is final and created with the object, so this adds 85 (17 * 5) to
        // filter.hashCode().
        hash = 17 * hash + (this.filter != null ? this.filter.hashCode() : 0);
        return hash;
    }
}
