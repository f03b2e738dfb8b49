/*
 * Contract for an iterable set of TimePeriod entries that can be added, removed, counted, compared
 * and tested for being full.
 */
package com.melbezo.vaka.client.api.data.collections;

import com.melbezo.vaka.client.api.data.TimePeriod;

import java.util.Iterator;

public interface TimePeriodCollection extends Iterable<TimePeriod> {

    void add( TimePeriod period );

    @Override
    boolean equals( Object obj );

    boolean remove( TimePeriod period );

    int size();

    boolean isFull();

    @Override
    Iterator<TimePeriod> iterator();

}
