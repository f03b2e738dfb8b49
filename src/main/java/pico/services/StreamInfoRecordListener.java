/*
 * Callback receiving database records one by one, then an end-of-stream signal.
 */
package pico.services;

import pico.db.DBInfoRecord;

public interface StreamInfoRecordListener {
    public void onData(DBInfoRecord r);
    public void endOfStream();
}
