package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Class describing the terminal auxiliary relay functions.
 */
public class TerminalAuxRelayFunc
{
	/**
	 * Relay is not used
	 */
	public static final int NO_FUNCTION = 0;

	/**
	 * Relay is used for lock release
	 */
	public static final int LOCK = 1;

	/**
	 * Relay is used for activating camera / recording
	 */
	public static final int CAMERA = 2;

	/**
	 * Relay is used as door opener
	 */
	public static final int DOOR_OPENER = 3;

	/**
	 * Relay is used as alert
	 */
	public static final int ALERT = 4;

	/**
	 * Relay is used as warning
	 */
	public static final int WARNING = 5;

	/**
	 * Relay is used for gate control
	 */
	public static final int GATE_CONTROL = 6;

	/**
	 * Relay is used for lock release with reversed function
	 */
	public static final int LOCK_REVERSE = 7;

	private enum I18NStrings implements TranslationEnum
	{
		STR_NO_FUNCTION("Not Used"),
		STR_LOCK("Lock"),
		STR_CAMERA("Camera"),
		STR_DOOR_OPENER("Door Opener"),
		STR_ALERT("Alert"),
		STR_WARNING("Warning"),
		STR_GATE_CONTROL("Gate Control"),
		STR_LOCK_REVERSE("Lock reverse function");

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
	 * Indexed directly by the function value, so entry n must be the text for constant n, and a
	 * new constant needs its text at the same position. The texts are translated once, when the
	 * class is initialised.
	 */
	private static final String[] texts =
	{
		I18NStrings.STR_NO_FUNCTION.toString(),
		I18NStrings.STR_LOCK.toString(),
		I18NStrings.STR_CAMERA.toString(),
		I18NStrings.STR_DOOR_OPENER.toString(),
		I18NStrings.STR_ALERT.toString(),
		I18NStrings.STR_WARNING.toString(),
		I18NStrings.STR_GATE_CONTROL.toString(),
		I18NStrings.STR_LOCK_REVERSE.toString()
	};

	/**
	 * Gets possible values.
	 * @param inclgate True if gate related functions should be included, false otherwise
	 * @return The list of possible values.
	 */
	public static List<IdObject> getObjects(boolean inclgate)
	{
		// This is display order, not numeric order: LOCK_REVERSE is listed right after LOCK.
		ArrayList<Integer> tmp = new ArrayList<>(Arrays.asList(
				NO_FUNCTION,
				LOCK,
				LOCK_REVERSE,
				CAMERA,
				DOOR_OPENER,
				ALERT,
				WARNING
		));

		// GATE_CONTROL is only offered when requested
		if (inclgate)
			tmp.add(GATE_CONTROL);

		// texts[i] relies on the constants running from 0 to 7 with no gaps.
		return tmp.stream().map(i -> new IdObject(i, texts[i])).collect(Collectors.toList());
	}
}
