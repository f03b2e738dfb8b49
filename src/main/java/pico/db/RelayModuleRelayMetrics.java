/*
 * Sizes for relay module records that depend on the context's system code, fixed once per
 * instance; getMetrics looks the instance up through DBOMetrics.getByContext and casts it.
 */
package pico.db;

import pico.comm.SystemContext;

public class RelayModuleRelayMetrics extends DBOMetrics
{
    public RelayModuleRelayMetrics( SystemContext c)
    {
        super(c);
        
        switch( c.getSystem())
        {
            // Clevel 29 gives a 2-byte bitmap; clevel 30 or above gives 7.
            case 2:
                MAX_NAME_LEN = 8;
                // the bitmap size depends on the clevel
                MASTER_NODE_BITMAP_BYTE_SIZE = c.getClevel() < 30
                    ? 2
                    : 7;
                break;
            
            case 3:
                MAX_NAME_LEN = 16;
                MASTER_NODE_BITMAP_BYTE_SIZE = 188;
                break;
            
            // Any other system code throws, so both final fields are set in every constructed
            // instance.
            default:
                throw new IllegalStateException();
        }
    }
    
//////////////////////////////////////////////////////////////////////////////
    
    public static RelayModuleRelayMetrics getMetrics(SystemContext c)
    {
        return (RelayModuleRelayMetrics) DBOMetrics.getByContext( c, RelayModuleRelayMetrics.class);
    }

///////////////////////////////////////////////////////////////////////////

public final int MAX_NAME_LEN;
public final int MASTER_NODE_BITMAP_BYTE_SIZE;
}
