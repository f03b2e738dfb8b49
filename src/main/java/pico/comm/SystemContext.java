/*
 * Immutable value holding a system code with a b-level and c-level, compared by all three fields
 * so it can serve as a hash key. The no-argument constructor gives SYSTEM_UNIVERSAL with both
 * levels -1.
 */
package pico.comm;

/**
 * Represents a system context: system type, B-level and C-level.
 *
 */

public class SystemContext
{
    private final short system;
    private final int cLevel;
    private final int bLevel;

    public final static short SYSTEM_UNKNOWN  = 0x00;
    public final static short SYSTEM_UNIVERSAL = 0x01;
    public final static short SYSTEM_PICO     = 0x02;
    public final static short SYSTEM_F100     = 0x03;

    public SystemContext()
    {
        system = SYSTEM_UNIVERSAL;
        bLevel = -1;
        cLevel = -1;
    }

    public SystemContext(short system, int blevel, int clevel)
    {
        this.system = system;
        // The b-level is kept only for SYSTEM_F100 and forced to -1 otherwise, so contexts
        // differing only in the passed b-level compare equal.
        if(system == SYSTEM_F100)
            bLevel = blevel;
        else
            bLevel = -1;

        cLevel = clevel;
    }

    @Override
    public int hashCode()
    {
        // Default context: 3, then 37*3+1 = 112, 37*112-1 = 4143, 37*4143-1 = 153290.
        int hash = 3;
        hash = 37 * hash + this.system;
        hash = 37 * hash + this.bLevel;
        hash = 37 * hash + this.cLevel;
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj instanceof SystemContext)
            return system == ((SystemContext)obj).system && cLevel == ((SystemContext)obj).cLevel &&
                bLevel == ((SystemContext)obj).bLevel;

        return false;
    }

    public final int getBlevel()
    {
        return bLevel;
    }

    public final int getClevel()
    {
        return cLevel;
    }

    public final short getSystem()
    {
        return system;
    }

    public final boolean isFactor100()
    {
        return system == SYSTEM_F100;
    }

    public final boolean isPico()
    {
        return system == SYSTEM_PICO;
    }
}
