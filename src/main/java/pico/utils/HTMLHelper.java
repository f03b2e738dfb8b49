package pico.utils;

import java.awt.Color;

/**
 * Helpers for building simple HTML strings, e.g. for colored labels.
 */
public class HTMLHelper{

    private final static String HTML_BODY = "<html>%s</html>";

    /**
     * Makes an html String out of plain cleartext.
     *
     * @param text text to make HTML compatible String from
     * @return the generated String with HTML code present
     */
    public static String htmlString(final String text) {
        // The check ignores case, so "<HTML>" is not wrapped twice. Leading whitespace leads to
        // another wrap, and text is inserted as is.
        if (!text.toLowerCase().startsWith("<html>")) {   //NOI18N
            return String.format(HTMLHelper.HTML_BODY, text);
        }
        return text;
    }

    /**
     * Generates font color HTML element from cleartext.
     *
     * @param color Color as AWT color.
     * @param text text to make HTML compatible String from
     * @return the generated String with HTML code present
     */
    public static String fontColor(final Color color, final String text) {
        // For example, Color(255, 128, 0) gives color=#ff8000. Alpha is ignored.
        return String.format("<font color=#%02x%02x%02x>%s</font>",
                color.getRed(), color.getGreen(), color.getBlue(), text);
    }
}
