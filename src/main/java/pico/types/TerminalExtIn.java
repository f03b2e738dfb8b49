package pico.types;

import java.util.ArrayList;
import java.util.Arrays;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Class describing the possible terminal external inputs.
 */
public class TerminalExtIn extends IdObject
{
	/**
	 * Input is not used
	 */
	public static final int NO_FUNCTION = 0;

	/**
	 * Input is connected to an exit button
	 */
	public static final int EGRESS = 1;

	/**
	 * Input is connected to a lock supervision contact
	 */
	public static final int LOCK_CONTACT = 3;

	/**
	 * Input is connected to a door supervision contact
	 */
	public static final int DOOR_CONTACT = 4;

	/**
	 * Input is connected to inhibition contact
	 */
	public static final int INHIBIT_READER = 5;

	private enum I18NStrings implements TranslationEnum
	{
		STR_NO_FUNCTION("Not Used"),
		STR_EGRESS("Exit button"),
		STR_LOCK_CONTACT("Lock Contact"),
		STR_DOOR_CONTACT("Door Contact"),
		STR_INHIBIT_READER("Inhibit reading");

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
	 * ids and texts are parallel arrays of the same length and order. Value 2 is not used, so an
	 * id is not an index into texts.
	 */
	private static final int[] ids =
	{
		NO_FUNCTION,
		EGRESS,
		LOCK_CONTACT,
		DOOR_CONTACT,
		INHIBIT_READER
	};

	private static final String[] texts =
	{
		I18NStrings.STR_NO_FUNCTION.toString(),
		I18NStrings.STR_EGRESS.toString(),
		I18NStrings.STR_LOCK_CONTACT.toString(),
		I18NStrings.STR_DOOR_CONTACT.toString(),
		I18NStrings.STR_INHIBIT_READER.toString()
	};

	/**
	 * The default constructor.
	 */
	public TerminalExtIn()
	{
	}

	/**
	 * Constructs a terminal external input object.
	 * @param id The identifier
	 */
	public TerminalExtIn(int id)
	{
		super(id);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IdObject[] getObjects()
	{
		return getObjects(ids, texts);
	}
	
	/**
	 * Get the objects if the system has newer architecture
	 * @param hasnewarch TRUE if the system has newer architecture, false if not.
	 * @return The terminal external input objects
	 */
	public IdObject[] getObjects(boolean hasnewarch)
	{
		if (hasnewarch)
			return getObjects();
		else {
			// Copied into an ArrayList because the Arrays.asList list is fixed-size, and removeIf
			// on it would throw UnsupportedOperationException once an element matched.
			ArrayList<IdObject> temp = new ArrayList<>(Arrays.asList(getObjects()));
			// Drops INHIBIT_READER and any higher id, so older architecture is offered only ids 0,
			// 1, 3 and 4.
			temp.removeIf(x -> x.getId() >= INHIBIT_READER);
			return temp.toArray(new IdObject[0]);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getText(int id)
	{
		return lookupText(id, ids, texts);
	}
}
