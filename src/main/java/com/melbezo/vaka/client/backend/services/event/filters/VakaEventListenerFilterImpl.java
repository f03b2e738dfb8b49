package com.melbezo.vaka.client.backend.services.event.filters;

import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;
import com.melbezo.vaka.client.api.events.filters.VakaEventListenerFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The filter that can be used for filtering event listeners.
 * Part of the Event Service API.
 */
public final class VakaEventListenerFilterImpl implements VakaEventListenerFilter {
	/**
	 * Only true is ever stored, so the presence of a key is all that matters.
	 */
	private VakaEventFilterBackend<Boolean> filter;
	
	public VakaEventListenerFilterImpl() {
		filter = new VakaEventFilterBackend<Boolean>();
	}
	
	/** See {@link VakaEventListenerFilter#addAll()} */
	public void addAll() {
		filter.addAll(true);
	}
	
	/** See {@link VakaEventListenerFilter#addCategory(VakaEventTypeCategory)} */
	public void addCategory(VakaEventTypeCategory category) {
		filter.addCategory(category, true);
	}
	
	/** See {@link VakaEventListenerFilter#addEvent(VakaEventType)} */
	public void addEvent(VakaEventType type) {
		filter.addEvent(type, true);
	}
	
	/** See {@link VakaEventListenerFilter#containsEvent(int)} */
	public boolean containsEvent(int id) {
		// Non-null means the type was added, because absent ids return null.
		return filter.containsEvent(id) != null;
	}
	
	/** See {@link VakaEventListenerFilter#containsEvent(VakaEventType)} */
	public boolean containsEvent(VakaEventType type) {
		return containsEvent(type.getId());
	}
	
	/** Locks the underlying filter to prevent any further modifications. */
	public void lock() {
		filter.lock();
	}
	
	/** See {@link VakaEventListenerFilter#removeAll()} */
	public void removeAll() {
		filter.removeAll();
	}
	
	/** See {@link VakaEventListenerFilter#removeCategory(VakaEventTypeCategory)} */
	public void removeCategory(VakaEventTypeCategory category) {
		filter.removeCategory(category);
	}
	
	/** See {@link VakaEventListenerFilter#removeEvent(VakaEventType)} */
	public void removeEvent(VakaEventType type) {
		filter.removeEvent(type);
	}

	/**
	 * Gets the ids of all added event types.
	 * Used by the {@link VakaEventServiceListenerCombinationFilter}.
	 */
	public List<Integer> getAllAddedTypes() {
		// Takes a snapshot, so later changes to the filter do not alter the returned list. Each id
		// appears once because map keys are unique, which lets the combination filter count a
		// listener once per type. The order follows the HashMap and is unspecified.
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		Iterator<Map.Entry<Integer, Boolean>> iter = filter.getHashMapPointer().entrySet().iterator();  
		while (iter.hasNext()) {
			list.add(iter.next().getKey());
		}
		return list;
	}
}
