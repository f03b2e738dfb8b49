/*
 * Contract for an iterable set of OddDay entries that can be added, removed, counted, compared and
 * tested for being full.
 */
package com.melbezo.vaka.client.api.data.collections;

import com.melbezo.vaka.client.api.data.OddDay;

import java.util.Iterator;

public interface OddDayCollection extends Iterable<OddDay> {

    void add( OddDay oday );

    @Override
    boolean equals( Object obj );

    boolean remove( OddDay oday );

    int size();

    boolean isFull();

    @Override
    Iterator<OddDay> iterator();

}
