package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.OddDay;
import com.melbezo.vaka.client.api.data.collections.OddDayCollection;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Holds at most nine odd days. A tenth add throws instead of dropping the entry.
 */
public class OddDayCollectionImpl implements OddDayCollection, Iterable<OddDay> {

	ArrayList<OddDay> oddDays = new ArrayList<OddDay>();
	private static final long serialVersionUID = -4473842317028382839L;

	@Override
	public void add(OddDay oddDay) {
		// The capacity check runs before the add, so the list never grows past nine entries.
		if (!(this.isFull())) {
			this.oddDays.add(oddDay);
		} else {
			throw new IllegalStateException("VakaCalendarOddDayCollection already have 9 odd days.");
		}		
	}

	public void validate() throws ValidationException {
	}

	@Override
	public boolean equals(Object o) {
		//check for null values
		if (o == null) return false;
		//check if it's the same class type
		if (!(o instanceof OddDayCollectionImpl)) return false;
		OddDayCollectionImpl ref = (OddDayCollectionImpl)o;
		//check if size of collection is equal
		if (this.oddDays.size() != ref.oddDays.size()) return false;
		//check if every odd day occurs equally often in this collection and in o
		for (OddDay oddDay : this.oddDays) {
			if (Collections.frequency(this.oddDays, oddDay) != Collections.frequency(ref.oddDays, oddDay)) return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		// The hash follows the list's contents but not its order.
		int sum = 0;
		if (this.oddDays != null) {
			for (OddDay oddDay : this.oddDays) {
				sum += (oddDay != null ? oddDay.hashCode() : 0);
			}
		}
		hash = 29 * hash + sum;
		return hash;
	}

	@Override
	public boolean remove(OddDay oddDay) {
		return oddDays.remove(oddDay);
	}

	@Override
	public int size() {
		return oddDays.size();
	}

	@Override
	public boolean isFull() {
		// Uses >= so a list that somehow holds more than nine still reports full.
		return (this.oddDays.size() >= 9);
	}

	@Override
	public Iterator<OddDay> iterator() {
		return oddDays.iterator();
	}
}
