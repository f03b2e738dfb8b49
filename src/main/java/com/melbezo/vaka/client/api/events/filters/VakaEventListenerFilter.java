/*
 * Contract for choosing which event types a listener gets. Types are added or removed one at a
 * time, by category or all at once, and can be checked by enum or by int code.
 */
package com.melbezo.vaka.client.api.events.filters;

import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;

public interface VakaEventListenerFilter {

    void addAll();

    void addCategory( VakaEventTypeCategory category );

    void addEvent( VakaEventType type );

    boolean containsEvent( int type );

    boolean containsEvent( VakaEventType type );

    void removeAll();

    void removeCategory( VakaEventTypeCategory category );

    void removeEvent( VakaEventType type );

}
