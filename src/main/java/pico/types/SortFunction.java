/*
 * Offers sort key choices as IdObjects with localized labels, adding apartment number only on
 * request. Ids 0 to 2 double as indexes into texts, so the constants and the array order must
 * match.
 */
package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class SortFunction {
    
    public static final int NAME = 0;
    public static final int FLOOR = 1;
    public static final int APARTMENT = 2;
    private final static String[] texts = new String[] { 
                                                    I18NStrings.STR_NAME.toString(),
                                                    I18NStrings.STR_FLOOR.toString(),
                                                    I18NStrings.STR_APARTMENT.toString(),
                                                    };

    public static enum I18NStrings implements TranslationEnum
    {
    STR_NAME("Name"),
    STR_FLOOR("Floor"),
    STR_APARTMENT("Apartment number"),
    /**
     * This message is not part of texts or of any choice list; because the enum is public, other
     * classes can reach it.
     */
    STR_PRIMARY_SECONDARY_SAME("Same key for primary and secondary sorting not allowed.");    

    private final String value;
    private I18NStrings(String value) { this.value = value; }

    @Override
    public String toString() { return Localizer.translate(name(), this); }
    @Override
      public String getNative() { return value; }
    }
    
    public static List<IdObject> getObjects(boolean inclapartment) {
        // Name and Floor are always offered, giving ids 0 and 1, plus 2 when inclapartment is
        // true.
        ArrayList<Integer> tmp = new ArrayList<>(Arrays.asList(0,1));
        if (inclapartment) tmp.add(APARTMENT);
        return tmp.stream().map((i) -> new IdObject(i, texts[i])).collect(Collectors.toList());
    }
    
}
