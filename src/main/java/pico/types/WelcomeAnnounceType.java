package pico.types;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Class describing the possible welcome announce types
 */
public class WelcomeAnnounceType extends IdObject
{
	/**
	 * No announce is set
	 */
	public static final int NONE = 0;
	
	/**
	 * Announce welcome
	 */
	public static final int WELCOME = 1;
	
	/**
	 * Announce welcome back
	 */
	public static final int WELCOME_BACK = 2;

	private enum I18NStrings implements TranslationEnum
	{
		STR_NONE("None"),
		/**
		 * The quote characters are part of the displayed text.
		 */
		STR_WELCOME("\"Welcome\""),
		STR_WELCOME_BACK("\"Welcome back\"");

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
	 * Parallel to texts in the same order; each id equals its position.
	 */
	private static final int[] ids =
	{
		NONE,
		WELCOME,
		WELCOME_BACK
	};

	private static final String[] texts =
	{
		I18NStrings.STR_NONE.toString(),
		I18NStrings.STR_WELCOME.toString(),
		I18NStrings.STR_WELCOME_BACK.toString()
	};

	@Override
	public IdObject[] getObjects()
	{
		return getObjects(ids, texts);
	}

	@Override
	public String getText(int id)
	{
		return lookupText(id, ids, texts);
	}
}
