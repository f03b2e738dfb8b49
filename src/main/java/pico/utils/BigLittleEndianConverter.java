package pico.utils;

public class BigLittleEndianConverter {

    /**
     * Swaps the two lowest bytes of the given value.
     *
     * @param value
     * @return
     */
    public static short swapUnsignedShort(final int value) {
        // low byte goes to the high position, high byte to the low position
        final int b1 = value & 0xff;
        final int b2 = (value >> 8) & 0xff;

        // For example, 0x1234 becomes 0x3412. Bits above the lowest 16 of value are dropped.
        return (short) (b1 << 8 | b2);
    }
}
