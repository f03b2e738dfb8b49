/*
 * A named time group of one type that holds a time period collection for each Day value, with
 * validation delegated to TimeGroupValidator when validate is called.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimeSchedule;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;
import com.melbezo.vaka.client.backend.validators.TimeGroupValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;

public class TimeGroupImpl implements TimeGroup {

	TimeSchedule.TimeGroupType type;
	String name;
	ArrayList<TimePeriodCollectionImpl> timePeriods; // One collection per day, indexed by Day value
	TimeGroupValidator validator;

	public TimeGroupImpl(TimeSchedule.TimeGroupType type) {
		this.type = type;
		name = "";
		timePeriods = new ArrayList<TimePeriodCollectionImpl>();
		// Adding at day.getValue() requires the Day values to come out in order, numbered from 0
		// with no gaps; otherwise ArrayList.add throws IndexOutOfBoundsException.
		for (Day day : Day.values()) {
			timePeriods.add(day.getValue(), new TimePeriodCollectionImpl(day));
		}
		validator = new TimeGroupValidator();
	}

	/**
	 * The per-day collections are compared with containsAll after a size check, so their order in
	 * the list does not matter; each collection's equals also compares its day.
	 */
	@Override
	public boolean equals(Object o){
		if(o == null){
			return false;
		}
		if(!( o instanceof TimeGroupImpl )){
			return false;
		}

		TimeGroupImpl ref = (TimeGroupImpl) o;

		if(type != ref.type){
			return false;
		}

		if(!this.getName().equals(ref.getName())){
			return false;
		}

		if(this.timePeriods.size() != ref.timePeriods.size()){
			return false;
		}

		if(!( this.timePeriods.containsAll(ref.timePeriods) )){
			return false;
		}


		return true;
	}

	@Override
	public int hashCode(){
		int hash = 7;
		hash = 17 * hash + (this.type != null ? this.type.hashCode() : 0);
		hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 17 * hash + (this.timePeriods != null ? this.timePeriods.hashCode() : 0);
		return hash;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the stored collection itself, so periods added through it change this group.
	 */
	@Override
	public TimePeriodCollection getTimePeriods(Day day) {
		return timePeriods.get(day.getValue());
	}

	/**
	 * The name is not validated here; callers run validate to check the group.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void validate() throws ValidationException {
		validator.validate(this);
	}

	@Override
	public TimeSchedule.TimeGroupType getType() {
		return type;
	}

	/**
	 * Builds a multi-line dump of the type value, name, validator and each day's periods.
	 */
	public String print(){
		StringBuilder sb = new StringBuilder();
		sb.append("TimeGroupType:").append(type.getValue());
		sb.append("\nname:").append(name);
		sb.append("\nvalidator").append(validator);
		for(TimePeriodCollectionImpl collectionImpl :timePeriods){
			sb.append("\nTimePeriodCollection:").append(collectionImpl.print());
		}
		return sb.toString();
	}


}
