/*
 * Gives the three numeric user roles display names and exposes them through the inherited
 * getObjects and lookupText helpers, which receive the ids and texts arrays defined here.
 */
package pico.types;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class UserRole extends IdObject
{
	public static final int USER = 0;
	public static final int INSTALLER = 1;
	public static final int SYSTEMADMIN = 2;

	/**
	 * Each constant keeps its untranslated text for getNative, while toString asks Localizer for a
	 * translation keyed by the constant's name.
	 */
	private enum I18NStrings implements TranslationEnum
	{
		STR_USER("Restricted User"),
		STR_INSTALLER("Installer"),
		STR_SYSTEMADMIN("System Administrator");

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

	private static final int[] ids =
	{
		USER,
		INSTALLER,
		SYSTEMADMIN
	};

	/**
	 * These names are translated once, when the class loads, and are paired by position with ids.
	 */
	private static final String[] texts =
	{
		I18NStrings.STR_USER.toString(),
		I18NStrings.STR_INSTALLER.toString(),
		I18NStrings.STR_SYSTEMADMIN.toString()
	};

	public UserRole()
	{
	}

	public UserRole(int role)
	{
		super(role);
	}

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
