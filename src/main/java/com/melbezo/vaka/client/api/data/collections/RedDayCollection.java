/*
 * Contract for an iterable set of RedDay entries that can be added, removed, counted, compared and
 * tested for being full.
 */
package com.melbezo.vaka.client.api.data.collections;

import com.melbezo.vaka.client.api.data.RedDay;

import java.util.Iterator;

public interface RedDayCollection extends Iterable<RedDay> {

    void add( RedDay red );

    @Override
    boolean equals( Object obj );

    boolean remove( RedDay rday );

    int size();

    boolean isFull();

    @Override
    Iterator<RedDay> iterator();

}
