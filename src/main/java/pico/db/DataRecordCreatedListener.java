package pico.db;

/**
 * Listener notified when a data record has been created.
 */
public interface DataRecordCreatedListener {
    /**
     * Called with the table's file type and the created record.
     */
    void onRecordCreated(short filetype, DBRecord recInfo);
}
