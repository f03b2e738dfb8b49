/*
 * An access entry identified by an integer id, whose three access flags are the time-control flags
 * it inherits; the has and setAccess methods read and write those flags directly.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.TimeControlAccessEntry;

public class TimeControlAccessEntryImpl extends TimeControlImpl implements TimeControlAccessEntry {
	private int id;

	/**
	 * New entries start with no access at any time.
	 */
	public TimeControlAccessEntryImpl(int id) {
		this(id, false, false, false);
	}

	public TimeControlAccessEntryImpl(int id, boolean accessAtTimegroup1, boolean accessAtTimegroup2, boolean accessAtOtherTime) {
		super(accessAtTimegroup1, accessAtTimegroup2, accessAtOtherTime);
		this.id = id;
	}

	/**
	 * Hashes the id alone; equals also requires the three flags to match, so equal entries always
	 * share a hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}

	/**
	 * Entries with the same id but different flags are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TimeControlAccessEntryImpl))
			return false;
		final TimeControlAccessEntryImpl other = (TimeControlAccessEntryImpl) obj;
		if (id != other.id)
			return false;
		if (super.isEnabledAtOtherTime()!= other.isEnabledAtOtherTime())
			return false;
		if (super.isEnabledAtTimegroup1() != other.isEnabledAtTimegroup1())
			return false;
		if (super.isEnabledAtTimegroup2() != other.isEnabledAtTimegroup2())
			return false;
		return true;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public boolean hasAccessAtTimegroup1() {
		return this.isEnabledAtTimegroup1();
	}

	@Override
	public boolean hasAccessAtTimegroup2() {
		return this.isEnabledAtTimegroup2();
	}

	@Override
	public boolean hasAccessAtOtherTime() {
		return this.isEnabledAtOtherTime();
	}

	/**
	 * True only when all three inherited flags are set.
	 */
	@Override
	public boolean hasAlwaysAccess() {
		return isAlwaysEnabled();
	}

	@Override
	public void setAccessAtTimegroup1(boolean allowAccess) {
		this.setEnabledAtTimegroup1(allowAccess);
	}

	@Override
	public void setAccessAtTimegroup2(boolean allowAccess) {
		this.setEnabledAtTimegroup2(allowAccess);
	}

	@Override
	public void setAccessAtOtherTime(boolean allowAccess) {
		this.setEnabledAtOtherTime(allowAccess);
	}
}
