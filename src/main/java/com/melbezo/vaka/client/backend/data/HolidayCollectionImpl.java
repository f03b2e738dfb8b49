package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.Holiday;
import com.melbezo.vaka.client.api.data.collections.HolidayCollection;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds at most five holidays. A sixth add throws instead of dropping the entry.
 */
public class HolidayCollectionImpl implements HolidayCollection, Iterable<Holiday> {

	ArrayList<Holiday> holidays = new ArrayList<Holiday>();

	@Override
	public void add(Holiday oddDay) {
		// The capacity check runs before the add, so the list never grows past five entries.
		if (!(this.isFull())) {
			this.holidays.add(oddDay);
		} else {
			throw new IllegalStateException("VakaCalendarHolidayCollection already have 5 holidays.");
		}		
	}

	public void validate() throws ValidationException {
	}

	@Override
	public boolean equals(Object o) {
		//check for null values
		if (o == null) return false;
		//check if it's the same class type
		if (!(o instanceof HolidayCollectionImpl)) return false;
		HolidayCollectionImpl ref = (HolidayCollectionImpl)o;
		//check if size of collection is equal
		if (this.holidays.size() != ref.holidays.size()) return false;
		//check if every holiday of o is contained in this collection as many times
		ArrayList<Holiday> rest = new ArrayList<Holiday>(this.holidays);
		for (Holiday holiday : ref.holidays) {
			if (!rest.remove(holiday)) return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// The hash follows the list's contents only, not its order.
		hash = 29 * hash + (this.holidays != null ? new HashSet<Holiday>(this.holidays).hashCode() : 0);
		return hash;
	}

	@Override
	public boolean remove(Holiday holiday) {
		return holidays.remove(holiday);
	}

	@Override
	public int size() {
		return holidays.size();
	}

	@Override
	public boolean isFull() {
		// Uses >= so a list that somehow holds more than five still reports full.
		return (this.holidays.size() >= 5);
	}

	@Override
	public Iterator<Holiday> iterator() {
		return holidays.iterator();
	}
}
