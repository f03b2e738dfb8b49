package pico.comm;

/**
 * Enumeration of possible system types.
 *
 */

public enum SystemType
{
    /**
     * Declared in the same order as SystemContext codes 0..3, so ordinal() equals those codes
     * while this order holds.
     */
    Unknown,
    Universal,
    Pico,
    Factor100
}
