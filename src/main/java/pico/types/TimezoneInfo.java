package pico.types;

import java.util.TimeZone;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Class describing possible timezones.
 */
public class TimezoneInfo extends IdObject
{
	/**
	 * No timezone used
	 */
	public static final int ID_LOCAL_UTC0_G0 = 0;

	/**
	 * Europe with UTC+0
	 */
	public static final int ID_EUROPE_UTC0_G1 = 1;

	/**
	 * Europe with UTC+1, group 0
	 */
	public static final int ID_EUROPE_UTC1_G0 = 2;

	/**
	 * Europe with UTC+1, group 1
	 */
	public static final int ID_EUROPE_UTC1_G1 = 3;

	/**
	 * Europe with UTC+1, group 2
	 */
	public static final int ID_EUROPE_UTC1_G2 = 4;

	/**
	 * Europe with UTC+1, group 3
	 */
	public static final int ID_EUROPE_UTC1_G3 = 5;

	/**
	 * Europe with UTC+2, group 0
	 */
	public static final int ID_EUROPE_UTC2_G0 = 6;

	/**
	 * Europe with UTC+2, group 1
	 */
	public static final int ID_EUROPE_UTC2_G1 = 7;

	/**
	 * Equals 3,600,000. Every offset in this class is in milliseconds.
	 */
	private static final int ONEHOUR_IN_MILLISECONDS = 1000 * 60 * 60;

	private enum I18NStrings implements TranslationEnum
	{
		STR_NAME_LOCAL_UTC0_G0("No time zone"),
		STR_NAME_EUROPE_UTC0_G1("(UTC+0) Dublin, Lissabon, London"),
		STR_NAME_EUROPE_UTC1_G0("(UTC+1) Amsterdam, Berlin, Bern, Oslo, Stockholm, Wien"),
		STR_NAME_EUROPE_UTC1_G1("(UTC+1) Belgrade, Bratislava, Budapest, Ljubljana, Prag"),
		STR_NAME_EUROPE_UTC1_G2("(UTC+1) Brussels, Copenhagen, Madrid, Paris, Rome"),
		STR_NAME_EUROPE_UTC1_G3("(UTC+1) Sarajevo, Skopje, Warsaw, Zagreb"),
		STR_NAME_EUROPE_UTC2_G0("(UTC+2) Athens, Bukarest, Istanbul"),		
		STR_NAME_EUROPE_UTC2_G1("(UTC+2) Helsinki, Kiev, Riga, Sofia, Tallinn, Vilnius");

		private final String value;

		I18NStrings(String value)
		{
			this.value = value;
		}

		/**
		 * @return the localized string
		 */
		@Override
		public String toString()
		{
			return Localizer.translate(name(), this);
		}

		/**
		 * @return the native String.
		 **/
		@Override
		public String getNative()
		{
			return value;
		}
	}

	/**
	 * Parallel to texts, and each id equals its index. getSystemTimezoneId relies on this when it
	 * returns an index from its first loop.
	 */
	private static final int[] ids =
	{
		ID_LOCAL_UTC0_G0,
		ID_EUROPE_UTC0_G1,
		ID_EUROPE_UTC1_G0,
		ID_EUROPE_UTC1_G1,
		ID_EUROPE_UTC1_G2,
		ID_EUROPE_UTC1_G3,
		ID_EUROPE_UTC2_G0,
		ID_EUROPE_UTC2_G1
	};

	private static final String[] texts =
	{
		I18NStrings.STR_NAME_LOCAL_UTC0_G0.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC0_G1.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC1_G0.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC1_G1.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC1_G2.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC1_G3.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC2_G0.toString(),
		I18NStrings.STR_NAME_EUROPE_UTC2_G1.toString()
	};

	/**
	 * Constructs a timezone info object with invalid ID and empty 
	 * name and abbreviation text.
	 */
	public TimezoneInfo()
	{}

	/**
	 * Constructs a timezone info object with known ID and empty 
	 * name and abbreviation text.
	 *
	 * @param id
	 * Timezone ID
	 */
	public TimezoneInfo(int id)
	{
		super(id);
	}

