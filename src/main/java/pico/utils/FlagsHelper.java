package pico.utils;

/**
 * Helper class to bitwise flag value calculations.
 */
public final class FlagsHelper {

    private FlagsHelper() {
    }

    /**
     * Returns true if any of the given flags is enabled in the given mask,
     * false if none.
     *
     * @param mask given to test for flag existence
     * @param flags flags that are tested for existence
     * @return true if any of the flags was found in the mask
     */
    public static boolean isAnyFlagSet(final int mask, final int flags) {
        // True if any bit overlaps, so a flags value of 0 always gives false.
        return (mask & flags) != 0;
    }

    /**
     * Returns true if the given flags is enabled in the given mask.
     *
     * @param mask given to test for flag existence
     * @param flag to be tested for existence in the mask
     * @return true if the flag was found in the mask
     */
    public static boolean isFlagSet(final byte mask, final byte flag) {
        // Every bit of flag must be set, so a flag of 0 is always reported as set. Sign extension
        // hits both sides equally.
        return (mask & flag) == flag;
    }

    /**
     * Returns true if the given flags is enabled in the given mask.
     *
     * @param mask given to test for flag existence
     * @param flag to be tested for existence in the mask
     * @return true if the flag was found in the mask
     */
    public static boolean isFlagSet(final int mask, final int flag) {
        return (mask & flag) == flag;
    }

    /**
     * Returns true if the given flags is enabled in the given mask.
     *
     * @param mask given to test for flag existence
     * @param flag to be tested for existence in the mask
     * @return true if the flag was found in the mask
     */
    public static boolean isFlagSet(final long mask, final long flag) {
        return (mask & flag) == flag;
    }

    /**
     * Resets a bit value (if set) from the bit mask. Returns the new value of
     * bitmask
     *
     * @param mask given to test for flag existence
     * @param flag to be tested for existence in the mask
     * @return the new value of mask, after the flag reset has been
     * performed
     */
    public static byte resetFlag(byte mask, final byte flag) {
        if (FlagsHelper.isFlagSet(mask, flag)) {
            // XOR runs only when all bits of flag are present, so it clears them. With mask 0101
            // and flag 0011, the mask is returned unchanged.
            mask ^= flag;
        }
        return mask;
    }

    public static int resetFlag(int mask, final int flag) {
        if (FlagsHelper.isFlagSet(mask, flag)) {
            mask ^= flag;
        }
        return mask;
    }

    public static long resetFlag(long mask, final long flag) {
        if (FlagsHelper.isFlagSet(mask, flag)) {
            mask ^= flag;
        }
        return mask;
    }

    public static int setFlag(final int mask, final int flag) {
        return mask | flag;
    }

    public static long setFlag(final long mask, final long flag) {
        return mask | flag;
    }

    /**
     * true sets every bit of flag, but false clears them only if all of them were set.
     */
    public static int setFlag(final int mask, final int flag, final boolean value) {
        return value ? FlagsHelper.setFlag(mask, flag) : FlagsHelper.resetFlag(mask, flag);
    }

    public static long setFlag(final long mask, final long flag, final boolean value) {
        return value ? FlagsHelper.setFlag(mask, flag) : FlagsHelper.resetFlag(mask, flag);
    }

}
