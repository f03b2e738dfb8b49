package pico.utils;

import java.util.StringTokenizer;

public class StringHelper {

    /** Two lower case hex digits a byte; null gives "". */
    public static String byteArrayToHexString(byte[] bs) {
        StringBuilder s = new StringBuilder();
        if (bs != null) {
            for (byte b : bs) {
                s.append(String.format("%02x", b));
            }
        }
        return s.toString();
    }

    /** The reverse of byteArrayToHexString. */
    public static byte[] hexStringToByteArray(String str) {
        byte[] b = new byte[str.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** The values in decimal, separated by ",". */
    public static String intArrayToDecimalString(int[] a) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            s.append(i > 0 ? "," : "").append(a[i]);
        }
        return s.toString();
    }

    /** The reverse of intArrayToDecimalString. */
    public static int[] decimalStringToIntArray(String str) {
        StringTokenizer st = new StringTokenizer(str, ",", false);
        int[] a = new int[st.countTokens()];
        for (int i = 0; i < a.length; i++) {
            a[i] = Integer.parseInt(st.nextToken().trim());
        }
        return a;
    }

    /** The index of the first char of s that is one of chars, or -1 (also for a null s). */
    public static int indexOfChar(String s, String chars) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (chars.indexOf(s.charAt(i)) > -1) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** True for a non-empty string of the digits 0-9 only. */
    public static boolean isNumeric(String s) {
        return s != null && !s.isEmpty() && s.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    /** s padded on the left with '0' to len chars. */
    public static String leadingZeroStr(String s, int len) {
        StringBuilder b = new StringBuilder();
        for (int i = s.length(); i < len; i++) {
            b.append('0');
        }
        return b.append(s).toString();
    }
}
