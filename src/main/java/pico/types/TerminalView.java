package pico.types;

import java.util.ArrayList;
import java.util.Arrays;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Class describing the terminal views.
 */
public class TerminalView extends IdObject
{
	/**
	 * Standard menu view
	 */
	public static final int TERMINAL_VIEW_STANDARD_MENU = 0;

	/**
	 * Special view for entry phone operation
	 */
	public static final int TERMINAL_VIEW_ENTRY_PHONE_LIST = 1;

	private enum I18NStrings implements TranslationEnum
	{
		STR_TERMINAL_VIEW_STANDARD_MENU("Standard Menu"),
		STR_TERMINAL_VIEW_ENTRY_PHONE_LIST("Name List (Entry Phone)");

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
	 * Parallel to texts. TERMINAL_VIEW_ENTRY_PHONE_LIST must stay at position 1 for
	 * getObjects(boolean) to work.
	 */
	private static final int[] ids =
	{
		TERMINAL_VIEW_STANDARD_MENU,
		TERMINAL_VIEW_ENTRY_PHONE_LIST
	};

	private static final String[] texts =
	{
		I18NStrings.STR_TERMINAL_VIEW_STANDARD_MENU.toString(),
		I18NStrings.STR_TERMINAL_VIEW_ENTRY_PHONE_LIST.toString()
	};

	/**
	 * The default constructor
	 */
	public TerminalView()
	{
	}

	/**
	 * Constructs a terminal view object.
	 * @param id The identifier
	 */
	public TerminalView(int id)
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
	 * Get the objects if the system has entry phone
	 * @param hasentryphone TRUE if the system has entry phone, false if not.
	 * @return The terminal views
	 */
	public IdObject[] getObjects(boolean hasentryphone)
	{
		if (hasentryphone)
			return getObjects();
		else {
			// Copied because the Arrays.asList view is fixed-size and does not support remove.
			ArrayList<IdObject> temp = new ArrayList<>(Arrays.asList(getObjects()));
			// remove(int) removes by position, not by id value. It drops index 1, the entry phone
			// list, as long as ids keeps this order.
			temp.remove(1);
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