	/**
	 * Constructs a timezone info object with known ID and known
	 * name and abbreviation text.
	 *
	 * @param id
	 * Timezone ID
	 * 
	 * @param text
	 * Timezone name and abbreviation text
	 */
	public TimezoneInfo(int id, String text)
	{
		super(id, text);
	}

	/**
	 * Returns all supported timezones.
	 * @return all supported timezones
	 */
	@Override
	public IdObject[] getObjects()
	{
		return getObjects(ids, texts);
	}

	/**
	 * Returns the name and abbreviation for a requested timezone.
	 * @param id ID of the timezone
	 * @return name and abbreviation text
	 */
	@Override
	public String getText(int id)
	{
		return lookupText(id, ids, texts);
	}

	/**
	 * Returns the effective daylight saving time offset at the given
	 * time.
	 * Unless no timezone is used, the daylight saving rules of the
	 * Europe/Stockholm time zone decide whether daylight saving time applies.
	 *
	 * @param d The date and time to determine the DST offset at
	 * @param id ID of the timezone
	 * @return the daylight saving time offset in milliseconds
	 */
	public static int getDstOffset(DateTime d, int id)
	{
		if (id == ID_LOCAL_UTC0_G0)
			return 0;
		
		// Every id other than ID_LOCAL_UTC0_G0, including the UTC+0 and UTC+2 groups, follows the
		// same Stockholm switch dates. getDSTSavings is one hour there, 3600000 ms.
		TimeZone tz = TimeZone.getTimeZone("Europe/Stockholm");
		if (tz.inDaylightTime(d.asDate()))
		{
			return tz.getDSTSavings();
		}
		return 0;
	}

	/**
	 * Returns the effective timezone offset at the given
	 * time, i.e. the constant timezone offset of the timezone id
	 * plus the daylight saving time offset at that time.
	 *
	 * @param d the date and time to determine the timezone offset at
	 * @param id ID of the timezone
	 * @return the effective timezone offset in milliseconds
	 */
	public static int getEffectiveTimezoneOffset(DateTime d, int id)
	{
		// Example: ID_EUROPE_UTC2_G0 in summer gives 7200000 + 3600000 = 10800000 ms.
		// ID_LOCAL_UTC0_G0 always gives 0.
		return getTimezoneOffset(id) + getDstOffset(d, id);
	}

	/**
	 * Tries to determine the timezone of the current system based on
	 * the area name and the timezone offset.
	 * @return the matching timezone id, or -1 if none matches
	 */
	public static int getSystemTimezoneId()
	{
		TimeZone systemtz = TimeZone.getDefault();
		for (int i = 0; i < texts.length; i++)
		{
			// Matches the system zone ID as a case-insensitive substring of the translated display
			// text, so the result depends on the current language.
			if (texts[i].toUpperCase().contains(systemtz.getID().toUpperCase()))
			{
				return i;
			}
		}

		// The raw offset leaves out daylight saving, and the first id with an equal offset wins.
		// So UTC+1 always maps to ID_EUROPE_UTC1_G0, and UTC+0 maps to ID_LOCAL_UTC0_G0 rather
		// than ID_EUROPE_UTC0_G1.
		int rawoffset = systemtz.getRawOffset();
		for (int i = 0; i < ids.length; i++)
		{
			if (getTimezoneOffset(ids[i]) == rawoffset)
			{
				return ids[i];
			}
		}

		return -1;
	}

	/**
	 * Timezone offset from UTC in milliseconds. The daylight saving time offset
	 * is given by the {@link #getDstOffset} method.
	 * @param id ID of the timezone
	 * @return timezone offset in milliseconds
	 */
	public static int getTimezoneOffset(int id)
	{
		// ID_LOCAL_UTC0_G0, ID_EUROPE_UTC0_G1 and any unknown id fall to the default and give 0.
		switch (id)
		{
			case ID_EUROPE_UTC1_G0:
			case ID_EUROPE_UTC1_G1:
			case ID_EUROPE_UTC1_G2:
			case ID_EUROPE_UTC1_G3:
				return 1 * ONEHOUR_IN_MILLISECONDS;
			case ID_EUROPE_UTC2_G0:
			case ID_EUROPE_UTC2_G1:
				return 2 * ONEHOUR_IN_MILLISECONDS;
			default:
				return 0;
		}
	}
}
