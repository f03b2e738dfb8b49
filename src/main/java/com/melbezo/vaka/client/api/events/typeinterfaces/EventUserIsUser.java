/*
 * Implemented by events whose acting party is a user, and gives its id and name.
 */
package com.melbezo.vaka.client.api.events.typeinterfaces;

public interface EventUserIsUser {
    
    int getUser();
    
    String getUserName();
    
}
