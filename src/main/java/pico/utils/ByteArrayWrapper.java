package pico.utils;

import java.util.Arrays;

/**
 * Wrapper class for a byte array that provides equality comparisons of the
 * raw byte contents of the array. Thus, a hash table keyed by these object will
 * be able to look up according to the contents of the byte[] key rather than
 * its object identity.
 *
 */
public class ByteArrayWrapper {

    /**
     * The array is kept, not copied, so changing it later changes equals and hashCode, even while
     * it is a hash table key.
     */
    private final byte[] data;

    public ByteArrayWrapper(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        this.data = bytes;
    }

    @Override
    public boolean equals(Object other) {
        // A null argument also lands here and gives false.
        if (!(other instanceof ByteArrayWrapper)) {
            return false;
        }
        return Arrays.equals(data, ((ByteArrayWrapper) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
