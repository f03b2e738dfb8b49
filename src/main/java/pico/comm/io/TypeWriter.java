/*
 * Static writers that encode integers, strings, booleans, byte arrays and bit sets into a
 * ByteBuffer. They produce the same big-endian layouts that TypeReader decodes.
 */
package pico.comm.io;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.BitSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TypeWriter {
    
    /**
     * With a maxsize above zero this writes a fixed-width field of exactly maxsize bytes,
     * truncating longer strings. With a maxsize of zero it writes the string followed by a zero
     * byte. A null string with a positive maxsize writes nothing and only skips the field.
     */
    public static void writeStr(String str, ByteBuffer buffer, int maxsize) {
        int startpos = buffer.position();
        if (str != null) {
            String workstr = str;
            if ((maxsize > 0) && (workstr.length() > maxsize)) {
                workstr = str.substring(0, maxsize);
            }
            try {
                byte[] strbytes = workstr.getBytes("ISO-8859-1");
                if (strbytes.length > 0) {
                    for (int i = 0; i < strbytes.length; i++) {
                        buffer.put(strbytes[i]);
                        // The terminator is added only when the string is shorter than the field.
                        // For example, "AB" with maxsize 4 writes A, B, 0, while a four-character
                        // string fills the field with no terminator.
                        if ((i == (strbytes.length - 1)) && ((i < (maxsize - 1)) || (maxsize == 0))) {
                            buffer.put((byte) 0);
                        }
                    }
                } else {
                    buffer.put((byte) 0);
                }
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(TypeWriter.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else if (maxsize == 0) {
            buffer.put((byte) 0);
        }
        // Skipping to the field's end leaves unwritten bytes as they already were in the buffer,
        // which is zero in a freshly allocated ByteBuffer.
        if (maxsize > 0) {
            buffer.position(startpos + maxsize);
        }
    }

    public static void writeBoolean(boolean b, ByteBuffer buffer) {
        buffer.put((b == false ? (byte) 0 : (byte) 1));
    }


    public static void writeByteArray(byte[] source, ByteBuffer buffer) {
        buffer.put(source, 0, source.length);
    }

    public static void writeByteArray(byte[] source, int offset, ByteBuffer buffer) {
        buffer.put(source, offset, (source.length - offset));
    }

    
    public static void writeUnsignedInt(long i, ByteBuffer buffer) {
        buffer.put(TypeUtils.unsignedIntToBytes(i));
    }

    
    public static void writeUnsignedShort(int i, ByteBuffer buffer) {
        buffer.put(TypeUtils.unsignedShortToBytes(i));
    }

    public static void writeUnsignedLong(long l, ByteBuffer buffer) {
        buffer.put(TypeUtils.unsignedLongToBytes(l));
    }

    public static void writeBitSet(BitSet bitSet, ByteBuffer buffer) {
        // The written length varies with the highest set bit. For example, bits 0–7 need one byte,
        // but setting bit 9 needs two.
        byte[] byteArray = bitSet.toByteArray();
        // BitSet.toByteArray() only returns enough bytes to represent the highest set bit; 
        //ensure at least 1 byte
        if (byteArray.length == 0) {
            byteArray = new byte[1];
            byteArray[0] = 0;
        }
        buffer.put(byteArray);
    }
}
