package pico.utils;

import java.util.Date;
import java.util.HashSet;

public class LogHelper {
    /**
     * Holds runtime class names, not classes. An instance of a subclass is checked under the
     * subclass name, so registering its parent does not enable it.
     */
    private static HashSet<String> doLog = new HashSet<>();
    
    /**
     * Internal helper method for logging of debug messages to the application console.
     * 
     * The class name of the caller will be prepended, so calling the log 
     * function like this;
     *      LogHelper.log("Device not found, insert new device name to database.", this);
     * 
     * will result in the message being formatted as 
     *      * 3553757979: [pico.beo.scheduler.TimeScheduler] Device not found, insert new device name to database.
     * 
     * where 3553757979 is the number of seconds since 2000-01-01.
     * 
     * To avoid log spamming the log call is not done unless the calling class has been 
     * added as a "do log" class. For more information see setDoLog().
     * 
     * @param text the text to output.
     * @param classReference an instance of the calling class
     */
    public static void log(String text, Object classReference) {
        // classReference must not be null.
        if (doLog.contains(classReference.getClass().getName())) {
            // Time is printed in seconds since 2000-01-01. A Date of 1000000000000 ms gives
            // 1000000000 - 946684800 = 53315200.
            System.out.println(String.format("* %d: [%s] %s", 
                    (new Date().getTime() / 1000l) - 946684800l,
                    classReference.getClass().getName(),
                    text
            ));
        }
    }
    
    
    /**
     * To avoid log spamming all classes requesting a log outputs needs to be added to 
     * what can be described as a "do log" list. Calling this method will add the class
     * of the reference to the list, where after calls to LogHelper.log() will output a log 
     * message.
     * Multiple calls for the same class will have no further effect.
     * 
     * @param classReference an instance of the class that needs to add output.
     */    
    public static void setDoLog(Object classReference) {
        doLog.add(classReference.getClass().getName());
    }
    
    
}
