/*
 * Chooses access group bitmap byte sizes from the system type in the context; callers get
 * instances per context through getMetrics, which delegates to getByContext.
 */
package pico.db;

import pico.comm.SystemContext;

public class AccessGroupMetrics extends DBOMetrics {
    public static final int MAX_GROUP_CODE_LEN = 4;
    
    public final int DOORCONTROL_BITMAP_BYTE_SIZE;
    public final int RELAY_BITMAP_BYTE_SIZE;
    public final int RESERVATIONOBJECT_BITMAP_BYTE_SIZE = 30;
   
    public AccessGroupMetrics(SystemContext c) {
        super(c);
        
        // Every case must assign both final fields. System 2 gets a 2-byte door control bitmap
        // below clevel 30 and a 7-byte one from 30 up, and any system other than 2 or 3 throws.
        switch (c.getSystem()) {
            case 2:
                if(c.getClevel() < 30) {
                   DOORCONTROL_BITMAP_BYTE_SIZE = 2;
                } else {
                    DOORCONTROL_BITMAP_BYTE_SIZE = 7;
                }
                
                RELAY_BITMAP_BYTE_SIZE = 18;
                break;
            case 3:
                DOORCONTROL_BITMAP_BYTE_SIZE = 188;
                RELAY_BITMAP_BYTE_SIZE = 525;
                break;
            default:
                throw new IllegalStateException();
        }
        
    }
    public static AccessGroupMetrics getMetrics(SystemContext c) {
        return (AccessGroupMetrics) getByContext(c, AccessGroupMetrics.class);
    }
}
