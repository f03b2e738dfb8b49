/*
 * Folds bytes into a 4-byte XOR checksum: each byte is XORed into slot mIdx mod 4, and mIdx keeps
 * counting across update calls, so feeding input in chunks gives the same result.
 */
package pico.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Make XOR checksum of bytes from a stream
 */
public class XorChecksum
{
    private final byte[] checksum = new byte[4];
    private int mIdx = 0;
    
    public XorChecksum()
    {
        checksum[0] = 0;
        checksum[1] = 0;
        checksum[2] = 0;
        checksum[3] = 0;        
    }
    
    public void update(byte[] data, int offset, int len)
    { 
        for (int i = offset; i < offset + len; ++i)
        {
            int k = mIdx % 4;
            checksum[k] ^= data[i];
            mIdx++;
        }
    }
    
    public long getValue()
    {
        // Slot 0 becomes the high byte; masking with 0xFF stops sign extension, e.g. checksum
        // {0x80,0,0,1} gives 0x80000001.
        long result = ((0xFFL & (checksum[0])) << 24) | ((0xFFL & (checksum[1])) << 16) | ((0xFFL & (checksum[2])) << 8) | ((0xFFL & (checksum[3])));
        return result;
    }
    
    public byte[] asByteArray()
    {
        // Returns the internal array itself, so later updates change what the caller holds.
        return checksum;
    }
    
    public static byte[] getChecksum(ByteBuffer b)
            throws IOException
    {
        XorChecksum xor = new XorChecksum();
        // Covers the whole backing array, whatever the buffer's position and limit.
        xor.update(b.array(), 0, b.array().length);                    
        return xor.asByteArray();
    }
    
    public static byte[] getChecksum(InputStream  is)
            throws IOException
    {
        XorChecksum xor = new XorChecksum();
        byte[] buf = new byte[0xFFFF];
        int size;
        // Read until end of stream
        while ( (size = is.read(buf, 0, buf.length)) > 0)
        {
            xor.update(buf, 0, size);                    
        }
        return xor.asByteArray();
    }
}
