/*
 * Re-parses rows already split on the delimiter, rejoining the cells that a quoted field was split
 * into and stripping the quotes. parse(String) hands the text to the inherited setData, then
 * parse() walks the stored rows, skipping the first when ignoreFirstLine is set, runs each through
 * fixQuotes and appends the result with parseLine. Quote mismatches abort with a
 * ValidationException carrying a localized message from I18NStrings.
 */
package pico.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import pico.data.ValidationException;
import pico.i18n.Localizer;
import pico.i18n.TranslationEnum;

public class CSVParser extends TabDataReader implements Parser {

    protected List<List<String>> csvData = new ArrayList<>();

    public static String QUOTE = "\"";

    protected boolean ignoreFirstLine = false;

    /**
     * Error messages: toString returns the Localizer translation keyed by the constant's name,
     * getNative the built-in English text.
     */
    enum I18NStrings implements TranslationEnum {

        STR_TWO_STARTING_QUOTES("Found two starting quotes but no ending"),
        STR_NO_START_QUOTE("Found ending quote without start"),
        STR_NO_END_QUOTE("");

        private final String value;

        private I18NStrings(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Localizer.translate(this.name(), this);
        }

        @Override
        public String getNative() {
            return this.value;
        }
    }

    public CSVParser(final String filename, final int noffields) {
        super(filename, noffields);
    }

    public CSVParser(final File f, final int noffields) {
        super(f, noffields);
    }

    public CSVParser(final int noffields) {
        super(noffields);
    }

    /**
     * Sometimes first line does not have data or there may be many lines that
     * don't have data -- then this function cannot be used. Instead override
     * the parseLine method.
     *
     * @param newvalue
     */
    public void setIgnoreFirstLine(final boolean newvalue) {
        this.ignoreFirstLine = newvalue;
    }

    public boolean getIgnoreFirstLine() {
        return this.ignoreFirstLine;
    }

    public boolean parseLine(final String line) {
        // String.split treats delimiter as a regular expression and drops trailing empty cells.
        return this.parseLine(line.split(this.delimiter));
    }

    public boolean parseLine(final String[] line) {
        return this.parseLine(Arrays.asList(line));
    }

    public boolean parseLine(final List<String> line) {
        // each line is a list, each word is in its own cell of the list
        this.tabData.add(line);
        return true;
    }

    public boolean parse(final String data) throws ValidationException {
        super.setData(data);
        return this.parse();
    }

    @Override
    public boolean parse() throws ValidationException {
        // tabData is swapped for a fresh list before the loop because parseLine appends to
        // tabData; appending to the list being walked would repeat rows or fail the iterator.
        final List<List<String>> tmp = this.tabData;

        if (this.getTabData().isEmpty()) {
            // An empty table returns false and leaves tabData untouched.
            return false;
        }
        // tabData is rebuilt from the quote-fixed lines
        this.tabData = new ArrayList<>();
        final ListIterator<List<String>> i = tmp.listIterator();
        if (this.ignoreFirstLine) {
            i.next();
        }

        while (i.hasNext()) {
            // A ValidationException from fixQuotes leaves tabData holding only the rows fixed so
            // far.
            this.parseLine(this.fixQuotes(i.next()));
        }
        return true;
    }

    private String removeQuotes(String column) {
        // if the column starts and/or ends with a quote, remove it
        if (column.length() > 1 && column.startsWith(CSVParser.QUOTE) && column.endsWith(CSVParser.QUOTE)) {
            return column.substring(1, column.length() - 1);
        }
        else if (column.startsWith(CSVParser.QUOTE)) {
            return column.substring(1); // rest of string...
        }
        else if (column.endsWith(CSVParser.QUOTE)) {
            return column.substring(0, column.length() - 1);
        }
        return column;
    }

    /**
     * Finds matching quotes, and merges those column values together.
     *
     * @param line
     * @return
     * @throws ValidationException
     */
    private List<String> fixQuotes(List<String> line) throws ValidationException {
        // Example with delimiter ";": the row ["\"a", "b\"", "c"] becomes ["a;b", "c"]. \"a opens
        // a quote and starts a cell, b\" is appended to that cell after the delimiter and closes
        // the quote, and c is added as is.
        final List<String> fixedline = new ArrayList<>();
        boolean foundstartquote = false;
        int fixedlinelastidx = 0;
        final ListIterator<String> i = line.listIterator();
        while (i.hasNext()) {
            if (!fixedline.isEmpty()) {
                // Computed before the current cell is added, so while a quote is open this points
                // at the cell that the opening quote started.
                fixedlinelastidx = fixedline.size() - 1;
            }
            final String column = i.next();
            final boolean opening = column.startsWith(CSVParser.QUOTE)
                    && !(foundstartquote && column.equals(CSVParser.QUOTE));
            if (opening) {
                if (foundstartquote) {
                    throw new ValidationException(5, this.getClass().getName()
                            .concat(".").concat(DebugHelper.getCurrentMethodName()), I18NStrings.STR_TWO_STARTING_QUOTES.toString());
                }
                foundstartquote = true;
            }
            if (foundstartquote) {
                if (fixedline.isEmpty() || opening) {
                    fixedline.add(this.removeQuotes(column));
                }
                else {
                    fixedline.set(fixedlinelastidx, fixedline.get(fixedlinelastidx).concat(this.delimiter)
                            .concat(this.removeQuotes(column)));
                }
            }
            else {
                fixedline.add(this.removeQuotes(column));
            }
            // A bare quote cell that has just opened is not also counted as closing, so the quote
            // stays open; a cell like \"x\" opens and closes at once.
            if (column.endsWith(CSVParser.QUOTE) && !(opening && column.equals(CSVParser.QUOTE))) {
                if (foundstartquote) {
                    foundstartquote = false;
                }
                else {
                    throw new ValidationException(5, this.getClass().getName()
                            .concat(".").concat(DebugHelper.getCurrentMethodName()), I18NStrings.STR_NO_START_QUOTE.toString());
                }
            }
        }
        // A quote still open at the end of the row is an error, so quoted fields never span rows.
        if (foundstartquote) {
            throw new ValidationException(5, this.getClass().getName()
                    .concat(".").concat(DebugHelper.getCurrentMethodName()), I18NStrings.STR_NO_END_QUOTE.toString());
        }
        return fixedline;
    }
}
