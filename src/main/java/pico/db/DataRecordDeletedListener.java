package pico.db;

/**
 * Listener notified when a data record has been deleted.
 */
public interface DataRecordDeletedListener {
    /**
     * Receives only the file type and record number, not the record object.
     */
    void onRecordDeleted(short filetype, int recordNumber);
}
