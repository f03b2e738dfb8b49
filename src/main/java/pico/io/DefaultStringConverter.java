/*
 * Converts values to strings and back. Byte arrays become hex, nested byte arrays become
 * "|"-separated hex segments, and int arrays become decimal strings. Addresses are written by host
 * address, and primitives and DateTime are parsed when read. objectToString uses a value's own
 * StringConverterType form when it has one, and toString otherwise. stringToObject picks a branch
 * from the requested class; when no branch matches, or an address or DateTime parse fails, it logs
 * and throws UnsupportedOperationException.
 */
package pico.io;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import pico.types.DateTime;
import pico.utils.StringHelper;

public class DefaultStringConverter implements StringConverter {

    @Override
    public String objectToString(Object obj) {
        if (obj instanceof byte[]) {
            return StringHelper.byteArrayToHexString((byte[]) obj);
        } else if (obj instanceof byte[][]) {
            // Every segment, including the last, gets a trailing "|", and an empty outer array
            // gives "". On reading, the empty part after the trailing "|" is dropped, so the
            // trailing "|" adds no element.
            String str = "";
            byte[][] bs = (byte[][]) obj;

            for (byte[] b : bs) {
                str = str.concat(StringHelper.byteArrayToHexString(b)).concat("|");
            }
            return str;
        } else if (obj instanceof int[]) {
            return StringHelper.intArrayToDecimalString((int[]) obj);
        } else if (obj instanceof InetAddress) {
            return ((InetAddress) obj).getHostAddress();
        } else if (obj instanceof StringConverterType) {
            return ((StringConverterType) obj).objectToString();
        } else {
            return obj.toString();
        }
    }
    
    @Override
    public Object stringToObject(Class<?> type, String str) {
        // The test asks whether the requested type can hold the value. Object.class or
        // CharSequence.class also match here and get the raw string back, so the order of the
        // branches decides which one a supertype reaches.
        if (type.isAssignableFrom(String.class)) {
            return str;
        } else if (type.isAssignableFrom(boolean.class)) {
            return Boolean.parseBoolean(str);
        } else if (type.isAssignableFrom(int.class)) {
            return Integer.parseInt(str);
        } else if (type.isAssignableFrom(long.class)) {
            return Long.parseLong(str);
        } else if (type.isAssignableFrom(short.class)) {
            return Short.parseShort(str);
        } else if (type.isAssignableFrom(byte[].class)) {
            return StringHelper.hexStringToByteArray(str);
        } else if (type.isAssignableFrom(byte[][].class)) {
            // With limit -1 the split keeps empty parts. "0a|ff|" gives three parts, the last
            // empty, so n becomes 2. An empty string gives one empty part and so an empty outer
            // array.
            String[] parts = str.split("\\|", -1);
            int n = parts.length;
            if (parts[n - 1].isEmpty()) {
                n--;
            }
            byte[][] a = new byte[n][];
            for (int i = 0; i < a.length; i++) {
                a[i] = StringHelper.hexStringToByteArray(parts[i]);
            }
            return a;
        } else if (type.isAssignableFrom(int[].class)) {
            return StringHelper.decimalStringToIntArray(str);
        } else if (type.isAssignableFrom(Inet4Address.class)) {
            try {
                // getByName also accepts host names, which it resolves. On failure the error is
                // logged and control falls to the DateTime check, which an address type does not
                // pass, so the call ends in the exception.
                return InetAddress.getByName(str);
            } catch (UnknownHostException ex) {
                Logger.getLogger(DefaultStringConverter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // This is a separate if, reached only when no earlier branch returned.
        if (type.isAssignableFrom(DateTime.class)) {
            try {
                return DateTime.parseDateTime(str);
            } catch (ParseException ex) {
                Logger.getLogger(DefaultStringConverter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        throw new UnsupportedOperationException("stringToObject not supported for: " + type.getName());
    }
}
