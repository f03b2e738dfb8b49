/*
 * Computes MD5 digests of a byte buffer, an input stream, a byte array or a whole file. Each
 * digest method logs and returns null when the platform offers no MD5 algorithm. The file method
 * instead turns read errors into a zero-filled array of fixed length.
 */
package pico.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MD5Hash {

    public static byte[] getHash(ByteBuffer inBuffer)
            throws IOException {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // Consumes the buffer's remaining bytes, leaving its position at its limit.
            messageDigest.update(inBuffer);
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(MD5Hash.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public static byte[] getHash(InputStream inStream)
            throws IOException {
        int readBytes;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65535];
            // Reads in 65535-byte chunks until read reports the end of the stream, and leaves the
            // stream open for the caller.
            while((readBytes = inStream.read(buf, 0, buf.length)) > 0) {
                messageDigest.update(buf, 0, readBytes);
            }
            byte[] digest = messageDigest.digest();
            messageDigest.reset();
            return digest;
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(MD5Hash.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }


    public static byte[] calculateMd5(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return messageDigest.digest(bytes);

        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(MD5Hash.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }


    public static byte[] calculateMd5(File file, int cLevel) {
        Path path = Paths.get(file.getPath());
        try {
            // The whole file is read into memory before hashing.
            byte[] bytes = Files.readAllBytes(path);
            return calculateMd5(bytes);
        } catch (IOException ex) {
            Logger.getLogger(MD5Hash.class.getName()).log(Level.SEVERE, "Unable to calculate md5 for file: " + file.getName() + ", returning empty array", ex);
            // The zero-filled fallback is 16 bytes when cLevel is 31 or more and 4 bytes
            // otherwise, so cLevel 30 gives 4 zero bytes.
            return (cLevel >= 31) ? new byte[16] : new byte[4];
        }
    }
    
    
}
