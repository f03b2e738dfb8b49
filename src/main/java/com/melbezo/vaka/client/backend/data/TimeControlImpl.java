/*
 * Holds three independent on/off flags, one for each of two time groups and one for all other
 * times, with plain getters and setters.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.TimeControl;

public class TimeControlImpl implements TimeControl {
	private boolean enabledAtTimegroup1;
	private boolean enabledAtTimegroup2;
	private boolean enabledAtOtherTime;

	/**
	 * Every flag starts disabled.
	 */
	public TimeControlImpl() {
		this(false, false, false);
	}

	public TimeControlImpl(boolean enabledAtTimegroup1, boolean enabledAtTimegroup2, boolean enabledAtOtherTime) {
		this.enabledAtTimegroup1 = enabledAtTimegroup1;
		this.enabledAtTimegroup2 = enabledAtTimegroup2;
		this.enabledAtOtherTime = enabledAtOtherTime;
	}

	@Override
	public boolean isEnabledAtTimegroup1() {
		return enabledAtTimegroup1;
	}

	@Override
	public boolean isEnabledAtTimegroup2() {
		return enabledAtTimegroup2;
	}

	@Override
	public boolean isEnabledAtOtherTime() {
		return enabledAtOtherTime;
	}

	/**
	 * Derived rather than stored, so it follows later changes to the three flags; any single false
	 * flag makes it false.
	 */
	@Override
	public boolean isAlwaysEnabled() {
		return this.isEnabledAtTimegroup1() && this.isEnabledAtTimegroup2() && this.isEnabledAtOtherTime();
	}

	@Override
	public void setEnabledAtTimegroup1(boolean enabled) {
		this.enabledAtTimegroup1 = enabled;
	}

	@Override
	public void setEnabledAtTimegroup2(boolean enabled) {
		this.enabledAtTimegroup2 = enabled;
	}

	@Override
	public void setEnabledAtOtherTime(boolean enabled) {
		this.enabledAtOtherTime = enabled;
	}
}
