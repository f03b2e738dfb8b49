/*
 * Static conversions between signed Java bytes and unsigned values, and between unsigned integers
 * and big-endian byte arrays. TypeReader and TypeWriter both use them.
 */
package pico.comm.io;

public class TypeUtils {

    
    /**
     * Masking removes sign extension, so (byte) -1 becomes 255.
     */
    public static int normalizeByte(byte b) {
        return b & (0xFF);
    }
    
    public static long normalizeByteToLong(byte b) {
        return (long) (b & (0xFF));
    }

    public static byte unsignedByteToByte(short b) {
        return (byte) (b & 0xFF);
    }

    /**
     * Keeps only the low 32 bits, most significant byte first. For example, 0xC0A80001 gives C0 A8
     * 00 01.
     */
    public static byte[] unsignedIntToBytes(long l) {
        byte[] ret;
        ret = new byte[4];
        ret[0] = (byte)((l & 0xff000000l) >> 24);
        ret[1] = (byte)((l & 0x00ff0000l) >> 16);
        ret[2] = (byte)((l & 0x0000ff00l) >> 8);
        ret[3] = (byte)(l & 0x000000ffl);

        return ret;
    }

    public static byte[] unsignedLongToBytes(long l) {
        byte[] ret = new byte[8];
        ret[0] = (byte) ((l & 0xff0000_00_00000000L) >> 56);
        ret[1] = (byte) ((l & 0x00ff_00_00_00000000L) >> 48);
        ret[2] = (byte) ((l & 0x0000ff_00_00000000L) >> 40);
        ret[3] = (byte) ((l & 0x000000ff_00000000L) >> 32);
        ret[4] = (byte) ((l & 0x00000000_ff000000L) >> 24);
        ret[5] = (byte) ((l & 0x00000000_00ff0000L) >> 16);
        ret[6] = (byte) ((l & 0x00000000_0000ff00L) >> 8);
        ret[7] = (byte) (l & 0x00000000_000000ffL);

        return ret;
    }
    
    /**
     * Keeps only the low 16 bits, so -1 gives FF FF.
     */
    public static byte[] unsignedShortToBytes(int s) {
        byte[] ret;
        ret = new byte[2];
        ret[0] = (byte)((s & 0xff00) >> 8);
        ret[1] = (byte)(s & 0xff);
        return ret;
    }
}
