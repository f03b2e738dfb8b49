/*
 * Maps the six aux relay function codes to localized display texts and returns them as IdObject
 * entries, with the lock relay entry included only on request. Codes index the texts array
 * directly, so the constant values and the array order must stay aligned.
 */
package pico.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

/**
 * Aux relay function.
 */
public class AuxRelayFunction
{
    /**
     * No function.
     */
    public static final int NO_FUNCTION = 0;
    /**
     * Door opener control function.
     */
    public static final int DOOR_OPENER = 1;
    /**
     * Local alarm event raised function.
     */
    public static final int LOCAL_ALARM_EVENT_RAISED = 2;
    /**
     * Global alarm event raised function.
     */
    public static final int GLOBAL_ALARM_EVENT_RAISED = 3;
    /**
     * Gate control function.
     */
    public static final int GATE_CONTROL = 4;
    /**
     * Lock relay function.
     */
    public static final int LOCK_RELAY = 5;

    /**
     * Computed once when the class loads, so the texts hold whatever translation Localizer
     * returned then. Index 5 holds the lock relay text even when getObjects leaves that entry out.
     */
    private static final String[] texts = new String[]
                                                  {
                                                      I18NStrings.STR_NO_FUNCTION.toString(),
                                                      I18NStrings.STR_DOOR_OPENER.toString(),
                                                      I18NStrings.STR_LOCAL_ALARM_EVENT_RAISED.toString(),
                                                      I18NStrings.STR_GLOBAL_ALARM_EVENT_RAISED.toString(),
                                                      I18NStrings.STR_GATE_CONTROL.toString(),
                                                      I18NStrings.STR_LOCK_RELAY.toString()
                                                  };

    /**
     * Each constant carries its English text, which getNative exposes, while toString goes through
     * Localizer.
     */
    private enum I18NStrings implements TranslationEnum {
        STR_NO_FUNCTION("Not used"),
        STR_DOOR_OPENER("Door opener control"),
        STR_LOCAL_ALARM_EVENT_RAISED("Local alarm event"),
        STR_GLOBAL_ALARM_EVENT_RAISED("Global (domain) alarm event"),
        STR_GATE_CONTROL("Gate control"),
        STR_LOCK_RELAY("Lock relay");
        
        private final String value;
        
        I18NStrings(String value) {
            this.value = value;
        }
        
        @Override
        public String toString() {
            return Localizer.translate(name(), this);
        }
        
        @Override
        public String getNative() {
            return this.value;
        }
    }

    /**
     * Return objects contained by this list.
     *
     * @param incllock true if the lock relay entry should be
     * returned, false otherwise
     * @return list of id objects
     */
    public static List<IdObject> getObjects(boolean incllock)
    {
        // Copied into a modifiable ArrayList because the fixed-size list from Arrays.asList
        // rejects add, and the lock relay step below needs to add.
        ArrayList<Integer> tmp =
            new ArrayList<>(
                Arrays.asList(NO_FUNCTION,
                              DOOR_OPENER,
                              LOCAL_ALARM_EVENT_RAISED,
                              GLOBAL_ALARM_EVENT_RAISED,
                              GATE_CONTROL
                )
            );

        // With incllock true the list has six entries ending with LOCK_RELAY (5); with false it
        // stops at GATE_CONTROL (4), giving five entries.
        if (incllock)
        {
            tmp.add(LOCK_RELAY);
        }
        
        // Each code becomes an IdObject with texts[code]; e.g. DOOR_OPENER (1) gets the Door
        // opener control text.
        return tmp.stream().map(
                       i -> new IdObject(i, texts[i])
               ).collect(Collectors.toList());
    }
}
