/*
 * Holds at most three time periods for one day and keeps them valid on insertion: add appends a
 * period, runs TimePeriodCollectionValidator over the whole collection, and takes the period out
 * again if validation fails. Equality and hashing ignore the order of the periods.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.TimeGroup;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;
import com.melbezo.vaka.client.backend.validators.TimePeriodCollectionValidator;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;

public class TimePeriodCollectionImpl implements TimePeriodCollection, java.lang.Iterable<TimePeriod> {
	/**
	 * The upper bound on periods per collection, checked by isFull before each add.
	 */
	public static final int TIMEZONES_PER_SCHEDULE = 3;

	ArrayList<TimePeriod> timePeriods;
	TimeGroup.Day day;
	TimePeriodCollectionValidator validator;

	private static final long serialVersionUID = -4473842317028382839L;

	/**
	 * Leaves day null, so in equals such a collection matches only other collections without a
	 * day.
	 */
	public TimePeriodCollectionImpl() {
		timePeriods = new ArrayList<TimePeriod>();
		this.validator = new TimePeriodCollectionValidator();
	}

	public TimePeriodCollectionImpl(TimeGroup.Day day) {
		this.day = day;
		timePeriods = new ArrayList<TimePeriod>();
		this.validator = new TimePeriodCollectionValidator();
	}

	/**
	 * A full collection throws IllegalStateException before anything changes; a period that fails
	 * validation is removed again and reported as IllegalArgumentException, so a failed add leaves
	 * the contents as they were.
	 */
	@Override
	public void add(TimePeriod timePeriod) {
		if (!isFull()) {
			timePeriods.add(timePeriod);
			try {
				validator.validate(this);
			} catch (ValidationException e) {
				timePeriods.remove(timePeriod);
				throw new IllegalArgumentException(e.toString(), e);
			}
		} else {
			throw new IllegalStateException("TimePeriodCollection already have "+TIMEZONES_PER_SCHEDULE+" TimePeriods.");
		}
	}

	public void validate() throws ValidationException {
		validator.validate(this);
	}

	/**
	 * Checks the day, then the size, then that every period of the other collection is contained
	 * here, so [A, B] equals [B, A].
	 */
	@Override
	public boolean equals(Object o){
		if(o == null){
			return false;
		}
		if(!( o instanceof TimePeriodCollectionImpl )){
			return false;
		}

		TimePeriodCollectionImpl ref = (TimePeriodCollectionImpl) o;

		if(day != ref.day){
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

	/**
	 * Hashing through a HashSet makes the result independent of period order, in line with equals.
	 */
	@Override
	public int hashCode(){
		int hash = 7;
		hash = 29 * hash + (this.timePeriods != null ? new java.util.HashSet<TimePeriod>(this.timePeriods).hashCode() : 0);
		hash = 29 * hash + (this.day != null ? this.day.hashCode() : 0);
		return hash;
	}

	/**
	 * Skips the validator; removes the first period equal to the argument and reports whether one
	 * was found.
	 */
	@Override
	public boolean remove(TimePeriod timePeriod) {
		return timePeriods.remove(timePeriod);
	}

	@Override
	public int size() {
		return timePeriods.size();
	}

	@Override
	public boolean isFull() {
		return timePeriods.size() >= TIMEZONES_PER_SCHEDULE;
	}

	/**
	 * The iterator comes straight from the backing list, so its remove changes the collection
	 * without validation.
	 */
	@Override
	public Iterator<TimePeriod> iterator() {
		return timePeriods.iterator();
	}

	public String print(){
		StringBuilder sb = new StringBuilder();
		sb.append("day:").append(day);
		for(TimePeriod tp : timePeriods){
			sb.append("\ntimePeriod start:").append(tp.getStartTimeHoursMinutes()).append(", stop:").append(tp.getStopTimeHoursMinutes());
		}
		return sb.toString();
	}
}
