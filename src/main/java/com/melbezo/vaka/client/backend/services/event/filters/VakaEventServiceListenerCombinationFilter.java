package com.melbezo.vaka.client.backend.services.event.filters;

import com.melbezo.vaka.client.api.events.VakaEvent;
import com.melbezo.vaka.client.api.events.filters.VakaEventListenerFilter;

/**
 * Combines the input of all registered listener filters.
 * When a listener filter is registered, the counter for each listened type is increased;
 * when it is unregistered, the counter is decreased again.
 * A counter is used because a type may be listened to by multiple listeners.
 */
public class VakaEventServiceListenerCombinationFilter {
	/**
	 * Number of registered filters per event type id.
	 */
	private int[] registered;
	
	public VakaEventServiceListenerCombinationFilter() {
		// Sized so every type id indexes directly. For example, a largest id of 12 gives 13 slots.
		// Ids are assumed to be zero or positive.
		int maximumIndex = 0;
		for(VakaEvent.VakaEventType type : VakaEvent.VakaEventType.values()) {
			maximumIndex = Math.max(maximumIndex, type.getId());
		}
		
		registered = new int[maximumIndex+1];
	}
	
	private boolean eventEnabled(VakaEvent.VakaEventType type) {
		// Enabled while at least one registered listener filter includes the type.
		return registered[type.getId()] > 0;
	}

	public synchronized void registerFilter(VakaEventListenerFilter listenerFilter) {
		// Only VakaEventListenerFilterImpl is accepted; any other implementation throws
		// ClassCastException.
		for(int typeId : ((VakaEventListenerFilterImpl)listenerFilter).getAllAddedTypes()) {
			registered[typeId]++;
		}
	}
	
	public synchronized void unregisterFilter(VakaEventListenerFilter listenerFilter) {
		// Counts balance only if the filter holds the same ids as when it was registered. Locking
		// it first keeps its add and remove methods from changing them.
		for(int typeId : ((VakaEventListenerFilterImpl)listenerFilter).getAllAddedTypes()) {
			registered[typeId]--;
			
			// The decrement happens before this check, so on throw this counter stays at -1 and
			// ids handled earlier in the loop remain decremented.
			if(registered[typeId] < 0) {
				throw new IllegalArgumentException("Filter int cannot be set to less than 0.");
			}
		}
	}
}
