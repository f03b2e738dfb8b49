/*
 * Static readers that decode integers, strings, booleans, byte arrays and bit sets from a
 * ByteBuffer, each advancing its position past the consumed bytes. Multi-byte integers are
 * assembled byte by byte in big-endian order, whatever order the buffer is set to. The one
 * exception is readUnsignedShortEx, which is little-endian. Unsigned bytes, shorts and ints are
 * widened so they never come out negative.
 */
package pico.comm.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.BitSet;

public class TypeReader {

    public static byte[] readByteArray(ByteBuffer buffer, int size) {
        byte[] dest = new byte[size];
        buffer.get(dest, 0, size);
        return dest;
    }

    public static byte[] readByteArray(ByteBuffer buffer, int offset, int size) {
        byte[] dest = new byte[size];
        buffer.get(dest, offset, (size - offset));
        return dest;
    }

    
    /**
     * For example, bytes FF FF FF FE give 4294967294 rather than -2.
     */
    public static long readUnsignedInt(ByteBuffer buffer) {
        return (((long) (Byte.toUnsignedInt(buffer.get())) << 24)
            | ((long) (Byte.toUnsignedInt(buffer.get()) << 16))
            | ((long) (Byte.toUnsignedInt(buffer.get()) << 8))
            | ((long) Byte.toUnsignedInt(buffer.get()))) & 0xffffffffL;
    }

    public static long readUnsignedLong(ByteBuffer buffer) {
        return (TypeUtils.normalizeByteToLong(buffer.get()) << 56)
            | (TypeUtils.normalizeByteToLong(buffer.get()) << 48)
            | (TypeUtils.normalizeByteToLong(buffer.get()) << 40)
            | (TypeUtils.normalizeByteToLong(buffer.get()) << 32)
            | ((long) Byte.toUnsignedInt(buffer.get()) << 24)
            | ((long) (Byte.toUnsignedInt(buffer.get()) << 16))
            | ((long) (Byte.toUnsignedInt(buffer.get()) << 8))
            | ((long) Byte.toUnsignedInt(buffer.get()));
    }

    
    /**
     * For example, bytes 12 34 give 0x1234, which is 4660.
     */
    public static int readUnsignedShort(ByteBuffer buffer) {
        return ((Byte.toUnsignedInt(buffer.get()) << 8) | ((Byte.toUnsignedInt(buffer.get()))));
    }
    
    /**
     * The same bytes 12 34 give 0x3412 here, because the first byte is the low byte.
     */
    public static int readUnsignedShortEx(ByteBuffer buffer) {
        return ((Byte.toUnsignedInt(buffer.get())) | ((Byte.toUnsignedInt(buffer.get())) << 8));
    }

    /**
     * Decodes a zero-terminated string of at most maxlen bytes. A buffer with nothing remaining
     * yields an empty string, and a maxlen of zero or less throws IllegalArgumentException.
     */
    public static String readStr(ByteBuffer buffer, int maxlen, boolean fixedfieldlen) {
        if (maxlen <= 0) {
            throw new IllegalArgumentException();
        }
        if (buffer.remaining() == 0) {
            return "";
        }
        int startpos = buffer.position();
        byte[] asbytes = new byte[maxlen];
        byte c;
        int readbytes = 0;
        // The loop stops at a zero byte, which is consumed but not stored, at the end of the
        // buffer, or once maxlen bytes are stored.
        while ((buffer.remaining() > 0) && ((c = buffer.get()) != 0) && (readbytes < maxlen)) {
            asbytes[readbytes++] = c;
        }
        // In a fixed-width field the position always ends maxlen bytes after the start, or at the
        // buffer's end if fewer bytes remain. This keeps the following fields aligned however
        // short the string was.
        if (fixedfieldlen) {
            if ((buffer.position() + buffer.remaining()) < (startpos + maxlen)) {
                buffer.position(buffer.position() + buffer.remaining());
            } else {
                buffer.position(startpos + maxlen);
            }
        }
        try {
            // ISO-8859-1 maps each byte to exactly one character, so no byte sequence is rejected.
            return new String(asbytes, 0, readbytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            return new String(asbytes, 0, readbytes);
        }
    }

    
    public static boolean readBoolean(ByteBuffer buffer) {
        return Byte.toUnsignedInt(buffer.get()) != 0;
    }

    public static short readUnsignedByte(ByteBuffer buffer) {
        return (short) Byte.toUnsignedInt(buffer.get());
    }

    /**
     * Bit 0 of the result is the lowest bit of the first byte read. For example, reading 16 bits
     * from bytes 01 80 sets bits 0 and 15.
     */
    public static BitSet readBitSet(ByteBuffer buffer, int numberOfBits) {
        if ((numberOfBits < 8) || ((numberOfBits % 8) != 0)) {
            throw new IllegalArgumentException("Must read full Bytes. (i.e 8, 16 , 24...).");
        }
        byte[] input = new byte[numberOfBits / 8];
        for (int i = 0; i < (numberOfBits / 8); i++) {
            input[i] = buffer.get();
        }
        return BitSet.valueOf(input);
    }
}
