package pico.comm;

/**
 * ASCII control char values.
 *
 */

public class ControlChars
{
    /**
     * ASCII NUL and SOH, held as char values 0 and 1.
     */
    public final static char NULL           = 0x00;
    public final static char START_OF_HEADER = 0x01;

}
