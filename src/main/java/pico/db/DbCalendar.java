/*
 * Keeps a named calendar of 9 odd days, 16 red days and 5 holidays plus an organisation unit id,
 * and turns it to and from a byte buffer. init or readObject must run first, since both fill every
 * slot of the three arrays and every other method walks them without null checks. store, restore,
 * isModified and clone pass through to each contained day. getSpecialDay searches the odd days,
 * then the red days, then the holidays, and returns the first day that matches a date. The byte
 * layout depends on isFactor100 and getClevel, so readObject and writeObject must keep the same
 * field order and the same branches.
 */
package pico.db;

import java.io.IOException;
import java.nio.ByteBuffer;

import pico.comm.SystemContext;
import pico.comm.io.TypeReader;
import pico.comm.io.TypeWriter;
import pico.data.annotation.Published;
import pico.io.DateTypeConverter;
import pico.types.DateTime;

/**
 * Kalendar.
 */
public class DbCalendar extends DBRecord
{

	/**
	 * The lengths 5, 16 and 9 are set by init and readObject and checked by the array setters; the
	 * index setters further down replace one slot without checking the index.
	 */
	private CalendarHoliday[]	holiday;
	private CalendarRedDay[]	redDay;
	private CalendarOddDay[]	oddDay;
	private String				name;
	private RecordId			organisationUnit;

	public DbCalendar(SystemContext c)
	{
		super(c, (short) 6, -1);
	}

	public DbCalendar(SystemContext c, ByteBuffer b) throws IOException
	{
		super(c, (short) 6, -1, b);
	}

	/**
	 * Getter for the Calendar name.
	 */
	@Override
	@Published
	public String getName()
	{
		return this.name;
	}

	/**
	 * @return 5 Feiertage
	 */
	@Published
	public CalendarHoliday[] getHoliday()
	{
		return this.holiday;
	}

	/**
	 * @return 9 Sonderfreie Tage
	 */
	@Published
	public CalendarOddDay[] getOddDay()
	{
		return this.oddDay;
	}

	/**
	 * @return Organisationseinheit
	 */
	@Published(context = 3)
	public int getOrganisationUnit()
	{
		return this.organisationUnit.getId();
	}

	/**
	 * @return 16 Rote Tage
	 */
	@Published
	public CalendarRedDay[] getRedDay()
	{
		return this.redDay;
	}

	@Override
	@Published
	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * @param value
	 *            5 Feiertage
	 */
	@Published
	public void setHoliday(CalendarHoliday[] value)
	{
		// A wrong length throws before the field is touched, so the old array stays in place.
		if (value.length != 5)
			throw new IllegalArgumentException();

		this.holiday = value;
	}

	/**
	 * @param value
	 *            9 Sonderfreie Tage
	 */
	@Published
	public void setOddDay(CalendarOddDay[] value)
	{
		if (value.length != 9)
			throw new IllegalArgumentException();

		this.oddDay = value;
	}

	/**
	 * @param value
	 *            Organisationseinheit
	 */
	@Published(context = 3)
	public void setOrganisationUnit(int value)
	{
		this.organisationUnit.setId(value);
	}

	/**
	 * @param value
	 *            16 Rote Tage
	 */
	@Published
	public void setRedDay(CalendarRedDay[] value)
	{
		if (value.length != 16)
			throw new IllegalArgumentException();

		this.redDay = value;
	}

	@Override
	public void init()
	{
		this.name = "";

		// Every slot gets an initialised instance, so the loops in store, restore, isModified,
		// writeObject and getSpecialDay never meet a null slot.
		this.oddDay = new CalendarOddDay[9];

		for (int i = 0; i < this.oddDay.length; i++)
		{
			this.oddDay[i] = new CalendarOddDay(getSystemContext());
			this.oddDay[i].init();
			this.oddDay[i].store();
		}

		this.redDay = new CalendarRedDay[16];

		for (int i = 0; i < this.redDay.length; i++)
		{
			this.redDay[i] = new CalendarRedDay(getSystemContext());
			this.redDay[i].init();
			this.redDay[i].store();
		}

		this.holiday = new CalendarHoliday[5];

		for (int i = 0; i < this.holiday.length; i++)
		{
			this.holiday[i] = new CalendarHoliday(getSystemContext());
			this.holiday[i].init();
			this.holiday[i].store();
		}

		// The id starts without a value here; readObject reads one from the buffer only when
		// isFactor100 is true.
		this.organisationUnit = new RecordId(getRecordIdDataType());
	}

