/*
 * Implemented by events whose acting party is an access group, and gives its id and name.
 */
package com.melbezo.vaka.client.api.events.typeinterfaces;

public interface EventUserIsAccessGroup {
    
    int getAccessGroup();
    
    String getAccessGroupName();
    
}
