package pico.utils;

/**
 * Interface used to identify the object by using a String as a name ID. 
 */
public interface NamedObject {
    /**
     * Getting the name of the object.
     * 
     * @return name as string mapping the object
     */
    String getName();
}
