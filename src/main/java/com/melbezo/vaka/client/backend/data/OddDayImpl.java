package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.CalendarDate;
import com.melbezo.vaka.client.api.data.OddDay;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * An odd day has a name, a date and one TimePeriodCollection per time group. Index 0 holds Group1
 * and index 1 holds Group2.
 */
public class OddDayImpl implements OddDay {

	String name;
	CalendarDate date;
	List<TimePeriodCollection> timeGroups;

	/**
	 *
	 * Creates a new object of <code>OddDayImpl</code>.
	 *
	 */
	public OddDayImpl() {
		// Both group collections are created here, so getTimePeriods returns non-null for Group1
		// and Group2. Name and date start as null.
		timeGroups = new ArrayList<TimePeriodCollection>();
		timeGroups.add(new TimePeriodCollectionImpl());
		timeGroups.add(new TimePeriodCollectionImpl());
	}

	/**
	 * The list is stored as given. It needs at least two entries, or a Group2 lookup throws
	 * IndexOutOfBoundsException.
	 */
	public OddDayImpl(String name, CalendarDate date, List<TimePeriodCollection> timeGroups) {
		this.name = name;
		this.date = date;
		this.timeGroups = timeGroups;

	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public CalendarDate getDate() {
		return date;
	}

	@Override
	public void setDate(CalendarDate date) {
		this.date = date;
	}

	@Override
	public TimePeriodCollection getTimePeriods(TimeSchedule.TimeGroupType groupType) {
		// A null groupType throws NullPointerException from the switch. Any other group type falls
		// through to null.
		switch (groupType) {
			case Group1:
				return timeGroups.get(0);
			case Group2:
				return timeGroups.get(1);
			default:
				//This switch must be updated when more TimeGroups are added
			}
				return null;
	}

	@Override
	public boolean equals(Object o) {
		//check for null values
		if (o == null) return false;
		//check if it's the same class type
		if (!(o instanceof OddDay)) return false;
		// Equality covers the name, the date and both time-period groups of any OddDay.
		OddDay od = (OddDay)o;
		//check if name is equal
		if (this.name == null ? od.getName() != null : !this.name.equals(od.getName())) return false;
		//check if date is equal
		if (this.date == null ? od.getDate() != null : !this.date.equals(od.getDate())) return false;

		//check if TimePeriodCollection for Group1 is equal
		if (!this.getTimePeriods(TimeSchedule.TimeGroupType.Group1).equals(od.getTimePeriods(TimeSchedule.TimeGroupType.Group1))) return false;

		//check if TimePeriodCollection for Group2 is equal
		if (!this.getTimePeriods(TimeSchedule.TimeGroupType.Group2).equals(od.getTimePeriods(TimeSchedule.TimeGroupType.Group2))) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 97 * hash + (this.date != null ? this.date.hashCode() : 0);
		hash = 97 * hash + (this.timeGroups != null ? this.timeGroups.hashCode() : 0);
		return hash;
	}

}
