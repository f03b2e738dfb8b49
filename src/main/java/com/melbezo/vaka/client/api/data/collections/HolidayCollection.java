/*
 * Contract for an iterable set of Holiday entries that can be added, removed, counted, compared
 * and tested for being full.
 */
package com.melbezo.vaka.client.api.data.collections;

import com.melbezo.vaka.client.api.data.Holiday;

import java.util.Iterator;

public interface HolidayCollection extends Iterable<Holiday> {

    void add( Holiday hday );

    @Override
    boolean equals( Object obj );

    boolean remove( Holiday holiday );

    int size();

    boolean isFull();

    @Override
    Iterator<Holiday> iterator();
}
