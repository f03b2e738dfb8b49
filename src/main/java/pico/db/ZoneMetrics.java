/*
 * Holds constant limits and defaults for zone settings, shared per system context and reached
 * through getMetrics. Zone.init takes its initial values from the DEFAULT_ fields and the
 * clear-zone and soft-APB constants. The constants are instance fields, so a ZoneMetrics object is
 * needed to read them.
 */
package pico.db;

import pico.comm.SystemContext;

public class ZoneMetrics extends DBOMetrics
{

	//
	// public constants
	//
	
	public final int MIN_ALARM_AWT_SEC = 1, MIN_ALARM_AWT_MS = MIN_ALARM_AWT_SEC * 1000;
	/**
	 * Each millisecond value is derived from its second value, for example 2000 * 1000 = 2000000.
	 */
	public final int MAX_ALARM_AWT_SEC = 2000, MAX_ALARM_AWT_MS = MAX_ALARM_AWT_SEC * 1000;
		
	public final int MIN_ASF_TIMEOUT_SEC = 1, MIN_ASF_TIMEOUT_MS = MIN_ASF_TIMEOUT_SEC * 1000;
	public final int MAX_ASF_TIMEOUT_SEC = 2000, MAX_ASF_TIMEOUT_MS = MAX_ASF_TIMEOUT_SEC * 1000;
	public final int DEFAULT_ASF_TIMEOUT_SEC = 10, DEFAULT_ASF_TIMEOUT_MS = DEFAULT_ASF_TIMEOUT_SEC * 1000;
	
	public final int MIN_HONK_TIME_OFF_SEC = 1;
	public final int MAX_HONK_TIME_OFF_SEC = 63;
	public final int DEFAULT_HONK_TIME_OFF_SEC = 1;
	
	public final int MIN_HONK_TIME_ON_10SEC = 1;
	public final int MAX_HONK_TIME_ON_10SEC = 63;
	public final int DEFAULT_HONK_TIME_ON_10SEC = 1;
	
	public final int MIN_LED_INPUT_TIMEOUT_10SEC = 1;
	public final int MAX_LED_INPUT_TIMEOUT_10SEC = 63;
	public final int DEFAULT_LED_INPUT_TIMEOUT_10SEC = 30;

	public final boolean DEFAULT_ALARMSYSTEM_PULSE_CONTROLLED = true;
	
	public final int MIN_ALARMSYSTEM_PULSE_LEN = 1;
	public final int MAX_ALARMSYSTEM_PULSE_LEN = 5;
	public final int DEFAULT_ALARMSYSTEM_PULSE_LEN = 1;
	
	/**
	 * The minimum equals RED_LED_TIMEOUT_TIME_DISABLED, so a value of 0 is both in range and the
	 * disabled setting.
	 */
	public final int MIN_RED_LED_TIMEOUT_TIME = 0;
	public final int MAX_RED_LED_TIMEOUT_TIME = 60;
	public final int DEFAULT_RED_LED_TIMEOUT_TIME = 10;

	public final int RED_LED_TIMEOUT_TIME_DISABLED = 0;
	
	public final int DEFAULT_APB_CLEARANCE_TIME = 60;
	
	public final int DEFAULT_ROLLCALL_MAX_PERSONS = 30;
	
	public final byte CLEAR_ZONE_PERSONS = 0;
	
	public final boolean CLEAR_ZONE_PERSONS_FORGIVE = false;
	
	public final boolean SOFT_APB = false;
	public final boolean SOFT_APB_BLOCKING = true;
	
	public ZoneMetrics(SystemContext c)
	{
		super(c);
	}

	//
	// get metrics
	//
	
	public static ZoneMetrics getMetrics(SystemContext c)
	{
		// The generic lookup is keyed by this class and its result is cast, so it must return a
		// ZoneMetrics for this context.
		return (ZoneMetrics)getByContext(c, ZoneMetrics.class);
	}
}
