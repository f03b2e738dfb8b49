package pico.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Contains logic to detect the probable character encoding of a text file.
 */
public class CharsetHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Holds ISO-8859-1, the fallback when no UTF-8 pair is found.
     */
    private static final Charset ASCII = Charset.forName("ISO-8859-1");
    
    /**
     * UTF-8 encodings of the two-byte special characters U+00C0 to U+00FF.
     * All of them share the same first byte.
     */
    private static final byte[][] UNICODE_PATTERNS = new byte[][]{
        "À".getBytes(UTF8), "Ð".getBytes(UTF8), "à".getBytes(UTF8), "ð".getBytes(UTF8),
        "Á".getBytes(UTF8), "Ñ".getBytes(UTF8), "á".getBytes(UTF8), "ñ".getBytes(UTF8),
        "Â".getBytes(UTF8), "Ò".getBytes(UTF8), "â".getBytes(UTF8), "ò".getBytes(UTF8),
        "Ã".getBytes(UTF8), "Ó".getBytes(UTF8), "ã".getBytes(UTF8), "ó".getBytes(UTF8),
        "Ä".getBytes(UTF8), "Ô".getBytes(UTF8), "ä".getBytes(UTF8), "ô".getBytes(UTF8),
        "Å".getBytes(UTF8), "Õ".getBytes(UTF8), "å".getBytes(UTF8), "õ".getBytes(UTF8),
        "Æ".getBytes(UTF8), "Ö".getBytes(UTF8), "æ".getBytes(UTF8), "ö".getBytes(UTF8),
        "Ç".getBytes(UTF8), "ç".getBytes(UTF8), "È".getBytes(UTF8), "Ø".getBytes(UTF8),
        "è".getBytes(UTF8), "ø".getBytes(UTF8), "É".getBytes(UTF8), "Ù".getBytes(UTF8),
        "é".getBytes(UTF8), "ù".getBytes(UTF8), "Ê".getBytes(UTF8), "Ú".getBytes(UTF8),
        "ê".getBytes(UTF8), "ú".getBytes(UTF8), "Ë".getBytes(UTF8), "Û".getBytes(UTF8),
        "ë".getBytes(UTF8), "û".getBytes(UTF8), "Ì".getBytes(UTF8), "Ü".getBytes(UTF8),
        "ì".getBytes(UTF8), "ü".getBytes(UTF8), "Í".getBytes(UTF8), "Ý".getBytes(UTF8),
        "í".getBytes(UTF8), "ý".getBytes(UTF8), "Î".getBytes(UTF8), "Þ".getBytes(UTF8),
        "î".getBytes(UTF8), "þ".getBytes(UTF8), "Ï".getBytes(UTF8), "ß".getBytes(UTF8),
        "ï".getBytes(UTF8), "ÿ".getBytes(UTF8)
    };
    

    static{
        // The scan in isProbablyUTF8 compares only the first byte of pattern 0. This check makes
        // class loading fail if any pattern had a different first byte.
        final byte first = UNICODE_PATTERNS[0][0];
        for (final byte[] singlePattern : UNICODE_PATTERNS) {
            if (singlePattern[0] != first) {
                throw new RuntimeException("BUG in code! "
                        + "CharsetHelper assumes the first byte of all the two-byte long "
                        + "special characters to be identical on all charactes.");
            }
        }
    }
    
    /**
     * Returns UTF-8 if the file seems to contain UTF-8 encoded special
     * characters, otherwise ISO-8859-1.
     * 
     * @param csvfile
     * @return
     * @throws FileNotFoundException
     * @throws IOException 
     */
    public static Charset getProbableCharset(final File csvfile) throws FileNotFoundException, IOException {
        // Files without such characters, including empty and pure ASCII files, get ISO-8859-1.
        if (isProbablyUTF8(csvfile)) {
            return UTF8;
        }
        // UTF-8 was not detected, fall back to ISO-8859-1
        return ASCII;
    }

    /**
     * Reads the whole file and returns true if it contains any of the two-byte
     * patterns, false otherwise.
     *
     * @param csvfile
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static boolean isProbablyUTF8(final File csvfile) throws FileNotFoundException, IOException {
        final byte[] array;
        // The whole file is read into memory at once.
        try (final RandomAccessFile in = new RandomAccessFile(csvfile, "r")) {
            array = new byte[(int) in.length()];
            in.read(array);
        }
        // Stops one byte early so array[i + 1] stays in range, and a lead byte in the last
        // position does not count.
        for (int i = 0; i < array.length - 1; i++) {
            if (array[i] == CharsetHelper.UNICODE_PATTERNS[0][0]) {
                // we found a matching first byte, let's also find the second;
                // all patterns share the first byte, so any second byte matches
                for (byte[] singlePattern : CharsetHelper.UNICODE_PATTERNS) {
                    // One matching pair anywhere in the file is enough to return true.
                    if (array[i + 1] == singlePattern[1]) {
                        // found it!
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
