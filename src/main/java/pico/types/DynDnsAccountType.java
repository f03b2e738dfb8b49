/*
 * Names the dynamic DNS account types, 0 (inactive) through 3, and supplies translated labels to
 * the inherited IdObject listing and text lookup.
 */
package pico.types;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class DynDnsAccountType extends IdObject {
    public static final int INACTIVE = 0;
    public static final int MELBEZO = 1;
    public static final int DYNDNS = 2;
    public static final int NOIP = 3;

    /**
     * texts[i] labels ids[i]; because the ids run 0..3, the position equals the value.
     */
    private static final int[] ids ={
            INACTIVE, MELBEZO, DYNDNS, NOIP
    };

    private enum I18NStrings implements TranslationEnum {
        STR_INACTIVE("Inactive"),
        STR_MELBEZO("Vendor DNS"),
        STR_DYNDNS("DynDNS"),
        STR_NOIP("NO-IP"),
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

    /**
     * Translated once, at class initialization, so later locale changes do not reach this array.
     */
    private static final String[] texts = {
            I18NStrings.STR_INACTIVE.toString(),
            I18NStrings.STR_MELBEZO.toString(),
            I18NStrings.STR_DYNDNS.toString(),
            I18NStrings.STR_NOIP.toString()
    };

    public DynDnsAccountType() {
    }

    public DynDnsAccountType(int accounttype) {
        super(accounttype);
    }

    @Override
    public IdObject[] getObjects() {
        return getObjects(ids, texts);
    }

    @Override
    public String getText(int id) {
        return lookupText(id, this.ids, this.texts);
    }
}
