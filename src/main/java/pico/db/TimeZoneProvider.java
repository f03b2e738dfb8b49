package pico.db;

/**
 * TIME_PERIODS equals TimeZone.TIMEPERIODS_PER_DAY. Change both together.
 */
public interface TimeZoneProvider {
	
	// Number of time periods
	public static final int				TIME_PERIODS			= 3;
	
	public static final int 		    MAX_TIME_ZONE_IDS		= 5;
	
	/**
	 * Returns the number of days in the time zone scheme
	 * @return
	 */
	public int getSchemeDays();
	
	/**
	 * Returns the TimeZone type identifier
	 * @return int zone type identifier
	 */
	public int getType();
	
	/**
	 * Time group name property
	 * @param groupNumber
	 * @return
	 */
	public String getTimeGroupName(final int groupNumber);
	
	public TimeZonePeriod getTimeZonePeriod(final int groupIndex, final int day, final int period);		
	
	public int getNofTimeGroups();
	

}
