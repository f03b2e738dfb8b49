package com.melbezo.vaka.client.api.global;

/**
 * Constant definitions and fields used by logger.
 *
 */
public class LoggingConstants {

    /**
     * Prevent instantiation
     */
    private LoggingConstants() {}

    /**
     * Higher intValue means more output: OFF is 0, FATAL 1, up to DEBUG 5. Declaration order is
     * not level order, because ALL comes after FATAL. ordinal() and compareTo() therefore do not
     * rank verbosity; use intValue() instead.
     */
    public static enum LogLevel {

        /**
         * Revealing log level for debugging purposes.
         */
        DEBUG(5),

        /**
         * Information that is relevant for delivering the application but
         * does not impact execution. Used for easing debugging.
         */
        INFO(4),

        /**
         * An indication of possible problems with the application.
         */
        WARN(3),

        /**
         * An indication that application in need of immediate attention.
         */
        ERROR(2),

        /**
         * FATALs that should make you want know why program exited.
         */
        FATAL(1),

        /**
         * Includes everything.
         */
        ALL(5),

        /**
         * Turns logging off.
         */
        OFF(0);

        /**
         * Log levels are implemented by order. So every log level consists of
         * all following log levels. 
         * 
         */
        private final int level;

        /**
         * Retains the integer value of LogLevel. 
         */
        private LogLevel(final int level) {
            // The level is fixed per constant at class load and never changes afterwards.
            this.level = level;
        }

        /**
         * Get the Int value of log level.
         * 
         * @return log level.
         */
        public int intValue() {
            // ALL and DEBUG both return 5, so a comparison by this value cannot tell them apart.
            // Compare the enum constants where that difference matters.
            return level;
        }
    }
    
    /**
     * Hold log level fields for all components.
     *
     */
    public static class Logging {

        /**
         * Determines if logger should print timestamps.
         */
        public static boolean UseTimestamp = true;

        /**
         * Log level for connection classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel Connection = LogLevel.ERROR;
        
        /**
         * Log level for session. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel Session = LogLevel.ERROR;
        
        /**
         * Log level for backend classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel Backend = LogLevel.ERROR;
        
        /**
         * Log level for data services classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel DataServices = LogLevel.ERROR;
        
        /**
         * Log level for local database classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel LocalDB = LogLevel.ERROR;
        
        /**
         * Log level for system services classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel SystemServices = LogLevel.ERROR;
        
        /**
         * Log level for access controller service classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel AccessControllerService = LogLevel.ERROR;
        
        /**
         * Log level for event service classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel EventService = LogLevel.ERROR;
        
        /**
         * Log level for hardware classes. Defaults to {@link LogLevel#ERROR}.
         */
        static public LogLevel Hardware = LogLevel.ERROR;
    }
}
