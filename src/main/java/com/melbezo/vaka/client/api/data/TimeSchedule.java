package com.melbezo.vaka.client.api.data;

import java.util.List;

/**
 * API Crossreference: TimeSchedule -> timesched
 *
 *
 */
public interface TimeSchedule extends NameAndId {
	
	/**
	 * Adds the supplied <code>TimeGroup</code> to this <code>TimeSchedule</code>.
	 *
	 * @param group the <code>TimeGroup</code> to add to this 
	 * <code>TimeSchedule</code>
	 */
	public void addTimeGroup(TimeGroup group);
	
	/**
	 * Creates and stores a new timeGroup object for the supplied <code>TimeGroupType</code>.
	 *
	 * @param group the <code>TimeGroupType</code> which specifies which of the <code>TimeGroup</code>s to create.
	 */
	public TimeGroup createTimeGroup(TimeGroupType group);
	
	/**
	 * Removes the specified <code>TimeGroup</code> from this <code>TimeSchedule</code>.
	 * Returns false if nothing was removed.
	 *
	 * @param group the <code>TimeGroupType</code> of the <code>TimeGroup</code> to remove from this <code>TimeSchedule</code>
	 */
	public boolean removeTimeGroup(TimeGroupType group);
	
	/**
	 * Returns a copy of the <code>TimeGroup</code>s in this <code>TimeSchedule</code>.
	 * Please do not attempt to use <code>TimeGroup</code> objects stored in this copy list after
	 * changes have been made to this <code>TimeSchedule</code>. If such is to be done, please remove
	 * the <code>TimeGroup</code> from this object and add it again when the changes have been made.
	 *
	 */
	public List<TimeGroup> getTimeGroups();
	
	/**
	 * Returns a reference to the <code>TimeGroup</code> of the supplied <code>TimeGroupType</code>
	 * or null if no such <code>TimeGroup</code> exists.
	 */
	public TimeGroup getTimeGroup(TimeGroupType type);
	
	/**
	 * Returns true if odd days are used by this <code>TimeSchedule</code>, otherwise false.
	 */
	public boolean getUseOddDays(); 
	
	/**
	 * Specifies if odd days are to be used by this <code>TimeSchedule</code> or not.
	 */
	public void setUseOddDays(boolean useOddDays);
	
	/**
	 * Returns true if red days are used by this <code>TimeSchedule</code>, otherwise false.
	 */
	public boolean getUseRedDays();
	
	/**
	 * Specifies if red days are to be used by this <code>TimeSchedule</code> or not.
	 */
	public void setUseRedDays(boolean useRedDays);
	
	/**
	 * Returns true if holidays are used by this <code>TimeSchedule</code>, otherwise false.
	 */
	public boolean getUseHolidays();
	
	/**
	 * Specifies if holidays are to be used by this <code>TimeSchedule</code> or not.
	 */
	public void setUseHolidays(boolean useHolidays);
	
	/**
	 * This function determines what type of timeschedule this is. Possible
	 * values are the <code>TimeScheduleType</code> constants.
	 */
	public TimeScheduleType getType();
	
	/**
	 * This class is used by the TimeSchedule class and
	 * represents the two time groups, Group 1 and Group 2.
	 */
	public enum TimeGroupType {

		/**
		 * Codes 0 and 1 equal TimeType.Group1 and Group2, so a TimeGroupType code reads as the
		 * same TimeType.
		 */
		Group1(0x0),
		Group2(0x1);
		private final int value;

		TimeGroupType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Only 0 gives Group1. Every other id, including negatives and 2, gives Group2, and
		 * nothing throws.
		 */
		public static TimeGroupType create(int id) {
			TimeGroupType ret;
			if (id == 0x0) {
				ret = TimeGroupType.Group1;
			} else {
				ret = TimeGroupType.Group2;
			}
			return ret;
		}
	};
	
	
	
	/**
	 * Adds OtherTime (2), the time outside both groups, to the two group codes of TimeGroupType.
	 */
	public enum TimeType {
            Group1(0x0),
            Group2(0x1),
            OtherTime(0x2);
            private final int value;

            TimeType(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            /**
             * Any id other than 0 or 1 falls through to OtherTime, e.g. 7 gives OtherTime. Nothing
             * throws.
             */
            public static TimeType create(int id) {
                TimeType ret;
                if (id == Group1.getValue()) {
                    ret = TimeType.Group1;
                } else if (id == Group2.getValue()) {
                    ret = TimeType.Group2;
                } else {
                    ret = TimeType.OtherTime;
                }
                return ret;
            }
        };
	
	/**
	 * There is no create method. Codes 0 to 2 equal the ordinals only because of declaration
	 * order.
	 */
	public enum TimeScheduleType {
		/**
		 * TimeSchedule types.
		 */
		NORMAL(0x0),
		ALARM(0x1),
		RESERVATION(0x2);

		private final int value;

		TimeScheduleType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

}
