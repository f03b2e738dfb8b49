/*
 * A named time schedule of one type that holds at most one time group per TimeGroupType and three
 * flags for using global odd days, red days and holidays. It is either built empty, with id -1 and
 * all three flags on, or loaded from a DbTimeSchedule, whose enabled time zones become time groups
 * filled with their enabled periods. Groups enter only through addTimeGroup, which rejects a
 * second group of the same type.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pico.db.DbTimeSchedule;
import pico.db.TimeZone;
import pico.db.TimeZonePeriod;
import pico.services.Session;
import pico.types.DateTime;

public class TimeScheduleImpl extends ACObject implements TimeSchedule {
	TimeScheduleType TimeScheduletype;
	ArrayList<TimeGroupImpl> timeGroups;
	private boolean useGlobalOddDays;
	private boolean useGlobalRedDays;
	private boolean useGlobalHolidays;

	/**
	 * -1 marks a schedule that has no record number yet.
	 */
	public TimeScheduleImpl(TimeScheduleType type, Session s) {
		super(-1, 32, s);
		this.TimeScheduletype = type;
		timeGroups = new ArrayList<TimeGroupImpl>();
		useGlobalHolidays = true;
		useGlobalRedDays = true;
		useGlobalOddDays = true;
	}

	public TimeScheduleImpl(DbTimeSchedule timeScheduleBackend, Session s) {
		super(timeScheduleBackend.getRecordNumber(), 32, s);
		// The backend type number is matched against each enum value's getValue; any other number
		// throws IllegalArgumentException.
		if (timeScheduleBackend.getType() == TimeScheduleType.NORMAL.getValue()) {
			TimeScheduletype = TimeScheduleType.NORMAL;
		} else if (timeScheduleBackend.getType() == TimeScheduleType.ALARM.getValue()) {
			TimeScheduletype = TimeScheduleType.ALARM;
		} else if (timeScheduleBackend.getType() == TimeScheduleType.RESERVATION.getValue()) {
			TimeScheduletype = TimeScheduleType.RESERVATION;
		} else {
			throw new IllegalArgumentException("Unknown TimeScheduleType, bug in VakaAPI.");
		}
		timeGroups = new ArrayList<TimeGroupImpl>();
		super.setName(timeScheduleBackend.getName());
		// Only time zones 0 and 1 are read, and each enabled one becomes a group whose type comes
		// from TimeGroupType.create with the same index.
		for (int timeZoneId = 0; timeZoneId <= 1; timeZoneId++) {
			TimeZone timeZone = timeScheduleBackend.getTimeZone(timeZoneId);
			if (timeZone.isEnabled()) {
				final TimeGroupImpl timeGroup = new TimeGroupImpl(TimeSchedule.TimeGroupType.create(timeZoneId));
				// The group is added before it is filled; because the schedule keeps the object
				// itself, the periods added below still end up in it.
				this.addTimeGroup(timeGroup);
				timeGroup.setName(timeZone.getName());
				for (TimeGroup.Day day : TimeGroup.Day.values()) {
					final TimePeriodCollection timePeriodCollection = timeGroup.getTimePeriods(day);
					// DateTime.DAY_IDENTIFIERS is indexed by the Day value, so the two must share
					// the same day ordering.
					final TimeZonePeriod[] timeZonePeriods = timeZone.getTimePeriodsOfDay(DateTime.DAY_IDENTIFIERS[day.getValue()]);
					if (timeZonePeriods != null) {
						for (TimeZonePeriod tZP : timeZonePeriods) {
							if (tZP.isEnabled()) {
								// Each add applies the collection's validation and its
								// three-period limit, so backend data with more than three enabled
								// periods on one day, or with periods the validator rejects, makes
								// this constructor throw. The start and stop minutes are narrowed
								// to int.
								timePeriodCollection.add(
										new TimePeriod(
												(int) tZP.getStartTimeMin(),
												(int) tZP.getStopTimeMin()));
							}
						}
					}
				}
			}
		}
		useGlobalHolidays = timeScheduleBackend.getUseGlobalHolidays();
		useGlobalRedDays = timeScheduleBackend.getUseGlobalRedDays();
		useGlobalOddDays = timeScheduleBackend.getUseGlobalOddDays();
	}

	/**
	 * Compares the id, name, type, the groups regardless of order, and the three global-day flags.
	 */
	@Override
	public boolean equals(Object o){
		if(o == null){
			return false;
		}
		if(!( o instanceof TimeScheduleImpl )){
			return false;
		}

		TimeScheduleImpl ref = (TimeScheduleImpl) o;
		if(this.getId() != ref.getId()){
			return false;
		}
		if(!this.getName().equals(ref.getName())){
			return false;
		}
		if(this.getType() != ref.getType()){
			return false;
		}
		if(this.timeGroups.size() != ref.timeGroups.size()){
			return false;
		}
		if(!( this.timeGroups.containsAll(ref.timeGroups) )){
			return false;
		}

		if(this.useGlobalHolidays != ref.getUseHolidays()) {
			return false;
		}

		if (this.useGlobalOddDays != ref.getUseOddDays()) {
			return false;
		}

		if (this.useGlobalRedDays != ref.getUseRedDays()) {
			return false;
		}
		return true;
	}

	/**
	 * Only the groups feed the hash, as a set so their order does not count; schedules equal by
	 * equals therefore hash alike.
	 */
	@Override
	public int hashCode(){
		int hash = 7;
		hash = 53 * hash + (this.timeGroups != null ? new HashSet<TimeGroupImpl>(this.timeGroups).hashCode() : 0);
		return hash;
	}

	@Override
	public String getName() {
		return super.getName();
	}

	/**
	 * ArrayList.clone copies the list but not the groups, so adding to or removing from the
	 * returned list leaves the schedule alone, while edits to a group show up here.
	 */
	@Override
	public List<TimeGroup> getTimeGroups() {
		return (List<TimeGroup>) this.timeGroups.clone();
	}

	@Override
	public TimeScheduleType getType() {
		return TimeScheduletype;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
	}

	/**
	 * Returns right after removing, which keeps the for-each loop from advancing its iterator over
	 * the changed list and throwing ConcurrentModificationException.
	 */
	@Override
	public boolean removeTimeGroup(TimeGroupType type) {
		for (TimeGroupImpl tG : timeGroups) {
			if (tG.getType() == type) {
				timeGroups.remove(tG);
				return true;
			}

		}
		return false;
	}

	/**
	 * The new group is not attached; pass it to addTimeGroup to make it part of the schedule.
	 */
	@Override
	public TimeGroup createTimeGroup(TimeGroupType type) {
		return new TimeGroupImpl(type);
	}

	@Override
	public TimeGroup getTimeGroup(TimeGroupType type) {
		for (TimeGroup tG : timeGroups) {
			if (tG.getType() == type) {
				return tG;
			}
		}
		return null;
	}

	/**
	 * The group must be a TimeGroupImpl because it is cast before it is stored; any other
	 * implementation causes a ClassCastException.
	 */
	@Override
	public final void addTimeGroup(TimeGroup timeGroup) {
		if (getTimeGroup(timeGroup.getType()) == null) {
			timeGroups.add((TimeGroupImpl)timeGroup);
		} else {
			throw new IllegalArgumentException("TimeSchedule already have a TimeGroup with type "+timeGroup.getType());
		}
	}

	@Override
	public boolean getUseOddDays() {
		return useGlobalOddDays;
	}

	@Override
	public void setUseOddDays(boolean value) {
		useGlobalOddDays = value;
	}

	@Override
	public boolean getUseRedDays() {
		return useGlobalRedDays;
	}

	@Override
	public void setUseRedDays(boolean value) {
		useGlobalRedDays = value;
	}

	@Override
	public boolean getUseHolidays() {
		return useGlobalHolidays;
	}

	@Override
	public void setUseHolidays(boolean value) {
		useGlobalHolidays = value;
	}

	public String print(){
		StringBuilder sb = new StringBuilder();
		sb.append("TimeScheduletype:").append(TimeScheduletype);
		for(TimeGroupImpl group : timeGroups){
			sb.append("\nTimeGroupImpl:").append(group.print());
		}
		sb.append("\nuse global odd days:").append(useGlobalOddDays).
				append("\nuse global red days:").append(useGlobalRedDays).
				append("\nuse global holidays:").append(useGlobalHolidays);
		return sb.toString();
	}


}
