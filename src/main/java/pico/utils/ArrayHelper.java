package pico.utils;

import java.util.Arrays;

public class ArrayHelper {

    /** A copy of the array, or null for null. */
    public static byte[] cloneByteArray(byte[] a) {
        return a == null ? null : a.clone();
    }

    /** Equal when both are null, or both hold the same values. */
    public static boolean isEqualArray(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean isEqualArray(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }
}
