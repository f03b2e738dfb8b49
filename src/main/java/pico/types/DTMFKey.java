/*
 * Maps DTMF key ids to display texts for IdObject. ids and texts are parallel arrays that pair an
 * id with its text by position. getObjects and getText pass both arrays to IdObject helpers.
 */
package pico.types;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class DTMFKey extends IdObject {

	public static final int DTMF_KEY_0 = 0, DTMF_KEY_1 = 1, DTMF_KEY_2 = 2, DTMF_KEY_3 = 3,
			DTMF_KEY_4 = 4, DTMF_KEY_5 = 5, DTMF_KEY_6 = 6, DTMF_KEY_7 = 7, DTMF_KEY_8 = 8,
			DTMF_KEY_9 = 9, DTMF_KEY_STAR = 14, DTMF_KEY_SQUARE = 15;
	/**
	 * The ids jump from 9 to 14 for star and square, so an id cannot index texts directly; pairing
	 * is by position, and ids and texts must keep the same order.
	 */
	private static final int[] ids = { DTMF_KEY_0, DTMF_KEY_1, DTMF_KEY_2, DTMF_KEY_3, DTMF_KEY_4,
			DTMF_KEY_5, DTMF_KEY_6, DTMF_KEY_7, DTMF_KEY_8, DTMF_KEY_9, DTMF_KEY_STAR, DTMF_KEY_SQUARE };

	private static enum I18NStrings implements TranslationEnum {
		STR_DTMF_KEY_0(" [ 0 ] "), STR_DTMF_KEY_1(" [ 1 ] "), STR_DTMF_KEY_2(" [ 2 ] "), STR_DTMF_KEY_3(
				" [ 3 ] "), STR_DTMF_KEY_4(" [ 4 ] "), STR_DTMF_KEY_5(" [ 5 ] "), STR_DTMF_KEY_6(
				" [ 6 ] "), STR_DTMF_KEY_7(" [ 7 ] "), STR_DTMF_KEY_8(" [ 8 ] "), STR_DTMF_KEY_9(
				" [ 9 ] "), STR_DTMF_KEY_STAR(" [ * ] "), STR_DTMF_KEY_SQUARE(" [ # ] ");

		private final String value;

		private I18NStrings(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// Looks up the translation by the constant's name through Localizer, with getNative's
			// bracketed text as the native value.
			return Localizer.translate(name(), this);
		}

		@Override
		public String getNative() {
			return value;
		}
	};

	/**
	 * Filled once when the class is initialised, so these texts carry the translation in force at
	 * that moment, not the one active when getText later runs.
	 */
	private static final String[] texts = { I18NStrings.STR_DTMF_KEY_0.toString(),
			I18NStrings.STR_DTMF_KEY_1.toString(), I18NStrings.STR_DTMF_KEY_2.toString(),
			I18NStrings.STR_DTMF_KEY_3.toString(), I18NStrings.STR_DTMF_KEY_4.toString(),
			I18NStrings.STR_DTMF_KEY_5.toString(), I18NStrings.STR_DTMF_KEY_6.toString(),
			I18NStrings.STR_DTMF_KEY_7.toString(), I18NStrings.STR_DTMF_KEY_8.toString(),
			I18NStrings.STR_DTMF_KEY_9.toString(), I18NStrings.STR_DTMF_KEY_STAR.toString(),
			I18NStrings.STR_DTMF_KEY_SQUARE.toString() };

	public DTMFKey() {
		// nothing to do

	}

	public DTMFKey(int id) {
		super(id);

	}

	@Override
	public IdObject[] getObjects() {
		return getObjects(ids, texts);
	}

	@Override
	public String getText(int id) {
		return lookupText(id, ids, texts);
	}

}
