package pico.db;

import pico.comm.SystemContext;
import pico.data.DataObject;

/**
 * Base for all Database objects. Adds a reference to DBMetrics
 *
 */
public class DBObject extends DataObject {

    // TODO rename to Metrics
    private DBMetrics dbMetrics;
    private RecordIdDataType recordIdDataType;
    private SystemContext systemContext;

    /**
     * this method should be call in the constructor of all subclasses
     *
     * @param c the system context of this object
     */
    // TODO need to review this
    protected void initSystemContextedData(SystemContext c) {
        dbMetrics = DBMetrics.getByContext(c);
        systemContext = c;
        recordIdDataType = getRecordIdDataType(c.getClevel());
    }

    public static RecordIdDataType getRecordIdDataType(int clevel) {
        // Below clevel 0x1E (30) ids are unsigned shorts, so clevel 29 gives UnsignedShort and 30
        // gives SignedInt.
        if (clevel < 0x1E) {
            return RecordIdDataType.UnsignedShort;
        } else {
            return RecordIdDataType.SignedInt;
        }
    }

    protected RecordIdDataType getRecordIdDataType() {
        return recordIdDataType;
    }

    protected DBMetrics getDBMetrics() {
        return dbMetrics;
    }

    public SystemContext getSystemContext() {
        return systemContext;
    }

    public boolean isFactor100() {
        return systemContext.isFactor100();
    }

    public int getClevel() {
        return systemContext.getClevel();
    }

}
