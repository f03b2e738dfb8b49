/*
 * Contract for switching event types on and off across the whole system. Types are enabled one at
 * a time, by category or all at once, each with an EnabledMode. They are disabled the same ways,
 * and can be queried by enum or by int code for whether they are on and in which mode.
 */
package com.melbezo.vaka.client.api.events.filters;

import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;

public interface VakaEventSystemFilter {
    
    
    
    void enableAll( EnabledMode config );

    void enableCategory( VakaEventTypeCategory category, EnabledMode config );

    void enableEvent( VakaEventType type, EnabledMode config );

    EnabledMode getEventConfig( int eventType );
    
    EnabledMode getEventConfig( VakaEventType type );
    
    boolean eventEnabled( VakaEventType type );

    boolean eventEnabled( int eventType );

    /**
     * The two ways an event can be enabled. Turning an event off is done with the disable methods,
     * not with a value here.
     */
    public enum EnabledMode {
        ENABLED,
        ENABLED_WITH_ALERT
    }

    void disableAll();

    void disableCategory( VakaEventTypeCategory category );

    void disableEvent( VakaEventType type );

}
