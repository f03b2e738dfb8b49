/*
 * An ArrayList of TimeGroupImpl entries that also has a name and id. It does not store these
 * itself; every NameAndId call reads or writes them through the ACObject in field ao.
 */
package com.melbezo.vaka.client.api.data.collections;

import com.melbezo.vaka.client.api.data.NameAndId;
import com.melbezo.vaka.client.backend.data.ACObject;
import com.melbezo.vaka.client.backend.data.TimeGroupImpl;

import java.util.ArrayList;

public class TimeGroupCollection extends ArrayList<TimeGroupImpl> implements NameAndId {

    /**
     * Package-private and not set by the constructor. The id and name accessors below delegate to
     * it, so it must be assigned before any of them is called.
     */
    ACObject ao;

    public TimeGroupCollection() {
        super();
    }

    @Override
    public int getId() {
        return ao.getId();
    }

    @Override
    public String getName() {
        return ao.getName();
    }

    @Override
    public void setName( String name ) {
        ao.setName( name );
    }

    private static final long serialVersionUID = -6801113406662361013L;

}
