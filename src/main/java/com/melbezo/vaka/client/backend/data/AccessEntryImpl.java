/*
 * Stores the entry type that every access entry carries and defines equality as matching id and
 * matching entry type. Subclasses pass their type and maximum name length up through the
 * constructor.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.AccessEntry;

import pico.services.Session;

/**
 * Base class for implementations of {@code AccessEntry}.
 *
 */
abstract public class AccessEntryImpl extends ACObject implements AccessEntry {


    private final EntryType type;



    public AccessEntryImpl( EntryType type, int maxNameLength, Session session ) {
        super(-1, maxNameLength, session);
        this.type = type;
    }



    @Override
    public EntryType getEntryType() {
        return type;
    }



    @Override
    public boolean equals( Object o ) {
        // Two entries are equal only if they have the same id and the same entry type, so a name
        // difference alone never breaks equality here.
        if( !(o instanceof AccessEntryImpl))
            return false;

        AccessEntryImpl ref = (AccessEntryImpl) o;
        if( getId() != ref.getId())
            return false;
        if( getEntryType() != ref.getEntryType())
            return false;

        return true;
    }

}
