/*
 * Packs decimal digit strings into BCD bytes, first digit in the high nibble, and unpacks them; an
 * odd digit count gets a 0xA low-nibble filler that the decoders skip.
 */
package pico.utils;

public class Bcd {

    private Bcd() {
    }

    public static byte[] encode(final String digits) {
        int i = 0, j = 0, max = digits.length() - digits.length() % 2;
        final byte[] buf = new byte[(digits.length() + digits.length() % 2) / 2];
        while (i < max) {
            // Subtraction binds tighter than the shift, so each byte is (d1 << 4) | d2; for "123"
            // the first byte is 0x12.
            buf[j++] = (byte) ((digits.charAt(i++) - '0' << 4) | digits.charAt(i++) - '0');
        }
        if (digits.length() % 2 == 1) {
            // Odd length: the last digit goes into the high nibble and 0xA fills the low one, so
            // "123" ends with 0x3A.
            buf[j] = (byte) ((digits.charAt(i++) - '0' << 4) | 0xa);
        }
        return buf;
    }

    public static String decode(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            sb.append((char) (((bytes[i] & 0xf0) >> 4) + '0'));
            if ((i != bytes.length) && ((bytes[i] & 0x0f) != (byte) 0x0a)) {
                sb.append((char) ((bytes[i] & 0x0f) + '0'));
            }
        }
        return sb.toString();
    }

    /**
     * Stops at the first nibble, high or low, that equals terminator, and returns the digits
     * before it; {0x12, 0x3F} with terminator 0xF gives "123".
     */
    public static String decode(final byte[] bytes, final byte terminator) {
        final StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            if (((bytes[i] & 0xf0) >> 4) == terminator) {
                break;
            }
            sb.append((char) (((bytes[i] & 0xf0) >> 4) + '0'));
            if ((i != bytes.length) && ((bytes[i] & 0x0f) == terminator)) {
                break;
            }
            if ((i != bytes.length) && ((bytes[i] & 0x0f) != (byte) 0x0a)) {
                sb.append((char) ((bytes[i] & 0x0f) + '0'));
            }
        }
        return sb.toString();
    }
}
