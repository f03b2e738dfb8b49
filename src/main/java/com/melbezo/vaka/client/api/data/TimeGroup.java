package com.melbezo.vaka.client.api.data;

import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;

/**
 * One of the two time groups of a <code>TimeSchedule</code>: a name and one
 * <code>TimePeriodCollection</code> per day of the week.
 */
public interface TimeGroup {

	public String getName();

	public void setName(String name);

	/**
	 * Returns the time periods of the supplied day.
	 */
	public TimePeriodCollection getTimePeriods(Day day);

	public TimeSchedule.TimeGroupType getType();

	/**
	 * The days of the week, Monday first. getValue runs 0 to 6 in declaration order.
	 */
	public enum Day {
		Monday(0),
		Tuesday(1),
		Wednesday(2),
		Thursday(3),
		Friday(4),
		Saturday(5),
		Sunday(6);

		private final int value;

		Day(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

}
