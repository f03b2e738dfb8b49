package pico.utils;

import java.io.IOException;

import pico.data.ValidationException;

/**
 * Interface used by classes that implements parsing of Data to Object. In general
 * implementations of this interface is both responsible for retrieving the data
 * and parse it.
 */
public interface Parser {
    
    /**
     * Used to read the data from a data source that will be parsed.
     */
    boolean read() throws IOException;

    /**
     * Turns the data obtained by read() into objects and reports invalid data as
     * ValidationException.
     */
    boolean parse() throws ValidationException;
    
}