	@Override
	public void store()
	{
		super.store();

		for (CalendarOddDay d : this.oddDay)
			d.store();

		for (CalendarRedDay d : this.redDay)
			d.store();

		for (CalendarHoliday d : this.holiday)
			d.store();

		this.organisationUnit.store();
	}

	@Override
	public void restore()
	{
		super.restore();

		for (CalendarOddDay d : this.oddDay)
			d.restore();

		for (CalendarRedDay d : this.redDay)
			d.restore();

		for (CalendarHoliday d : this.holiday)
			d.restore();
	}

	@Override
	public Object clone()
	{
		DbCalendar c = (DbCalendar) super.clone();

		c.holiday = (CalendarHoliday[]) cloneArray(this.holiday);
		c.oddDay = (CalendarOddDay[]) cloneArray(this.oddDay);
		c.redDay = (CalendarRedDay[]) cloneArray(this.redDay);
		c.organisationUnit = (RecordId) this.organisationUnit.cloneInstance();

		return c;
	}

	@Override
	public boolean isModified()
	{
		boolean result = super.isModified();

		if (!result)
		{
			// The assignment inside the condition keeps the result, and the method returns at the
			// first modified day, so later days are not checked.
			for (CalendarOddDay d : this.oddDay)
				if (result = d.isModified())
					return true;

			for (CalendarRedDay d : this.redDay)
				if (result = d.isModified())
					return true;

			for (CalendarHoliday d : this.holiday)
				if (result = d.isModified())
					return true;
		}

		return result;
	}

	public void setHoliday(int i, CalendarHoliday value)
	{
		this.holiday[i] = value;
	}

	public void setRedDay(int i, CalendarRedDay value)
	{
		this.redDay[i] = value;
	}

	public void setOddDay(int i, CalendarOddDay value)
	{
		this.oddDay[i] = value;
	}

	@Override
	public DBInfoRecord convertToInfoRecord()
	{
		CalendarInfo infoRecord = new CalendarInfo(getSystemContext(), getRecordNumber());

		infoRecord.setName(getName());
		infoRecord.store();

		return infoRecord;
	}

	/**
	 * Without the yearly repeating check, only days whose stored date equals the given date match.
	 */
	public CalendarDay getSpecialDay(DateTime date)
	{
		return getSpecialDay(date, false);
	}

	/**
	 * Determines if a given date falls onto a special day (odd, red, holiday).
	 * 
	 * @param date
	 *            The datetime to search a special day for.
	 * @param includeRepeating
	 *            true to include yearly repeating calendar days
	 * @return The special day or {@code null} if the given date is not a special day.
	 */
	public CalendarDay getSpecialDay(DateTime date, boolean includeRepeating)
	{
		// A date that converts to zero or less is treated as invalid, so null is returned before
		// any search.
		if (DateTypeConverter.dateTimeToDateType(date) <= 0) // invalid date?
			return null;

		// The first match wins in the order odd, red, holiday. With includeRepeating, a yearly odd
		// day stored as 24.12.2020 also matches 24.12.2025, because only day and month are
		// compared.
		for (CalendarOddDay d : this.oddDay)
		{
			DateTime dayDate = d.getDate();

			if (dayDate.dateOf().equals(date.dateOf()))
				return d;

			if (includeRepeating && d.isIsYearlyRepeating())
				if (dayDate.getDay() == date.getDay() && dayDate.getMonth() == date.getMonth())
					return d;
		}

		for (CalendarRedDay d : this.redDay)
		{
			DateTime dayDate = d.getDate();

			if (dayDate.dateOf().equals(date.dateOf()))
				return d;

			if (includeRepeating && d.isIsYearlyRepeating())
				if (dayDate.getDay() == date.getDay() && dayDate.getMonth() == date.getMonth())
					return d;
		}

		// Holidays that report isFree are skipped; the others match when the date lies inside
		// their period.
		for (CalendarHoliday d : this.holiday)
			if (!d.isFree())
			{
				DatePeriod p = d.getDatePeriod();

				if (p != null && DatePeriod.getDateRelation(p, date) == DatePeriod.DateRelation.inside)
					return d;

				if (includeRepeating && d.isIsYearlyRepeating())
					if (DatePeriod.getYearlyDateRelation(p, date) == DatePeriod.DateRelation.inside)
						return d;
			}

		return null;
	}

