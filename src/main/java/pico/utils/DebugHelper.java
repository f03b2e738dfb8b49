package pico.utils;

public class DebugHelper {

    /** The name of the method that calls this one. */
    public static String getCurrentMethodName() {
        return Thread.currentThread().getStackTrace()[2].getMethodName();
    }
}
