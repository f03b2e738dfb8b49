package com.melbezo.vaka.client.backend.services.event.filters;

import com.melbezo.vaka.client.api.events.VakaEvent;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;

import java.util.HashMap;

/**
 * A filter hashmap from event type ids to a per-type configuration.
 * Backs both the listener filters and the system filters.
 */
public final class VakaEventFilterBackend<E> {
	/** Hashmap to store the filtered events */
	private HashMap<Integer, E> containsEvent;
	
	/**
	 * Once true, every mutator below throws IllegalStateException; nothing in this class sets it
	 * back to false, while reads keep working.
	 */
	private boolean locked;
	
	private final String lockedExceptionMessage = "This VakaEventFiler is locked since it has been added to a VakaEventListener.";
	
	/**
	 * Creates an empty filter
	 */
	public VakaEventFilterBackend() {
		containsEvent = new HashMap<Integer, E>();
		
		locked = false;
	}
	
	/**
	 * Adds all currently known event types to the filter.
	 */
	public void addAll(E config) {
		if(locked) {
			throw new IllegalStateException(lockedExceptionMessage);
		}
		
		//ALl events are allowed
		for(VakaEventType type : VakaEvent.VakaEventType.values()) {
			// Keys are type ids, so adding a type that is already present replaces its config
			// rather than adding a second entry.
			containsEvent.put(type.getId(), config);
		}
	}
	
	/**
	 * Adds all event types of the given category to the filter.
	 */
	public void addCategory(VakaEventTypeCategory category, E config) {
		if(locked) {
			throw new IllegalStateException(lockedExceptionMessage);
		}
		
		for(VakaEventType type : VakaEvent.VakaEventType.values()) {
			if(type.getCategory().equals(category)) {
				// Types outside the category keep their current entries untouched.
				containsEvent.put(type.getId(), config);
			}
		}
	}
	
	/**
	 * Adds an event type to the output filter.
	 * @param type the event type to be added
	 * @param config the configuration of the filter (e.g. boolean, or EnabledMode)
	 */
	public void addEvent(VakaEventType type, E config) {
		if(locked) {
			throw new IllegalStateException(lockedExceptionMessage);
		}
		containsEvent.put(type.getId(), config);
	}
	
	/**
	 * Not synchronized, do not call except from one channel
	 */
	public E getEventFilterConfig(int id) {
		// Returns null for an id that was never added or was removed, and callers read null as
		// "not in the filter".
		return containsEvent.get(id);
	}
	
	/**
	 * Not synchronized, do not call except from one channel
	 * Calls {@link #getEventFilterConfig(int)}
	 */
	public E containsEvent(VakaEventType type) {
		return getEventFilterConfig(type.getId());
	}
	
	/**
	 * Not synchronized, do not call except from one channel
	 * Calls {@link #getEventFilterConfig(int)}
	 */
	public E containsEvent(int id) {
		return getEventFilterConfig(id);
	}
	
	/**
	 * Removes all event types from the filter
	 */
	public void removeAll() {
		if(locked) {
			throw new IllegalStateException(lockedExceptionMessage);
		}
		
		containsEvent.clear();
	}
	
	/**
	 * Removes all event types of the specified category from the filter
	 */
	public void removeCategory(VakaEventTypeCategory category) {
		if(locked) {
			throw new IllegalStateException(lockedExceptionMessage);
		}
		
		for(VakaEventType type : VakaEvent.VakaEventType.values()) {
			if(type.getCategory().equals(category)){
				containsEvent.remove(type.getId());
			}
		}
	}
	
	/**
	 * Removes a single event type from the filter
	 */
	public void removeEvent(VakaEventType type) {
		if(locked) {
			throw new IllegalStateException(lockedExceptionMessage);
		}
		
		containsEvent.remove(type.getId());
	}
	
	/**
	 * Locks the filter to prevent modification
	 * NOTE: Must be called manually.
	 */
	public void lock() {
		// One-way switch, and it affects only the add and remove methods of this class.
		locked = true;
	}
	
	/**
	 * Gets a pointer to the HashMap
	 */
	public HashMap<Integer, E> getHashMapPointer() {
		// Hands out the live map, not a copy, so its contents follow later add and remove calls,
		// and writes made through it are not checked against the lock.
		return containsEvent;
	}
}
