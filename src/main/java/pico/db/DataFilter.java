package pico.db;

/**
 * This interface sets a filter condition for selecting database objects.
 * 
 * The interface body should be adopted to what is to be selected.
 */
public interface DataFilter {
    /**
     * Returns true when obj should be selected. obj may be any object type.
     */
    boolean evalRecord(Object obj);
}
