/*
 * Static checks for strings and ints that either return a boolean or throw ValidationException
 * carrying a reason code and the caller-supplied name of the checked value. validateString runs
 * its tests in a fixed order (null, length, forbidden characters, then letter/digit classes), so
 * the first failing test decides the reason reported. Option bits are combined with bitwise OR and
 * tested through FlagsHelper.
 */
package pico.data;

import pico.utils.FlagsHelper;
import pico.utils.StringHelper;

public class ValidationHelper {

    public static final int STRING_OPTIONS_NONE = 0;
    public static final int STRING_OPTIONS_ALLOWNULL = (1 << 0);
    public static final int STRING_OPTIONS_ONLYLETTERS = (1 << 1);
    public static final int STRING_OPTIONS_ONLYDIGITS = (1 << 2);
    /**
     * Letters or digits means both class bits together, value 6 (2|4); ALLCHARSOPTIONS has the
     * same value and is used as the mask that turns on the per-character scan.
     */
    public static final int STRING_OPTIONS_ONLYLETTERORDIGIT = STRING_OPTIONS_ONLYLETTERS | STRING_OPTIONS_ONLYDIGITS;
    public static final int STRING_OPTIONS_ALLCHARSOPTIONS = STRING_OPTIONS_ONLYLETTERS | STRING_OPTIONS_ONLYDIGITS;

    /**
     * Bounds are inclusive, e.g. value 5 with min 1 and max 5 returns true; if min exceeds max no
     * value passes.
     */
    public static boolean checkValue(int value, int min, int max) {
        if (value >= min && value <= max) {
            return true;
        } else {
            return false;
        }
    }

    public static void validateString(String str, int minlen, int maxlen, String invalidchars, int options, String stringname) throws ValidationException {
        // A null string is rejected with REASON_NO_VALUE unless ALLOWNULL is set; when it is
        // allowed, the length and letter/digit checks are skipped for it.
        if (str == null && !FlagsHelper.isFlagSet(options, STRING_OPTIONS_ALLOWNULL)) {
            throw new ValidationException(ValidationException.REASON_NO_VALUE, stringname);
        }

        if (str != null) {
            // Length limits are inclusive: with minlen 2 and maxlen 4, "abcde" (length 5) fails
            // with REASON_INVALID_LENGTH.
            if (str.length() < minlen || str.length() > maxlen) {
                throw new ValidationException(ValidationException.REASON_INVALID_LENGTH, stringname);
            }
        }

        // check for invalid chars
        if (invalidchars != null) {
            int k = StringHelper.indexOfChar(str, invalidchars);
            if (k > -1) { // found invalid char(s)
                throw new ValidationException(ValidationException.REASON_INVALID_CHAR, stringname);
            }
        }

        // check for digits/letters only combination
        if (str != null && FlagsHelper.isAnyFlagSet(options, STRING_OPTIONS_ALLCHARSOPTIONS)) {
            for (int i = 0; i < str.length(); i++) {
                // each char must be of one of the allowed kinds (digit and/or letter)
                boolean valid = false;
                // A char is accepted if it matches any enabled class: with both bits set "a1"
                // passes, while with only ONLYLETTERS the '1' throws REASON_INVALID_CHAR.
                if (FlagsHelper.isFlagSet(options, STRING_OPTIONS_ONLYDIGITS) && Character.isDigit(str.charAt(i))) {
                    valid = true;
                }
                if (FlagsHelper.isFlagSet(options, STRING_OPTIONS_ONLYLETTERS) && Character.isLetter(str.charAt(i))) {
                    valid = true;
                }
                if (!valid) {
                    throw new ValidationException(ValidationException.REASON_INVALID_CHAR, stringname);
                }
            }
        }
    }

    public static void validateValue(int value, int min, int max, String valuename) throws ValidationException {
        if (value >= min && value <= max) {
            return;
        } else {
            throw new ValidationException(ValidationException.REASON_INVALID_VALUE, valuename);
        }
    }

    /**
     * Linear search over the allowed values; an empty array makes every value fail with
     * REASON_INVALID_VALUE.
     */
    public static void validateValue(int value, int[] validvalues, String valuename) throws ValidationException {
        for (int i = 0; i < validvalues.length; i++) {
            if (validvalues[i] == value) {
                return;
            }
        }
        throw new ValidationException(ValidationException.REASON_INVALID_VALUE, valuename);
    }
}
