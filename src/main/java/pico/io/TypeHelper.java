package pico.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every method moves the buffer position. Unsigned values are widened to the next larger signed
 * type. The unsigned multi-byte helpers always use most-significant-byte-first order, while the
 * signed int methods follow the buffer's byte order.
 */
public class TypeHelper {

    /**
     *
     * @param value byte value to normalize
     * @return an integer ranged [0,255] holding the byte's bits, with the top
     * 24 bits cleared.
     */
    public static int normalizeByte(byte value) {
        // Without the mask, byte -1 widens to int -1; with it the result is 255.
        return (0xff & value);
    }

    public static byte readByte(ByteBuffer b) {
        return b.get();
    }

    public static byte[] readByteArray(ByteBuffer b, int size) {
        // If fewer than size bytes remain, BufferUnderflowException is thrown.
        byte[] array = new byte[size];
        b.get(array, 0, array.length);
        return array;
    }

    /**
     * Reads a signed int from the buffer's current position. Reads four bytes
     * from the buffer operating on the buffer's underlying byteorder, either
     * big endian or little endian.
     *
     * @param b ByteBuffer to read from
     * @return a signed int in a range [-2^31,2^31-1], e.g. 11111111:11111111:11111111:11111111 maps to -1
     */
    public static int readSignedInt(ByteBuffer b) {
        return b.getInt();
    }

    /**
     * Reads an unsigned int from the buffer's current position. Reads four bytes
     * from the buffer, most significant byte first.
     *
     * @param b ByteBuffer to read from
     * @return a long ranged [0,2^32-1]. For example
     * 11111111:11111111:11111111:11111111 maps to 0xffffffff
     */
    public static long readUnsignedInt(ByteBuffer b) {
        // Operands are evaluated left to right, so the bytes are read in buffer order. The int
        // turns negative when the top byte is 0x80 or more; the long mask undoes that. For
        // example, ff ff ff ff gives 4294967295.
        return ((normalizeByte(b.get()) << 24 | normalizeByte(b.get()) << 16
                | normalizeByte(b.get()) << 8 | normalizeByte(b.get())) & 0xffffffffL);
    }

    /**
     * Reads an unsigned short from the buffer's current position. Reads two
     * bytes from the buffer, most significant byte first.
     *
     * @param b ByteBuffer to read from
     * @return an integer [0,2^16-1]. For example 11111111:11111111 maps to
     * 0xffff
     */
    public static int readUnsignedShort(ByteBuffer b) {
        // For example, 0x12 0x34 gives 0x1234.
        return ((normalizeByte(b.get()) << 8 | normalizeByte(b.get())));
    }

    /**
     * Reads two bytes from the byte buffer and combines them with a bitwise OR.
     *
     * @param b : The byte buffer which must be read from
     * @return an integer ranged [0,255]
     */
    public static int readUnsignedShortEx(ByteBuffer b) {
        // Two bytes are consumed and ORed, so 0x12 0x34 gives 0x36.
        return ((normalizeByte(b.get()) | normalizeByte(b.get())));
    }

