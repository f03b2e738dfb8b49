/*
 * Reads lines through the base reader's read(), then splits each non-blank line on the delimiter
 * into a row of fields padded with empty strings up to nofFields, keeping the rows in tabData for
 * getTabData.
 */
package pico.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Read delimited tabular data from a file
 */
public class TabDataReader extends FileReader
{
    protected String delimiter = ";";
    protected List<List<String>> tabData = new ArrayList<>();
    protected int nofFields = 14;
    
    public TabDataReader(String filename, int fields)
    {
        super(filename);
        nofFields = fields;
    }

    public TabDataReader(File f, int noffields)
    {
        super(f);
        nofFields = noffields;
    }
    
    public TabDataReader(int fields)
    {
        nofFields = fields;
    }
    
    public List<List<String>> getTabData()
    {
        return tabData;
    }
    
    public void setDelimiter(String delim)
    {
        delimiter = delim;
    }
    
    public String getDelimiter()
    {
        return delimiter;
    }
    
    @Override
    public boolean read() throws UnsupportedEncodingException, FileNotFoundException, IOException
    {
        // With a file, both the base data and the rows are cleared first; without one, only the
        // previous rows are dropped and the base data stays.
        if (file != null)
            clearData();
        else 
            tabData.clear();
        if (!super.read())
            return false;
        ListIterator<String> i = data.listIterator();
        while (i.hasNext())
        {
            String nextstr = i.next().trim();
            if (nextstr.length() == 0)
                continue;
            // split takes the delimiter as a regular expression and drops trailing empty fields,
            // e.g. "a;b;;" with 4 fields gives [a, b], padded below to [a, b, "", ""]; longer rows
            // are kept whole.
            List<String> newlist = new ArrayList<>(Arrays.asList(nextstr.split(delimiter)));
            // Pad missing trailing fields
            while (newlist.size() < nofFields)
                newlist.add("");
            tabData.add(newlist);
        }
        // False when every line was blank.
        return !tabData.isEmpty();
    }

    @Override
    public void clearData()
    {
        super.clearData();
        tabData.clear();
    }
}
