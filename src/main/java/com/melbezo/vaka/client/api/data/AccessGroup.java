package com.melbezo.vaka.client.api.data;

import java.util.List;

import pico.db.DBException;

/**
 * A representation of a access group object. Access group is a entity
 * to which a person can belong to. Access group best corresponds a function
 * or a role within a company, for example "cleaning crew" or "secretaries".
 * Access group can have its own various settings 
 * such as alarm and caretaker privileges and groups allowed time schedules. 
 */
public interface AccessGroup extends AccessEntry {
	/**
	 * Value used for setting group code to empty.
	 */
	public static final String GROUP_CODE_NONE = "";

	/**
	 * Gets alarm privilege of this entry. 
	 * 
	 * @see AlarmPrivilege
	 */
	public AlarmPrivilege getAlarmPrivilege();

	/**
	 * Gets caretaker privilege of this entry.
	 * 
	 * @see CaretakerPrivilege
	 */
	public CaretakerPrivilege getCaretakerPrivilege();

	/**
	 * Gets all door access entries for this access group.
	 * 
	 * @return 	Collection of access entries for this access group.
	 */
	public List<TimeControlAccessEntry> getDoorAccess();
	
	/**
	 * Gets door access entry at specified index.
	 * 
	 * @return 	Access point corresponding the requested index.
	 */
	public TimeControlAccessEntry getDoorAccess(int index);
	
	/**
	 * Gets the mode of door opener that this entry using.
	 * 
	 * @see DoorOpenerMode
	 */
	public DoorOpenerMode getDoorOpenerMode();
	
	/**
	 * Gets the enhanced door opening privilege of this entry.
	 * 
	 * @see EnhancedDoorOpening
	 */
	public EnhancedDoorOpening getEnhancedDoorOpeningMode();

	/**
	 * Gets the code that is associated to this group. 
	 * @return 
	 *	Code that is associated with this group.
	 */
	public String getGroupCode();

	/**
	 * Gets the time schedule ID used by this entry.
	 */
	public int getTimeSchedule();

	/**
	 * Gets the spoken messages mode this entry using.
	 * 
	 * @see SpokenMessages
	 */
	public SpokenMessages getSpokenMessagesMode();
	
	/**
	 * Resets all the door accesses. Object will require re-fetching afterwards to return correct values.
	 */
	public void resetDoorAccess();
	
	/**
	 * Resets a single door access. Object will require re-fetching afterwards to return correct values.
	 * @return true if door access could be removed, otherwise false.
	 */
	public boolean resetDoorAccess(int index);

	/**
	 * Sets the alarm privilege of this entry.
	 * 
	 * @see AlarmPrivilege
	 */
	public void setAlarmPrivilege(AlarmPrivilege alarmPrivilege);

	/**
	 * Sets the caretaker privilege of this entry.
	 * 
	 * @see CaretakerPrivilege
	 */
	public void setCaretakerPrivilege(CaretakerPrivilege caretakerPrivilege);
	
	/**
	 * Adds a new door access entry to this access group.
	 */
	public void addDoorAccess(TimeControlAccessEntry doorAccess);

	/**
	 * Sets the mode of door opener that this entry using.
	 * 
	 * @see DoorOpenerMode
	 */
	public void setDoorOpenerMode(DoorOpenerMode doorOpenerMode);
	
	/**
	 * Sets the enhanced door opening privilege of this entry.
	 * 
	 * @see EnhancedDoorOpening
	 */
	public void setEnhancedDoorOpeningMode(EnhancedDoorOpening enhancedDoorOpeningMode);

	/**
	 * Sets the code that is associated to this group. 
	 * @param groupCode
	 *	Code that is associated with to this group. 
	 */
	public void setGroupCode(String groupCode) throws DBException;

	/**
	 * Sets the time schedule ID used by this entry.
	 */
	public void setTimeSchedule(int timeSchedule);

	/**
	 * Sets the spoken messages mode this entry using.
	 * 
	 * @see SpokenMessages
	 */
	public void setSpokenMessagesMode(SpokenMessages spokenMessagesMode);



	/**
	 * A two-state privilege backed by a boolean. create(true) gives FULL and create(false) gives
	 * NONE, so HasFull() returns the flag unchanged.
	 */
	public static enum CaretakerPrivilege {
		NONE(false),
		FULL(true);

		private final boolean enabled;

		private CaretakerPrivilege(boolean fullPrivilege) {
			this.enabled = fullPrivilege;
		}

		public boolean HasFull() {
			return this.enabled;
		}

		public static CaretakerPrivilege create(boolean isPrivileged) {
			return isPrivileged ? FULL : NONE;
		}
	}

	/**
	 * The integers 0 to 3 are the stored form. getIntRepresentation and create convert in both
	 * directions, and the two round-trip for those four values.
	 */
	public static enum AlarmPrivilege {
		NONE(0),
		SWITCH_ON(1),
		SWITCH_OFF(2),
		FULL(3);

		private final int mode;

		private AlarmPrivilege(int mode) {
			this.mode = mode;
		}

		public int getIntRepresentation() {
			return this.mode;
		}

		/**
		 * Only 0, 1 and 2 map to narrower privileges. Every other value, including negatives and
		 * values of 4 or more, yields FULL. For example, create(7) returns FULL.
		 */
		public static AlarmPrivilege create(int privilegesFlag) {
			if (privilegesFlag == 0) {
				return AlarmPrivilege.NONE;
			} else if (privilegesFlag == 1) {
				return AlarmPrivilege.SWITCH_ON;
			} else if (privilegesFlag == 2) {
				return AlarmPrivilege.SWITCH_OFF;
			} else {
				return AlarmPrivilege.FULL;
			}
		}
	}

	/**
	 * Same boolean wrapper pattern as SpokenMessages and DoorOpenerMode: create(x).isEnabled()
	 * always equals x.
	 */
	public static enum EnhancedDoorOpening {
		DISABLED(false),
		ENABLED(true);

		private final boolean enabled;

		private EnhancedDoorOpening(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public static EnhancedDoorOpening create(boolean enabled) {
			return enabled ? ENABLED : DISABLED;
		}
	}

	/**
	 * create(x).isEnabled() always equals x.
	 */
	public static enum SpokenMessages {
		DISABLED(false),
		ENABLED(true);

		private final boolean enabled;

		private SpokenMessages(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public static SpokenMessages create(boolean enabled) {
			return enabled ? ENABLED : DISABLED;
		}
	}

	/**
	 * create(x).isEnabled() always equals x.
	 */
	public static enum DoorOpenerMode {
		DISABLED(false),
		ENABLED(true);

		private final boolean enabled;

		private DoorOpenerMode(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public static DoorOpenerMode create(boolean enabled) {
			return enabled ? ENABLED : DISABLED;
		}
	}
}
