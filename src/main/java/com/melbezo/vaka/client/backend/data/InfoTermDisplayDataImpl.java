/*
 * Wraps a stored display-data record (InfoDisplayData) behind the API's InfoTermDisplayData
 * interface, passing each getter and setter straight through to that record and returning this
 * from setters so calls can be chained. The two URI slots are converted both ways: getters wrap
 * the stored DbUriFile in a new VakaUriImpl, and setters copy the API values into the stored file,
 * creating one when the slot is empty. The session supplies the system context for new records and
 * is handed to each VakaUriImpl.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.InfoTermDisplayData;
import com.melbezo.vaka.client.api.data.VakaUri;

import pico.db.DbUriFile;
import pico.db.InfoDisplayData;
import pico.services.Session;
import pico.types.DateTime;

public class InfoTermDisplayDataImpl implements com.melbezo.vaka.client.api.data.InfoTermDisplayData {

    private final InfoDisplayData infoDD;
    private final Session session;

    public InfoTermDisplayDataImpl(InfoDisplayData infoDD, Session session) {
        this.session = session;
        // A null record is replaced by a fresh one, so infoDD is never null afterwards and no
        // method below needs a null check on it.
        if (infoDD != null) {
            this.infoDD = infoDD;
        } else {
            this.infoDD = new InfoDisplayData(session.getSystemContext());
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof InfoTermDisplayDataImpl)) {
            return false;
        }

        // Equality and the hash depend only on the wrapped record; the session is not compared, so
        // two wrappers around equal records are equal even when they hold different sessions.
        InfoTermDisplayDataImpl other = (InfoTermDisplayDataImpl) obj;

        if (!this.infoDD.equals(other.infoDD)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return infoDD.hashCode();
    }

    @Override
    public boolean getFullScreen() {
        return infoDD.getFullScreen();
    }

    @Override
    public InfoTermDisplayData setFullScreen(boolean fullScreen) {
        infoDD.setFullScreen(fullScreen);
        return this;
    }

    @Override
    public int getViewTime() {
        return infoDD.getViewTime();
    }

    @Override
    public InfoTermDisplayData setViewTime(int viewTime) {
        infoDD.setViewTime(viewTime);
        return this;
    }

    @Override
    public DateTime getStartTime() {
        return infoDD.getStartTime();
    }

    @Override
    public InfoTermDisplayData setStartTime(DateTime dateTime) {
        infoDD.setStartTime(dateTime);
        return this;
    }

    @Override
    public DateTime getStopTime() {
        return infoDD.getStopTime();
    }

    @Override
    public InfoTermDisplayData setStopTime(DateTime dateTime) {
        infoDD.setStopTime(dateTime);
        return this;
    }

    @Override
    public VakaUri getUri1() {
        // Returns null when slot 1 has no file; otherwise each call builds a new wrapper around
        // the same stored file.
        if(infoDD.getUriFile1() != null){
            return new  VakaUriImpl(infoDD.getUriFile1(), this.session);
        }
        return null;
    }

    @Override
    public InfoTermDisplayData setUri1(VakaUri uri) {
        // The current slot 1 file is passed in so it is updated in place; storing the result back
        // matters only when updateUriFile had to create the file.
        infoDD.setUriFile1(updateUriFile(infoDD.getUriFile1(), uri));
        return this;
    }

    @Override
    public VakaUri getUri2() {
        if(infoDD.getUriFile2() != null){
            return new  VakaUriImpl(infoDD.getUriFile2(), this.session);
        }
        return null;
    }

    @Override
    public InfoTermDisplayData setUri2(VakaUri uri) {
        infoDD.setUriFile2(updateUriFile(infoDD.getUriFile2(), uri));
        return this;
    }

    /**
     * Copies the id, display name, source, data type value and web access from uri and returns the
     * file. uri and its data type must be non-null, because their methods are called directly.
     */
    private DbUriFile updateUriFile(DbUriFile dbUriFile, VakaUri uri) {
        //Check to see if it has been initialized
        if (dbUriFile == null) {
            // Only reached the first time a slot is set; later calls overwrite the fields of this
            // same object.
            dbUriFile = new DbUriFile(session.getSystemContext());
        }
        dbUriFile.setDisplayName(uri.getDisplayName());
        dbUriFile.setSource(uri.getSource());
        dbUriFile.setUriDataType(uri.getUriDataType().getValue());
        dbUriFile.setWebAccess(uri.getWebAccess());
        dbUriFile.setRecordNumber(uri.getId());
        return dbUriFile;
    }

}
