/*
 * Holds a text as a list of lines, either loaded from a file by read() or handed in through
 * setData. setData drops the file, so a later read() only reports whether data is present instead
 * of rereading a file; setFile points read() at a file again.
 */
package pico.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileReader {

    protected List<String> data = new ArrayList<>();

    protected File file;
    protected BufferedReader mReader;
    public static final String DEFAULT_CHAR_ENCODING = "ISO-8859-1";

    public FileReader(final String filePath) {
        this.file = new File(filePath);
    }

    public FileReader(final File f) {
        this.file = f;
    }

    public FileReader() {
        this.file = null;
    }

    public List<String> getData() {
        return this.data;
    }

    public String getFilePath() {
        // Needs a file to be set; after setData the file is null and this call throws.
        return this.file.getAbsolutePath();
    }

    public String getFileName() {
        return this.file.getName();
    }

    public void setFile(final File f) {
        this.file = f;
    }

    public void setFile(final String filepath) {
        this.file = new File(filepath);
    }

    public void setData(final String newData) {
        // Trims the text, then splits it on any run of CR, LF or CRLF, so blank lines vanish:
        // "a\r\n\r\nb" gives [a, b].
        this.setData(newData.trim().split("(\\r?\\n|\\r)+"));
    }

    public void setData(final String[] newdata) {
        // Copied into an ArrayList because read() and clearData() call clear(), which the
        // fixed-size Arrays.asList list would reject.
        this.setData(new ArrayList<>(Arrays.asList(newdata)));
    }

    public void setData(final List<String> newdata) {
        this.data = newdata;
        this.file = null;
    }

    public boolean read() throws UnsupportedEncodingException, FileNotFoundException, IOException {
        if (this.file == null) {
            if (this.data != null && !this.data.isEmpty()) {
                return true;
            }
            return false;
        }
        if (!this.file.isFile()) {
            return false;
        }
        if (!this.file.canRead()) {
            return false;
        }
        // Old lines are dropped only after the file has passed the checks; a missing or unreadable
        // file keeps the previous data.
        this.data.clear();
        try {
            this.mReader = new BufferedReader(
                    new InputStreamReader(
                            new FileInputStream(this.file),
                            FileReader.DEFAULT_CHAR_ENCODING));
            String linestr;
            while ((linestr = this.mReader.readLine()) != null) {
                this.data.add(linestr);
            }
        }
        finally {
            if (this.mReader != null) {
                this.mReader.close();
            }
        }
        return !this.data.isEmpty();
    }

    public void clearData() {
        this.data.clear();
    }
}
