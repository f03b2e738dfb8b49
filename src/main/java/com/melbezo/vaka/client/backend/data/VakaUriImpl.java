/*
 * Adapts a DbUriFile record to VakaUri: every getter and setter goes straight to that record.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.VakaUri;

import pico.db.DbUriFile;
import pico.services.Session;

public class VakaUriImpl extends ACObject implements VakaUri{
    
    private DbUriFile uriFile;
    
    public VakaUriImpl(Session s){
        // A new record gets an empty display name and source, data type 0 and web access switched
        // on, so every getter has a value before anything is set.
        this(new DbUriFile(s.getSystemContext()),s);
        this.uriFile.setDisplayName("");
        this.uriFile.setSource("");
        this.uriFile.setUriDataType(0);
        this.uriFile.setWebAccess(true);
    }
    
    public VakaUriImpl(DbUriFile uriFile,Session s){
        super(uriFile != null ? uriFile.getRecordNumber():-1,32,s);
        this.uriFile = uriFile;
    }
    
    @Override
    public String getDisplayName() {
        return this.uriFile.getDisplayName();
    }

    @Override
    public VakaUri setDisplayName(String uriName) {
        this.uriFile.setDisplayName(uriName);
        // Returns this so that calls can be chained.
        return this;
    }
    
    @Override
    public String getSource() {
        return this.uriFile.getSource();
    }

    @Override
    public UriType getUriDataType() {
        // The stored integer code is turned into a UriType through UriType.create.
        return UriType.create(this.uriFile.getUriDataType());
    }

    @Override
    public boolean getWebAccess() {
        return this.uriFile.getWebAccess();
    }
}
