package pico.utils;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleUtils {

    /**
     * Constant indicating that no days are include in the schedule where the 
     * value is set. Should not be mixed with other flags.
     */
    public final static int DAY_FLAG_NONE = 0x00000000;
    /**
     * One bit per day from Monday (bit 0) to Sunday (bit 6). This order differs from Calendar,
     * where SUNDAY is 1 and MONDAY is 2.
     */
    public final static int DAY_FLAG_MONDAY = 0x00000001;
    public final static int DAY_FLAG_TUESDAY = 0x00000002;
    public final static int DAY_FLAG_WEDNESDAY = 0x00000004;
    public final static int DAY_FLAG_THURSDAY = 0x00000008;
    public final static int DAY_FLAG_FRIDAY = 0x00000010;
    public final static int DAY_FLAG_SATURDAY = 0x00000020;
    public final static int DAY_FLAG_SUNDAY = 0x00000040;
    
    
    /**
     * Constants. Constant definitions for commonly used groups of week day bit masks.
     */
    public final static int DAYGROUP_NONE = DAY_FLAG_NONE;
    /**
     * This is 0x7F; DAYGROUP_WEEKDAYS is 0x1F and DAYGROUP_WEEKEND is 0x60.
     */
    public final static int DAYGROUP_ALL = DAY_FLAG_MONDAY | DAY_FLAG_TUESDAY | 
                                           DAY_FLAG_WEDNESDAY | DAY_FLAG_THURSDAY | 
                                           DAY_FLAG_FRIDAY | DAY_FLAG_SATURDAY | 
                                           DAY_FLAG_SUNDAY;
    public final static int DAYGROUP_WEEKDAYS = DAY_FLAG_MONDAY | DAY_FLAG_TUESDAY | 
                                                DAY_FLAG_WEDNESDAY | DAY_FLAG_THURSDAY | 
                                                DAY_FLAG_FRIDAY;
    public final static int DAYGROUP_WEEKEND = DAY_FLAG_SATURDAY | DAY_FLAG_SUNDAY;
    
    /**
     * Transforms a day of the week (int value as defined in the Calendar class) into 
     * the correct class defined day flag value and then adds it (bitwise OR) .
     * 
     * @param calendarday A value from the Calendar class representing a day of week
     * @param daymask the day mask to add the value to
     * @return the result of the operation
     */
    public static int addCalendarDayToDayMask(int calendarday, int daymask) {
        // For example, DAYGROUP_WEEKDAYS with Calendar.SATURDAY gives 0x3F. Adding a day that is
        // already set leaves the mask unchanged.
        return daymask | calendarDayToDayFlag(calendarday);
    }
    
    
    /**
     * Convert an int value value from an instance of the Calendar class to the corresponding 
     * day flag defined by the ScheduleUtils class. 
     * @param calendarday 
     * @return corresponding day flag
     */
    public static int calendarDayToDayFlag(int calendarday) {
        switch (calendarday) {
            case Calendar.MONDAY : return DAY_FLAG_MONDAY;
            case Calendar.TUESDAY: return DAY_FLAG_TUESDAY;
            case Calendar.WEDNESDAY: return DAY_FLAG_WEDNESDAY;
            case Calendar.THURSDAY: return DAY_FLAG_THURSDAY;
            case Calendar.FRIDAY: return DAY_FLAG_FRIDAY;
            case Calendar.SATURDAY: return DAY_FLAG_SATURDAY;
            case Calendar.SUNDAY: return DAY_FLAG_SUNDAY;
        }
        
        // A value that is not a Calendar day comes back unchanged, so adding 9 to a mask would set
        // the Monday and Thursday bits.
        return calendarday;
    }
    
    
    /**
     * Returns an integer array with integers specifying the days included in the 
     * provided day mask. Integer values represents constants defined by the 
     * Java Calendar class
     * @param daymask the day mask with days 
     * @return an integer array with integer values representing the days included 
     */
    public static int[] getCalendarDaysInDayMask(int daymask) {
        // The result is always in Monday-to-Sunday order. Bits outside the seven day flags are
        // never reported, and an empty mask gives an empty array.
        ArrayList<Integer> temp = new ArrayList<>();
        
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_MONDAY)) temp.add(Calendar.MONDAY);
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_TUESDAY)) temp.add(Calendar.TUESDAY);
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_WEDNESDAY)) temp.add(Calendar.WEDNESDAY);
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_THURSDAY)) temp.add(Calendar.THURSDAY);
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_FRIDAY)) temp.add(Calendar.FRIDAY);
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_SATURDAY)) temp.add(Calendar.SATURDAY);
        if (FlagsHelper.isFlagSet(daymask, DAY_FLAG_SUNDAY)) temp.add(Calendar.SUNDAY);
        
        return temp.stream().mapToInt(x -> x).toArray();
    }

    
}
