/*
 * Adapts a database Domain record to VakaDomain: name, id and domain master are all read from that
 * record, and the name is written back to it.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.VakaDomain;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import pico.db.Domain;
import pico.services.Session;

public class VakaDomainImpl extends ACObject implements VakaDomain{
    private Domain dbDomain;
    
    public VakaDomainImpl(Session s){
        this(new Domain(s.getSystemContext()),s);
    }
    
    public VakaDomainImpl(Domain domain,Session s){
        // A null domain gives the base object the id -1.
        super(domain != null ? domain.getRecordNumber():-1,32,s);
        this.dbDomain = domain;
    }

    @Override
    public void setName(String name) {
        // Null or empty names are ignored and the stored name is kept. A 33-character name throws,
        // with a ValidationException as the cause.
        if(name != null && !name.isEmpty()){
            if(name.length() > 32){
                throw new IllegalArgumentException("Name too long, maximum length is 32"
                        , new ValidationException(ValidationException.Reason.INVALID_LENGTH, "Name", "Name too long"));
            }
            this.dbDomain.setName(name);
        }
    }

    @Override
    public String getName() {
        return dbDomain.getName();
    }

    /**
     * The id always comes from the domain's record number, so this setter has no effect.
     */
    @Override
    public void setId(int id) {

    }

    @Override
    public int getId() {
        return dbDomain.getRecordNumber();
    }

    @Override
    public int getDomainMaster() {
        return dbDomain.getDomainMaster();
    }

}
