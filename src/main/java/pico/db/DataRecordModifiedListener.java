package pico.db;

/**
 * Listener notified when a data record has been modified.
 */
public interface DataRecordModifiedListener {
    /**
     * Called with the table's file type and the modified record.
     */
    void onRecordModified(short filetype, DBRecord recInfo);
}
