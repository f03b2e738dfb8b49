package pico.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public class CSVUtils {

    public static String DELIMITER = ";";
    public static String QUOTE = "\"";
    public static String ENCODING = "UTF-8";
    /**
     * A run of line breaks counts as one, so blank lines give no row.
     */
    public static String NEWLINE_REGEX = "(\\r?\\n|\\r)+";

    public static void setDelimiter(final String newDelimiter) {
        CSVUtils.DELIMITER = newDelimiter;
    }

    public static void setQuote(final String newQuote) {
        CSVUtils.QUOTE = newQuote;
    }

    public static void setEncoding(final String newEncoding) {
        CSVUtils.ENCODING = newEncoding;
    }

    public static void setNewLineRegex(final String newRegex) {
        CSVUtils.NEWLINE_REGEX = newRegex;
    }

    /**
     *
     * @param column
     * @return 1 if the column starts and ends with a quote, -1 if it only
     * starts with a quote, -2 if it only ends with a quote, 0 if it has no
     * quote at either end
     */
    public static int isColumnQuoted(final String column) {
        // A column that is just the quote character both starts and ends with it, so it returns 1.
        if (!column.startsWith(CSVUtils.QUOTE) && !column.endsWith(CSVUtils.QUOTE)) {// column has no quotes at its boundaries
            return 0;
        }
        else if (column.startsWith(CSVUtils.QUOTE) && column.endsWith(CSVUtils.QUOTE)) {// column is correctly quoted
            return 1;
        }
        else if (column.startsWith(CSVUtils.QUOTE) && !column.endsWith(CSVUtils.QUOTE)) {// column is not correctly quoted: starts with quote but doesn't end with one
            return -1;
        }
        else if (!column.startsWith(CSVUtils.QUOTE) && column.endsWith(CSVUtils.QUOTE)) {// column is not quoted, but ends with quote
            return -2;
        }
        return 0;
    }

    /**
     * Only non-null, non-empty columns quoted at both ends pass.
     */
    public static boolean validateColumn(final String column) {
        if (column != null && !column.isEmpty()) {
            final int quoteState = CSVUtils.isColumnQuoted(column);
            if ((quoteState != 1)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean validateLine(final List<String> line) {
        final ListIterator<String> i = line.listIterator();
        while (i.hasNext()) {
            if (!CSVUtils.validateColumn(i.next())) {
                return false;
            }
        }
        return true;
    }

    public static boolean validateLine(final String[] line) {
        return CSVUtils.validateLine(Arrays.asList(line));
    }

    /**
     * Returns null, not an empty list, for a null or empty row. DELIMITER is used as a regular
     * expression.
     */
    public static List<String> extractCells(final String row) {
        if (row == null || row.isEmpty()) {
            return null;
        }
        else {
            return Arrays.asList(row.split(CSVUtils.DELIMITER));
        }
    }

    public static List<List<String>> extractLines(final String data) {
        final List<List<String>> extractedLines = new ArrayList<>();
        final ListIterator<String> line
                = Arrays.asList(data.trim().split(CSVUtils.NEWLINE_REGEX)).listIterator();
        while (line.hasNext()) {
            final List<String> extractedCells = CSVUtils.extractCells(line.next());
            // A row made only of delimiters splits to nothing and is skipped.
            if (extractedCells != null && !extractedCells.isEmpty()) {
                extractedLines.add(extractedCells);
            }
        }
        return extractedLines;
    }
}
