/*
 * Offers short-number lengths of one to three digits, each stored as an id one less than its digit
 * count. getSize maps an id to its digit count, and getMaxValue turns a digit count into the
 * largest number of that length.
 */
package pico.types;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class EntryPhoneShortNumberSize extends IdObject {
    public static final int SHORT_NUMBER_DIGITS_1 = 0;
    public static final int SHORT_NUMBER_DIGITS_2 = 1;
    public static final int SHORT_NUMBER_DIGITS_3 = 2;

    private static final int[] ids ={
            SHORT_NUMBER_DIGITS_1, SHORT_NUMBER_DIGITS_2, SHORT_NUMBER_DIGITS_3
    };

    private enum I18NStrings implements TranslationEnum {
        STR_SHORT_NUMBER_DIGITS_1("1 digit"),
        STR_SHORT_NUMBER_DIGITS_2("2 digits"),
        STR_SHORT_NUMBER_DIGITS_3("3 digits")
        ;

        private final String value;

        I18NStrings(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Localizer.translate(this.name(), this);
        }

        @Override
        public String getNative() {
            return value;
        }
    }

    private static final String[] texts = {
            I18NStrings.STR_SHORT_NUMBER_DIGITS_1.toString(),
            I18NStrings.STR_SHORT_NUMBER_DIGITS_2.toString(),
            I18NStrings.STR_SHORT_NUMBER_DIGITS_3.toString()
    };

    public EntryPhoneShortNumberSize() {
    }

    public EntryPhoneShortNumberSize(int id) {
        super(id);
    }

    /**
     * Takes a digit count, not an id, and returns 10^size − 1: 2 gives 99, 3 gives 999 and 0 gives
     * 0. Math.pow returns a double, and the int cast saturates at Integer.MAX_VALUE from size 10
     * upward.
     */
    public static int getMaxValue(int size) {
        return (int)(Math.pow(10, size)-1);
    }

    @Override
    public IdObject[] getObjects() {
        return getObjects(ids, texts);
    }

    /**
     * An unknown id returns 0, so getMaxValue(getSize(id)) then yields 0 instead of throwing.
     */
    public static int getSize(int sizeid) {
        switch (sizeid)
        {
            case SHORT_NUMBER_DIGITS_1:
                return 1;
            case SHORT_NUMBER_DIGITS_2:
                return 2;
            case SHORT_NUMBER_DIGITS_3:
                return 3;
        }
        return 0;
    }

    /**
     * Converts this object's own id with the static mapping above.
     */
    public int getSize() {
        return getSize(getId());
    }

    @Override
    public String getText(int id) {
        return lookupText(id, this.ids, this.texts);
    }

}
