/*
 * Callback through which DbEvent notifications arrive, one onEvent call each.
 */
package pico.services;

import java.util.EventListener;

import pico.types.DbEvent;

public interface RealTimeEventListener extends EventListener 
{
    void onEvent(DbEvent evt);
}
