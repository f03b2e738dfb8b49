/*
 * Joins an instruction and a content text into one string with a "||" separator, and splits such
 * strings back for HTML display or as plain text.
 */
package pico.utils;

public class ICStringUtils {

    private static final String IC_SEPARATOR = "||";
    
    public static String createICString(String instruction, String content) {
        return instruction + IC_SEPARATOR + content;
    }

    public static String formatAsHtml(String text) {
        // Puts the instruction in bold with the content on the next line, so text without a
        // separator becomes bold text over an empty line.
        return String.format("<html><b>%s</b><br>%s</html>", getInstruction(text), getContent(text));
    }
    
    public static String getContent(String text) {
        int index = text.indexOf(IC_SEPARATOR);
        if (index >= 0) {
            return text.substring(index + IC_SEPARATOR.length());
        }
        else {
            return "";
        }
    }

    public static String getInstruction(String text) {
        int index = text.indexOf(IC_SEPARATOR);
        if (index >= 0) {
            // A separator at index 0 gives an empty instruction: "||OK" yields "" here and "OK"
            // from getContent.
            return index > 0 ? text.substring(0, index) : "";
        }
        else {
            return text;
        }
    }

    public static boolean isICString(String text) {
        // Requires a non-empty instruction, so "||OK" is not an IC string even though the other
        // methods still split it.
        return text.indexOf(IC_SEPARATOR) > 0;
    }    

    public static String normalize(String text) {
        int index = text.indexOf(IC_SEPARATOR);
        if (index >= 0) {
            // "Press||OK" becomes "Press OK", and trim removes the spare space when either part is
            // empty.
            return (text.substring(0, index)
                            + " " + text.substring(index + IC_SEPARATOR.length())).trim();
        }
        else {
            return text;
        }
    }
}
