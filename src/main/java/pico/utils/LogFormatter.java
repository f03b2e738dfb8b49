/*
 * Formats each log record as one line of timestamp with milliseconds, level, source class and
 * method, and message, followed by the stack trace when the record carries a throwable.
 */
package pico.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pico.io.DateTypeConverter;

public final class LogFormatter extends Formatter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        // The subtracted offset is a multiple of 1000, so the remainder keeps the millisecond part
        // of the time. A time ending in 345 ms gives 345, printed as "345", and 5 ms is printed as
        // "005".
        Long millis = (record.getMillis() - 946684800000L) % 1000;

        sb.append(DateTypeConverter.JavaTimeStampToACSTimeStamp(record.getMillis()))
                .append(".").append(String.format("%03d", millis))
                .append(" ")
                .append(record.getLevel().getLocalizedName())
                .append(" ")
                .append(record.getSourceClassName()).append(".")
                .append(record.getSourceMethodName())
                .append(": ")
                .append(formatMessage(record))
                .append(LINE_SEPARATOR);
        if (record.getThrown() != null) {
            // Any failure while printing the stack trace is ignored, so the record line built
            // above is still returned.
            try {
                StringWriter sw = new StringWriter();
                try (PrintWriter pw = new PrintWriter(sw)) {
                    record.getThrown().printStackTrace(pw);
                }
                sb.append(sw.toString());
            } catch (Exception ex) {
            }
        }
        return sb.toString();
    }
}
