package pico.db;

import pico.comm.SystemContext;

/**
 * User metrics
 */
public class UserMetrics extends DBOMetrics {
	
	public static final int				MAX_LOGIN_NAME_LEN		= 20;
	public static final int				MAX_PASSWORD_LEN		= 10;
	public static final int				MIN_PASSWORD_LEN		= 4;
	public final int				MAX_DISPLAY_NAME_LEN;

	
	/**
	 * Create
	 * @param c System Context
	 */
	public UserMetrics(SystemContext c) {
		super(c);
		
		// System 2 has no display name (length 0) and system 3 allows 32. Any other system throws
		// when the metrics are built, so getMetrics fails for it.
		switch (c.getSystem()) {
		case 2:
			MAX_DISPLAY_NAME_LEN = 0;
			break;
			
		case 3:
			MAX_DISPLAY_NAME_LEN = 32; 
			break;

		default:
			throw new IllegalStateException();
		}
		
	}
	
	/**
	 * Gets the metrics for user
	 * @param c System Context
	 * @return The metrics for user
	 */
	public static UserMetrics getMetrics(SystemContext c){
		return (UserMetrics) getByContext(c, UserMetrics.class);
	}

}
