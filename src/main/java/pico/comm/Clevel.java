/*
 * Holds the constant UNIVERSAL, -1, also SystemContext's default cLevel.
 */
package pico.comm;

public class Clevel
{

    public static final int UNIVERSAL = -1;
}
