/*
 * Formats short numbers as a button prefix, a space and the zero-padded number.
 */
package pico.utils;

public class EntryPhoneShortNumberUtils {

    public static String PREFIX_BUTTON = "B";
    public static String PREFIX_DIGIT = "0";

    public static String asString(final int shortnbr, final int size, final boolean acceptareacodes) {
        String nbr = Integer.toString(shortnbr);
        // pad with leading prefix digits up to the requested size
        while (nbr.length() < size) {
            nbr = EntryPhoneShortNumberUtils.PREFIX_DIGIT.concat(nbr);
        }
        // For example, asString(42, 4, true) pads "42" to "0042" and prefixes "B 00", giving "B 00
        // 0042"; without area codes the prefix is "B 0".
        return getPrefix(acceptareacodes).concat(" ").concat(nbr);
    }

    public static String getPrefix(final boolean acceptareacodes) {
        String prefix = EntryPhoneShortNumberUtils.PREFIX_BUTTON.concat(" ").concat(EntryPhoneShortNumberUtils.PREFIX_DIGIT);
        if (acceptareacodes) {
            prefix = prefix.concat(EntryPhoneShortNumberUtils.PREFIX_DIGIT);
        }
        return prefix;
    }
}
