/*
 * Builds a calendar view from a database calendar record. The record's red days, holidays and odd
 * days are converted into API collections, and java.util.Date values become CalendarDate objects.
 * Record slots marked free are skipped. Equality and hashing use the name and the three
 * collections.
 */
package com.melbezo.vaka.client.backend.data;

import com.melbezo.vaka.client.api.data.Calendar;
import com.melbezo.vaka.client.api.data.CalendarDate;
import com.melbezo.vaka.client.api.data.CalendarDatePeriod;
import com.melbezo.vaka.client.api.data.Holiday;
import com.melbezo.vaka.client.api.data.OddDay;
import com.melbezo.vaka.client.api.data.RedDay;
import com.melbezo.vaka.client.api.data.TimePeriod;
import com.melbezo.vaka.client.api.data.collections.HolidayCollection;
import com.melbezo.vaka.client.api.data.collections.OddDayCollection;
import com.melbezo.vaka.client.api.data.collections.RedDayCollection;
import com.melbezo.vaka.client.api.data.collections.TimePeriodCollection;
import com.melbezo.vaka.client.backend.services.AccessControllerServiceImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pico.db.CalendarHoliday;
import pico.db.CalendarOddDay;
import pico.db.CalendarRedDay;
import pico.db.DbCalendar;
import pico.db.TimeZonePeriod;

/**
 * Concrete class representing a {@code Calendar}.
 *
 */
public class CalendarImpl extends ACObject implements Calendar {



    /**
     * These fields are package-private and are filled only by the record-based constructor.
     */
    OddDayCollectionImpl oddDays;
    HolidayCollectionImpl holidays;
    RedDayCollectionImpl redDays;
    int organisationunit;



    public CalendarImpl( AccessControllerServiceImpl acs ) {
        // Wraps a new database calendar created for the session's system context, so the result
        // carries whatever defaults that record starts with.
        this( new DbCalendar( acs.getSession().getSystemContext()), acs );
    }



    public CalendarImpl( DbCalendar dbCalendar, AccessControllerServiceImpl acs ) {
        super( dbCalendar.getRecordNumber(), 32, acs.getSession());
        oddDays = new OddDayCollectionImpl();
        holidays = new HolidayCollectionImpl();
        redDays = new RedDayCollectionImpl();

        // If the record has no name, the ACObject default name is kept.
        if( dbCalendar.getName() != null )
            super.setName( dbCalendar.getName());

        this.organisationunit = dbCalendar.getOrganisationUnit();

        //RedDay
        for( CalendarRedDay redDay : dbCalendar.getRedDay()) {
            // Free slots are unused storage and produce no red day.
            if( !redDay.isFree()) {
                Date rd = redDay.getDate().asDate();
                // java.util.Date counts years from 1900 and months from 0. A date with year 124,
                // month 0 and day 5 therefore becomes CalendarDate(2024, 1, 5).
                redDays.add( new RedDay( redDay.getName(), new CalendarDate( rd.getYear() + 1900, rd.getMonth() + 1, rd.getDate())));
            }
        }

        //Holiday
        for( CalendarHoliday holiday : dbCalendar.getHoliday()) {
            if( !holiday.isFree()) {
                Date startDate = holiday.getDatePeriod().getStartDate().asDate();
                Date stopDate = holiday.getDatePeriod().getStopDate().asDate();
                CalendarDatePeriod datePeriod = new CalendarDatePeriod(
                        new CalendarDate( startDate.getYear() + 1900, startDate.getMonth() + 1, startDate.getDate()),
                        new CalendarDate( stopDate.getYear() + 1900, stopDate.getMonth() + 1, stopDate.getDate()));
                holidays.add( new Holiday( holiday.getName(), datePeriod ));
            }
        }

        //OddDay
        for( CalendarOddDay oddDay : dbCalendar.getOddDay()) {
            if( !oddDay.isFree()) {
                List<TimePeriodCollection> tpc = new ArrayList<>();
                // Each odd day gets exactly two time-period collections, built from indexes 0 and
                // 1 of the record's period arrays in that order.
                for( int i = 0; i < 2; i++ ) {
                    TimePeriodCollection tc = new TimePeriodCollectionImpl();
                    for( TimeZonePeriod tzp : oddDay.getTimePeriods()[ i ]) {
                        // Disabled periods are dropped, and start and stop minutes are cast to
                        // int, so a collection can end up empty.
                        if( tzp.isEnabled())
                            tc.add( new TimePeriod(( int) tzp.getStartTimeMin(), ( int) tzp.getStopTimeMin()));
                    }
                    tpc.add( tc );
                }
                Date od = oddDay.getDate().asDate();
                oddDays.add( new OddDayImpl( oddDay.getName(),
                        new CalendarDate( od.getYear() + 1900, od.getMonth() + 1, od.getDate()), tpc ));
            }
        }
    }



    public int getOrganisationunit() {
        return organisationunit;
    }



    @Override
    public HolidayCollection getHolidays() {
        return holidays;
    }



    @Override
    public OddDayCollection getOddDays() {
        return oddDays;
    }



    @Override
    public RedDayCollection getRedDays() {
        return redDays;
    }



    @Override
    public OddDay createOddDay() {
        // The new odd day is not added to this calendar's odd-day collection; the caller has to
        // add it.
        return new OddDayImpl();
    }



    @Override
    public boolean equals( Object obj ) {
        // Equality compares the name and the three collections but ignores the id and the
        // organisation unit. Two calendars that differ only in those are therefore equal.
        if( this == obj )
            return true;
        if( obj == null )
            return false;

        if( !(obj instanceof CalendarImpl))
            return false;
        CalendarImpl other = (CalendarImpl) obj;

        if( !getName().equals( other.getName()))
            return false;

        if( !oddDays.equals( other.getOddDays()))
            return false;

        if( !redDays.equals( other.getRedDays()))
            return false;

        if( !holidays.equals( other.getHolidays()))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is built from the same four values that equals compares, which keeps hashing
        // consistent with equality.
        return Objects.hash(getName(), oddDays, redDays, holidays);
    }
}