	public String dump()
	{
		StringBuilder sb = new StringBuilder();

		for (CalendarOddDay d : this.oddDay)
			sb.append(d).append("\n");

		for (CalendarRedDay d : this.redDay)
			sb.append(d).append("\n");

		for (CalendarHoliday d : this.holiday)
			sb.append(d).append("\n");

		return sb.toString();
	}

	@Override
	public void readObject(ByteBuffer b) throws IOException
	{
		super.readObject(b);

		// The organisation unit is only in the stream when isFactor100 is true, and otherwise gets
		// a fresh id so that getOrganisationUnit still has an object to read.
		if (isFactor100())
			this.organisationUnit = new RecordId(getRecordIdDataType(), b);
		else
			this.organisationUnit = new RecordId(getRecordIdDataType());

		// The name takes a fixed 33-byte field, the same width that writeObject uses.
		this.name = TypeReader.readStr(b, 33, true);

		this.oddDay = new CalendarOddDay[9];

		for (int i = 0; i < this.oddDay.length; i++)
			this.oddDay[i] = new CalendarOddDay(getSystemContext(), b);

		if (getClevel() <= 30) // older controller levels store one additional odd day
			new CalendarOddDay(getSystemContext(), b); // .. so, skip one

		this.redDay = new CalendarRedDay[16];

		for (int i = 0; i < this.redDay.length; i++)
			this.redDay[i] = new CalendarRedDay(getSystemContext(), b);

		this.holiday = new CalendarHoliday[5];

		// Levels above 30 carry all 5 holidays. Lower levels carry only 2, so slots 2 to 4 get
		// fresh instances and no slot is left null.
		if (getClevel() > 30)
		{
			for (int i = 0; i < this.holiday.length; i++)
				this.holiday[i] = new CalendarHoliday(getSystemContext(), b);
		}
		else
		{
			for (int i = 0; i < 2; i++)
				this.holiday[i] = new CalendarHoliday(getSystemContext(), b);

			for (int i = 2; i < this.holiday.length; i++)
				this.holiday[i] = new CalendarHoliday(getSystemContext());
		}
	}

	@Override
	public void writeObject(ByteBuffer b)
	{
		super.writeObject(b);

		// The order of writes here mirrors readObject step for step, so a change to one must be
		// made in the other.
		if (isFactor100())
			this.organisationUnit.writeObject(b);

		TypeWriter.writeStr(this.name, b, 33);

		for (CalendarOddDay d : this.oddDay)
			d.writeObject(b);

		// A default odd day takes the place of the tenth entry that level 30 and below expect,
		// keeping the following red days at the offset readObject uses.
		if (getClevel() <= 30) // older controller levels store one additional odd day
		{
			// .. so, also write another empty instance
			CalendarOddDay dummyOddDay = new CalendarOddDay(getSystemContext());

			dummyOddDay.writeObject(b);
		}

		for (CalendarRedDay d : this.redDay)
			d.writeObject(b);

		if (getClevel() > 30)
		{
			for (CalendarHoliday d : this.holiday)
				d.writeObject(b);
		}
		else
		{
			// At level 30 and below only the first two holidays are written, and holidays 2 to 4
			// are not kept in the buffer.
			for (int i = 0; i < 2; i++)
				this.holiday[i].writeObject(b);
		}
	}
}
