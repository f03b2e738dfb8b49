/*
 * Lets a value give its own string form to DefaultStringConverter.
 */
package pico.io;

public interface StringConverterType {
    
    public String objectToString();
}