    /**
     * Reads a string of specified maximum length from the ByteBuffer, the string
     * must be ISO-8859-1 encoded. Reading stops at a 0 byte, at the end of the
     * buffer or when maxlen bytes have been collected.
     *
     * @param b ByteBuffer to read from
     * @param maxlen The maximum length allocated for the string.
     * @param fixedfieldlen If true then the buffer will always progress with
     * maxlen regardless whether the read string was shorter than specified by
     * param maxlen. The bufers position will be set to current position + maxlen.
     * @return the decoded string or an empty string.
     */
    public static String readStr(ByteBuffer b, int maxlen, boolean fixedfieldlen) {
        if (maxlen <= 0) {
            throw new IllegalArgumentException();
        }

        if (b.remaining() == 0) { // returning empty string on empty buffer
            return "";
        }

        int startpos = b.position();
        byte[] asbytes = new byte[maxlen];
        byte c;
        int readbytes = 0;

        // remaining() is checked before get(). The 0 terminator is consumed. Once maxlen bytes
        // have been collected, the loop ends without reading another byte.
        while ((readbytes < maxlen) && b.remaining() > 0 && ((c = b.get()) != 0)) {
            asbytes[readbytes++] = c;
        }

        if (fixedfieldlen) {
            // When fewer than maxlen bytes remain from the start, the position moves to the limit;
            // setting it past the limit would throw.
            if (b.position() + b.remaining() < startpos + maxlen) {
                b.position(b.position() + b.remaining());
            } else {
                b.position(startpos + maxlen);
            }
        }
        try {
            // Each byte maps to one char. ISO-8859-1 is a charset every Java platform must
            // provide.
            return new String(asbytes, 0, readbytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            return new String(asbytes, 0, readbytes);
        }
    }

    /**
     * Extracts a boolean from byte buffer. Always reads a byte from the buffer.
     *
     * @param b ByteBuffer to read from
     * @return true if the next byte in the buffer is non-zero otherwise false
     */
    public static boolean readBoolean(ByteBuffer b) {
        // Any non-zero byte, such as 0x80, is true.
        return ((short) normalizeByte(b.get()) != 0);
    }

    /**
     * Reads an unsigned byte from byte buffer. Always reads one byte from the
     * buffer. The byte is an unsigned byte ranged [0x0,0xff] and is
     * represented in JVM as a short ranged [0x0000,0x00ff].
     *
     * @param b ByteBuffer to read from
     * @return a short with unsigned byte data.
     */
    public static short readUnsignedByte(ByteBuffer b) {
        return ((short) normalizeByte(b.get()));
    }


    /**
     * Converts an unsigned byte, ranged by [0,255] to a signed byte, ranged
     * by [-128,127], keeping the lowest 8 bits.
     *
     * @param value an integer ranged [0,255]
     * @return a byte ranged [-128,127]
     */
    public static byte unsignedByteToByte(short value) {
        // For example, 200 gives -56.
        return (byte) (value & 0xff);
    }

    /**
     * Converts an unsigned int, ranged by [0,0xffffffff] to an byte array holding
     * four bytes.
     *
     * @param value a long ranged [0,2^32-1], e.g 0xffffffff
     * @return byte[] array with four bytes
     */
    public static byte[] unsignedIntToBytes(long value) {
        byte b[] = new byte[4];

        // Bytes go most significant first, so 0x12345678 gives 12 34 56 78.
        b[0] = (byte) ((value & 0xff000000) >> 24);
        b[1] = (byte) ((value & 0x00ff0000) >> 16);
        b[2] = (byte) ((value & 0x0000ff00) >> 8);
        b[3] = (byte) (value & 0x000000ff);
        return b;
    }

    /**
     * Converts an unsigned short to an byte array holding two bytes.
     * @param value an integer ranged [0,2^16-1], e.g 0xffff
     * @return byte[] array with two bytes
     */
    public static byte[] unsignedShortToBytes(int value) {
        byte b[] = new byte[2];

        // For example, 0xABCD gives AB CD.
        b[0] = (byte) ((value & 0xff00) >> 8);
        b[1] = (byte) ((value & 0xff));
        return b;
    }

    /**
     * Writes str as ISO-8859-1 bytes. With maxsize 0 the bytes are followed by a 0 terminator and
     * the position ends just after it. With maxsize > 0 the string occupies a fixed field: "ab" in
     * 4 writes 'a','b',0 and "abcd" in 4 writes no terminator. A null str writes nothing but still
     * skips the field.
     */
    public static void writeStr(String str, ByteBuffer b, int maxsize) {
        int startpos = b.position();
        if (str != null) {
            // The length is checked in chars, which matches the byte count for ISO-8859-1; chars
            // it cannot map are written as a replacement byte.
            if (maxsize > 0 && str.length() > maxsize) {
                throw new IllegalArgumentException();
            }

            try {
                byte[] strbytes = str.getBytes("ISO-8859-1");
                if (strbytes.length > 0) {
                    for (int i = 0; i < strbytes.length; ++i) {
                        b.put(strbytes[i]);
                        if (i == strbytes.length - 1) { // 0-termination needed
                            if (i < maxsize - 1 || maxsize == 0) { // only if there is room left for the terminator
                                b.put((byte) 0x0);
                            }
                        }
                    }
                } else {
                    // An empty string writes just the terminator.
                    b.put((byte) 0x0);
                }
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(TypeHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (maxsize > 0) {
            // The position always ends at the field's end, and field bytes that were not written
            // keep their previous content.
            b.position(startpos + maxsize);
        }
    }

    /**
     * write a boolean to byte buffer, gets written to a byte that is either
     * 0x0 or 0x1.
     *
     * @param value the boolean
     * @param b ByteBuffer to write to
     */
    public static void writeBoolean(boolean value, ByteBuffer b) {
        if (value) {
            b.put((byte) 1);
        } else {
            b.put((byte) 0);
        }
    }

    /**
     * write a byte to byte buffer
     *
     * @param value the byte value, ranged [-2^7, 2^7-1]
     * @param b ByteBuffer to write to
     */
    public static void writeByte(byte value, ByteBuffer b) {
        b.put(value);
    }

    /**
     *
     * @param a putting the content (1 byte per element allowed) into the buffer
     * @param b ByteBuffer to write to
     */
    public static void writeByteArray(byte[] a, ByteBuffer b) {
        b.put(a, 0, a.length);
    }

    /**
     * Write a signed int (four bytes) to byte buffer, using the buffer's
     * byte order.
     *
     * @param value signed int value
     * @param b ByteBuffer to write to
     */
    public static void writeSignedInt(int value, ByteBuffer b) {
        b.putInt(value);
    }

    /**
     * Write an unsigned byte to byte buffer
     *
     * @param value unsigned byte held in a short, ranged [0,255]; only the
     * lowest 8 bits are written.
     * @param b ByteBuffer to write to
     */
    public static void writeUnsignedByte(short value, ByteBuffer b) {
        // The cast keeps the low 8 bits, so 255 is written as 0xff.
        b.put((byte)value);
    }

    /**
     * Write an unsigned int (four bytes) to byte buffer, most significant
     * byte first.
     *
     * @param value unsigned int held in a long, ranged [0,2^32-1]
     * @param b ByteBuffer to write to
     */
    public static void writeUnsignedInt(long value, ByteBuffer b) {
        // Always most significant byte first, whatever the buffer's byte order.
        b.put(unsignedIntToBytes(value));
    }

    /**
     * Write an unsigned short (two bytes) to byte buffer, most significant
     * byte first.
     *
     * @param value unsigned short held in an integer, ranged [0,2^16-1]
     * @param b ByteBuffer to write to
     */
    public static void writeUnsignedShort(int value, ByteBuffer b) {
        b.put(unsignedShortToBytes(value));
    }
}
