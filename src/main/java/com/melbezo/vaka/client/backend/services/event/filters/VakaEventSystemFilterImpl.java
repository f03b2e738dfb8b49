package com.melbezo.vaka.client.backend.services.event.filters;

import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventType;
import com.melbezo.vaka.client.api.events.VakaEvent.VakaEventTypeCategory;
import com.melbezo.vaka.client.api.events.filters.VakaEventSystemFilter;

/**
 * The class of a filter for determining which events are enabled in the system.
 * Maps an event type to an EnabledMode, or null if the event is not enabled.
 */
public class VakaEventSystemFilterImpl implements VakaEventSystemFilter {
	/**
	 * Maps a type id to its EnabledMode; a missing entry means the type is disabled.
	 */
	private VakaEventFilterBackend<EnabledMode> filter;
	
	/**
	 * Constructs an empty system filter
	 */
	public VakaEventSystemFilterImpl() {
		filter = new VakaEventFilterBackend<EnabledMode>();
	}
	
	/** See {@link VakaEventSystemFilter#disableAll()} */
	public void disableAll() {
		// Disabling removes entries, so getEventConfig returns null for those types afterwards.
		filter.removeAll();
	}
	
	/** See {@link VakaEventSystemFilter#disableCategory(VakaEventTypeCategory)} */
	public void disableCategory(VakaEventTypeCategory category) {
		filter.removeCategory(category);
	}
	
	/** See {@link VakaEventSystemFilter#disableEvent(VakaEventType)} */
	public void disableEvent(VakaEventType type) {
		filter.removeEvent(type);
	}
	
	/** See {@link VakaEventSystemFilter#enableAll(EnabledMode)} */
	public void enableAll(EnabledMode mode) {
		// Types that are already enabled get their mode replaced by the new one.
		filter.addAll(mode);
	}
	
	/** See {@link VakaEventSystemFilter#enableCategory(VakaEventTypeCategory, EnabledMode)} */
	public void enableCategory(VakaEventTypeCategory category, EnabledMode mode) {
		filter.addCategory(category, mode);
	}

	/** See {@link VakaEventSystemFilter#enableEvent(VakaEventType, EnabledMode)} */
	public void enableEvent(VakaEventType type, EnabledMode mode) {
		filter.addEvent(type, mode);
	}

	/** See {@link VakaEventSystemFilter#eventEnabled(int)} */
	public boolean eventEnabled(int id) {
		// Enabled exactly when an EnabledMode is stored for the id.
		return filter.containsEvent(id) != null;
	}

	/** See {@link VakaEventSystemFilter#eventEnabled(VakaEventType)} */
	public boolean eventEnabled(VakaEventType type) {
		return eventEnabled(type.getId());
	}

	/** See {@link VakaEventSystemFilter#getEventConfig(int)} */
	public EnabledMode getEventConfig(int id) {
		// Null when the type is not enabled.
		return filter.getEventFilterConfig(id);
	}

	/** See {@link VakaEventSystemFilter#getEventConfig(VakaEventType)} */
	public EnabledMode getEventConfig(VakaEventType type) {
		return getEventConfig(type.getId());
	}

	/**
	 * Locks the system filter to prevent any further modifications.
	 */
	public void lock() {
		// After this, every enable and disable call throws IllegalStateException.
		filter.lock();
	}
}
