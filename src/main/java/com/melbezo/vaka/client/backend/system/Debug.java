/*
 * Writes timestamped debug lines. println prefixes each message with whole seconds, shifted by the
 * same offset that DefaultTimeProvider subtracts. The class-tagged variants add the class name,
 * and error writes to standard error instead of standard output.
 */
package com.melbezo.vaka.client.backend.system;

import java.util.Date;

/**
 * Debugging functionality.
 */
public class Debug {
	private volatile TimeProvider timeProvider = null;
	/**
	 * Static and volatile, false by default; callers such as SetupTask check it before printing
	 * their extra diagnostic output.
	 */
	public static volatile boolean DEBUGCODE = false;
	
	public interface TimeProvider {
		/**
		 * @return Seconds since 2000-01-01 00:00:00 UTC.
		 */
		public long getTime();
	}
	
	public class DefaultTimeProvider implements TimeProvider {
		@Override
		public long getTime() {
			return (new Date().getTime() / 1000)-946684800;
		}
	}
	
	public static void println(String msg) {
		System.out.println(String.format("* %d: %s", new Date().getTime() / 1000 - 946684800,
				msg));
	}
	
	public static void println(Class cl, String msg) {
		println(String.format("[%s] %s", cl.getName(), msg));
	}
	
	public static void error(Class cl, String msg) {
		System.err.println(String.format("* %d: [%s] %s", new Date().getTime() / 1000 - 946684800, cl.getName(), msg));
	}
}
