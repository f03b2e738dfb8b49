/*
 * Implemented by events whose acting party is a person, and gives its id and name.
 */
package com.melbezo.vaka.client.api.events.typeinterfaces;

public interface EventUserIsPerson {
    
    int getPerson();
    
    String getPersonName();
    
}
