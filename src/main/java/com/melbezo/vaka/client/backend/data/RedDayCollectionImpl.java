/*
 * Holds up to 16 RedDay entries in insertion order and iterates over them. add refuses a
 * seventeenth day with IllegalStateException. equals compares the contents as multisets, ignoring
 * order, and hashCode sums the element hashes so that equal collections hash alike.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.RedDay;
import com.melbezo.vaka.client.api.data.collections.RedDayCollection;
import com.melbezo.vaka.client.backend.validators.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * Collection of VakaCalendarRedDay.
 * 
 */
public class RedDayCollectionImpl implements RedDayCollection, Iterable<RedDay>
{

	ArrayList<RedDay> redDays = new ArrayList<RedDay>();
    private static final long serialVersionUID = -4473842317028382839L;

	
	/**
	 * Duplicates and null are accepted; only the count is limited.
	 */
	public void add(RedDay oddDay)
	{
		if (!isFull())
		{
			redDays.add(oddDay);			
		}
		else
		{
			throw new IllegalStateException("VakaCalendarRedDayCollection already have 16 red days.");
		}
	}


	public void validate() throws ValidationException
	{
		// nothing to check
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (!(o instanceof RedDayCollectionImpl))
		{
			return false;
		}
		RedDayCollectionImpl ref = (RedDayCollectionImpl) o;
		// Sizes must match and every day of ref must be present as many times. Order is ignored.
		if (this.redDays.size() != ref.redDays.size())
		{
			return false;
		}
		// Each match is removed from a copy, so a day listed twice in ref must also appear twice
		// here. For example, [A, A] against [A, B] fails at the second A.
		ArrayList<RedDay> rest = new ArrayList<RedDay>(this.redDays);
		for (RedDay day : ref.redDays)
		{
			if (!rest.remove(day))
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 7;
		// A plain sum does not depend on order, which matches equals ignoring order.
		int sum = 0;
		if (this.redDays != null)
		{
			for (RedDay day : this.redDays)
			{
				sum += (day != null ? day.hashCode() : 0);
			}
		}
		hash = 29 * hash + sum;
		return hash;
	}

		
	public boolean remove(RedDay redDay)
	{
		return redDays.remove(redDay);
	}

	public int size()
	{
		return redDays.size();
	}
	
	
	
	public boolean isFull()
	{
		return redDays.size() >= 16;
	}

	public Iterator<RedDay> iterator() {
		return redDays.iterator();
	}
	
	

}
