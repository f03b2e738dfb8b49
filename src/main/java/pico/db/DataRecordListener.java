package pico.db;

/**
 * DataRecordListener is an interface composited by other interfaces
 */

public interface DataRecordListener extends DataRecordCreatedListener, DataRecordDeletedListener, DataRecordModifiedListener{
}
