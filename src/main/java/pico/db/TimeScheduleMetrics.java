package pico.db;

import pico.comm.SystemContext;

/**
 * Metrics for time schedule object
 */
public class TimeScheduleMetrics extends DBOMetrics {
	
	// Amount of timezones allowed per schedule. 6 for F100 from cLevel 33 on, otherwise 3
	public final int			TIMEZONES_PER_SCHEDULE;
	public static final int 		PICO_TIMEZONES_PER_SCHEDULE= 3;
	public static final int 		F100_TIMEZONES_PER_SCHEDULE= 6;
	
	
	public final int			    MIN_ALARM_ACTIVATION_FREQUENCY = 1;
	/**
	 * 1 min × 60 × 1000 = 60,000 ms. The maximum is 240 × 60,000 = 14,400,000 ms, which fits in an
	 * int.
	 */
	public final int			    MIN_ALARM_ACTIVATION_FREQUENCY_MS = MIN_ALARM_ACTIVATION_FREQUENCY*60*1000;   //min * sec * msec
	public final int			    MAX_ALARM_ACTIVATION_FREQUENCY = 240;
	public final int			    MAX_ALARM_ACTIVATION_FREQUENCY_MS = MAX_ALARM_ACTIVATION_FREQUENCY*60*1000;   //min * sec * msec

	/**
	 * Create
	 * @param c System Context
	 */
	public TimeScheduleMetrics(SystemContext c) {

		// Both branches assign the final field exactly once. Any new branch must assign it too.
		super(c);

		// Factor 100 from cLevel 33 on
		if (c.isFactor100() && c.getClevel() >= 33)
			TIMEZONES_PER_SCHEDULE = F100_TIMEZONES_PER_SCHEDULE;
		else
			TIMEZONES_PER_SCHEDULE = PICO_TIMEZONES_PER_SCHEDULE;

	}

	/**
	 * Get metrics
	 * @param c System Context
	 * @return Time schedule metrics
	 */
	public static TimeScheduleMetrics getMetrics(SystemContext c){
		// The cast relies on getByContext returning an instance of the class it is asked for.
		return (TimeScheduleMetrics) getByContext(c, TimeScheduleMetrics.class);
	}

}
