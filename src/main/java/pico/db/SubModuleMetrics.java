package pico.db;

import pico.comm.SystemContext;

/**
 * Size constants for SubModule serialization. They match the lengths the SubModule setters
 * enforce.
 */
public class SubModuleMetrics
extends DBOMetrics 
{
	/** Byte size of the capabilities field. */
	public final int CAPABILITIES_BYTE_SIZE = 8;
	/** The byte size of the serial number as serialized. */
	public final int SERIALNUMBER_ACTUAL_BYTE_SIZE = 4;
	/** The byte size of the serial number as held in memory, including two leading zero bytes. */
	public final int SERIALNUMBER_BYTE_SIZE = 6;
	
	public SubModuleMetrics(SystemContext systemContext)
	{
		super( systemContext );
	}
    /**
     * Returns the instance registered for this context, cast to this type.
     */
    public static SubModuleMetrics getMetrics( SystemContext systemContext )
    {
        return (SubModuleMetrics)getByContext( systemContext , SubModuleMetrics.class );
    }
}
