/*
 * Converts values to strings and back, given the class to read into.
 */
package pico.io;

public interface StringConverter {

    public String objectToString(Object obj);
    public Object stringToObject(Class<?> type, String str);
}
