/*
 * Bit and digit helpers: decimal digit counts and limits, plus conversion between BitSet and
 * byte-array masks in which bit n lives in byte n/8 at position n%8, least significant bit first.
 * setBitInBitMask and getBitInBitMask use the same layout, so a mask built by one is read by the
 * other.
 */
package pico.utils;

import java.util.BitSet;

public class BitHelper {

    public static int maxValueOfDigits(final int nofdigits){
        if (nofdigits<0) throw new IllegalArgumentException();
        // Largest value with that many decimal digits: 3 gives 10^3 - 1 = 999.
        return (int) (Math.pow(10,nofdigits)-1);
    }
    
    /**
     * Parametrinä on luku, josta paluuarvoksi palautetaan sen luvun
     * numeroiden määrä. Esim luku 123 --> palauttaa luvun 3.
     * @param value
     * @return 
     */
    public static int numberOfDigits(final int value){
        // Counts the digits of the absolute value, so the sign is not counted: -123 gives 3.
        return Integer.toString(Math.abs(value)).length();
    }
    
    public static int numberOfDigits(final long value){
        return Long.toString(Math.abs(value)).length();
    }
    
    public static boolean getBitInBitMask(final byte[] bm, final int bit) {
        // Only the low 24 bits of bit are kept before indexing; bit 10 then reads byte 1 with mask
        // 0x04.
        final int bit16 = (bit & 0x00FFFFFF);
        final int byteidx=(bit16 / Byte.SIZE);
        final int bitidx=(bit16-(byteidx*Byte.SIZE));
        final byte mask = (byte)(0x01 << bitidx);
        return (bm[byteidx] & mask) != 0;
    }

    /**
     * @param s
     * @param actualbitsize mikä on actual bittjejä set and clear
     * @return 
     */
    public static byte[] getBitSetAsArray(final BitSet s, final int actualbitsize) {
        // Rounds up to whole bytes: 10 bits need 2 bytes, and bits 10 to 15 of the set are copied
        // into the spare positions as well.
        int size = (actualbitsize / Byte.SIZE);
        if ((actualbitsize % Byte.SIZE) > 0){
            // tavujen määrä ei ollut jaollinen, vaan jäi yli
            size++;
        }
        final byte[] result = new byte[size];
        for (int i = 0; i < result.length; i++) {
            result[i] = 0;
            for (int j = 0; j < Byte.SIZE; j++) {
                int bitidx = i* Byte.SIZE+j;
                if (s.get(bitidx)) {
                    result[i] |= (1 << j);
                }
            }
        }
        return result;
    }
    
    /**
     * Palauttaa bytetaulukosta bittisetin...
     * 
     * @param bytes
     * @return
     */
    public static BitSet getBitSetFromArray(final byte[] bytes){
        final int actualbitsize = bytes.length*8;
        final BitSet result = new BitSet(actualbitsize);
        for (int i = 0; i < bytes.length; i++) {
            for (int j = 0; j < Byte.SIZE; j++) {
                final int bitidx = i* Byte.SIZE+j;
                final int mask = 1 << j;
                result.set(bitidx,(bytes[i] & mask) == (mask));
            }
        }
        return result;
    }
    
    public static boolean isClearedBitMask(final byte[] bm) {
        for (byte b : bm) {
            if (b != 0)return false;
        }return true;
    }

    public static byte[] setBitInBitMask(final byte[] bm, final int bit) {
        return setBitInBitMask(bm, bit, true);
    }

    public static byte[] clearBitInBitMask(final byte[] bm, final int bit) {
        return setBitInBitMask(bm, bit, false);
    }

    /**
     * Changes bm in place and returns that same array; bit 9 sets or clears mask 0x02 in bm[1].
     */
    public static byte[] setBitInBitMask(final byte[] bm, final int bit, final boolean set) {
        final int byteidx=(bit / Byte.SIZE);
        final int bitidx=(bit-(byteidx*Byte.SIZE));
        final byte value = (byte)(1 << bitidx);
        if (set) {
            bm[byteidx] |= value;
        } else {
            bm[byteidx] &= ~(1 << bitidx);
        }
        return bm;
    }

}
