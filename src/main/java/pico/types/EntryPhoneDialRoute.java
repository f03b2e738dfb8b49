/*
 * Lists the routes an entry phone can dial over and converts between a route id (0 to 2) and its
 * one-bit flag (1, 2, 4, that is 1 shifted left by the id). getObjects(int) turns a word of
 * allowed-route bits into route objects, walking sFlags in the same order as ids. The two
 * conversion methods keep the id and flag numbering in step.
 */
package pico.types;

import java.util.ArrayList;

import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;
import pico.utils.FlagsHelper;

public class EntryPhoneDialRoute extends IdObject {
    public static final int DIAL_ROUTE_LOCAL_SIP = 0;
    public static final int DIAL_ROUTE_ANALOG_LINE = 1;
    public static final int DIAL_ROUTE_EXTERNAL_SIP = 2;

    public static final int DIAL_ROUTE_FLAG_LOCAL_SIP = 1;
    public static final int DIAL_ROUTE_FLAG_ANALOG_LINE = 2;
    public static final int DIAL_ROUTE_FLAG_EXTERNAL_SIP = 4;

    /**
     * Order here sets listing order (analog, external SIP, local SIP) rather than numeric order;
     * sFlags and texts keep the same order.
     */
    private static final int[] ids ={
            DIAL_ROUTE_ANALOG_LINE,
            DIAL_ROUTE_EXTERNAL_SIP,
            DIAL_ROUTE_LOCAL_SIP
    };

    private static final int[] sFlags ={
            DIAL_ROUTE_FLAG_ANALOG_LINE,
            DIAL_ROUTE_FLAG_EXTERNAL_SIP,
            DIAL_ROUTE_FLAG_LOCAL_SIP
    };

    private enum I18NStrings implements TranslationEnum {
        STR_DIAL_ROUTE_ANALOG_LINE("Use analog line"),
        STR_DIAL_ROUTE_EXTERNAL_SIP("Use external SIP server"),
        STR_DIAL_ROUTE_LOCAL_SIP("Use local SIP server")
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
            I18NStrings.STR_DIAL_ROUTE_ANALOG_LINE.toString(),
            I18NStrings.STR_DIAL_ROUTE_EXTERNAL_SIP.toString(),
            I18NStrings.STR_DIAL_ROUTE_LOCAL_SIP.toString()
    };

    public EntryPhoneDialRoute() {
    }

    public EntryPhoneDialRoute(int id) {
        super(id);
    }


    @Override
    public IdObject[] getObjects() {
        return getObjects(ids, texts);
    }

    /**
     * Each route whose bit is set yields one object, in sFlags order. For example, 5 (4|1) gives
     * external SIP then local SIP, and 0 gives an empty array. The objects are built from the id
     * alone.
     */
    public IdObject[] getObjects(int dialrouteflags) {
        ArrayList<IdObject> list = new ArrayList<>();
        for (int flag : sFlags)
            if (FlagsHelper.isFlagSet(dialrouteflags, flag))
                list.add(new EntryPhoneDialRoute(dialRouteFlagToId(flag)));
        IdObject[] result = new IdObject[list.size()];
        return list.toArray(result);

    }

    @Override
    public String getText(int id) {
        return lookupText(id, this.ids, this.texts);
    }

    /**
     * Accepts exactly one flag value; a combined word such as 3, or 0, throws
     * IllegalArgumentException.
     */
    public static int dialRouteFlagToId(int flag) {
        switch (flag) {
            case DIAL_ROUTE_FLAG_LOCAL_SIP:
                return DIAL_ROUTE_LOCAL_SIP;
            case DIAL_ROUTE_FLAG_ANALOG_LINE:
                return DIAL_ROUTE_ANALOG_LINE;
            case DIAL_ROUTE_FLAG_EXTERNAL_SIP:
                return DIAL_ROUTE_EXTERNAL_SIP;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Inverse of dialRouteFlagToId; any id outside 0..2 throws.
     */
    public static int dialRouteIdToFlag(int id) {
        switch (id) {
            case DIAL_ROUTE_LOCAL_SIP:
                return DIAL_ROUTE_FLAG_LOCAL_SIP;
            case DIAL_ROUTE_ANALOG_LINE:
                return DIAL_ROUTE_FLAG_ANALOG_LINE;
            case DIAL_ROUTE_EXTERNAL_SIP:
                return DIAL_ROUTE_FLAG_EXTERNAL_SIP;
        }
        throw new IllegalArgumentException();
    }

}
