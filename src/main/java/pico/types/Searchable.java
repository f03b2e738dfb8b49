package pico.types;

/**
 * Interface for searchable objects.
 *
 */
public interface Searchable
{
    /**
     * The matching rule is left to each implementation.
     */
    boolean search(String searchString);
    
}
