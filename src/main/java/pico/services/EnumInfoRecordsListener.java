/*
 * Base callback for lists of info records; onData does nothing unless a subclass overrides it.
 */
package pico.services;

import java.util.List;

import pico.db.DBInfoRecord;

public class EnumInfoRecordsListener {
    public void onData(List<DBInfoRecord> rs) { }
}
