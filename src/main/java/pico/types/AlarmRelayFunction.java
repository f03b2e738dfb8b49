/*
 * Maps the three alarm relay function codes to localized display texts and returns them as
 * IdObject entries. Each code also serves as an index into the texts array, so the codes must stay
 * 0, 1 and 2 in array order.
 */
package pico.types;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Specification of alarm relay functions.
 */
public class AlarmRelayFunction
{
    /**
     * No function.
     */
    public static final int NO_FUNCTION = 0;
    /**
     * Alarm relay function.
     */
    public static final int ALARM_RELAY = 1;
    /**
     * Alarm bypass relay function.
     */
    public static final int ALARM_BYPASS_RELAY = 2;

    /**
     * Filled once when the class loads, so each text keeps the translation Localizer returned at
     * that moment. The order must match the code values, e.g. ALARM_BYPASS_RELAY = 2 reads
     * texts[2].
     */
    private static final String[] texts = new String[]
                                                 {
                                                     I18NStrings.STR_ALARM_RELAY_FUNCTION_NO_FUNCTION.toString(),
                                                     I18NStrings.STR_ALARM_RELAY_FUNCTION_ALARM_RELAY.toString(),
                                                     I18NStrings.ALARM_RELAY_FUNCTION_ALARM_BYPASS_RELAY.toString()
                                                 };

    private enum I18NStrings implements TranslationEnum {
        STR_ALARM_RELAY_FUNCTION_NO_FUNCTION("Not Used"),
        STR_ALARM_RELAY_FUNCTION_ALARM_RELAY("Alarm Control"),
        ALARM_RELAY_FUNCTION_ALARM_BYPASS_RELAY("Alarm By-pass");
        
        private final String value;
        
        I18NStrings(String value) {
            this.value = value;
        }
        
        @Override
        public String toString() {
            // Hands Localizer the constant's name together with this entry; the English text stays
            // reachable through getNative.
            return Localizer.translate(name(), this);
        }
        
        @Override
        public String getNative() {
            return this.value;
        }
    }
    /**
     * Return objects contained by this class.
     * 
     * @return list of id objects
     */
    public static List<IdObject> getObjects()
    {
        // Builds a new list on each call in fixed code order; e.g. code 1 is paired with texts[1],
        // the Alarm Control text.
        return Arrays.asList(NO_FUNCTION, ALARM_RELAY, ALARM_BYPASS_RELAY)
                     .stream().map(
                            i -> new IdObject(i, texts[i])
                     ).collect(Collectors.toList());
    }
}
