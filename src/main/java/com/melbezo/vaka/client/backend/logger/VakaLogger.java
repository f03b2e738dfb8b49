/*
 * Writes log lines of the form "[timestamp : ] name : LEVEL : text" to a single output stream
 * shared by every logger. That stream is buffered standard output until setOutputStream replaces
 * it. Each logger has a fixed level and prints a message only when its own level's intValue is at
 * least that of the message. Every printed line is encoded as ISO-8859-1 and flushed at once.
 */
package com.melbezo.vaka.client.backend.logger;

import com.melbezo.vaka.client.api.global.LoggingConstants;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Calendar;

public class VakaLogger {

private final LoggingConstants.LogLevel logLevel;
    private String name;
    private final boolean useTimestamp;
    /**
     * Reused for every line and emptied after each write; it is only created when the level is not
     * OFF.
     */
    private StringBuilder sb;
    /**
     * Static, so setOutputStream redirects all loggers at once, including ones created earlier.
     */
    private static OutputStream output = new BufferedOutputStream(System.out);

    public VakaLogger(Object loggedClass, LoggingConstants.LogLevel logLevel) {
        this.name = loggedClass.getClass().getSimpleName();
        // When the name ends with "Impl", that suffix is cut, e.g.
        // "UserImpl" becomes "User".
        if(this.name.endsWith("Impl")) this.name = "" + name.subSequence(0, name.length()-4);
        this.logLevel = logLevel;
        // Copied once here, so each logger keeps the timestamp setting it saw when it was
        // constructed.
        this.useTimestamp = LoggingConstants.Logging.UseTimestamp;

        if(logLevel != LoggingConstants.LogLevel.OFF) sb = new StringBuilder();
        // Appears only if this logger's level admits DEBUG messages.
        log("New logger initiated with loglevel : " + logLevel(),
                LoggingConstants.LogLevel.DEBUG);

    }

    public LoggingConstants.LogLevel logLevel(){
        return logLevel;
    }

    /**
     *  For changing the printing to an output stream.
     */
    public static void setOutputStream(OutputStream _output){
        // Writes a header line with the current timestamp, so separate logs in one stream can be
        // told apart; write failures are only printed.
        output = _output;
        try {
            String header = "\n" + new Timestamp(Calendar.getInstance().getTime().getTime()).toString() + " : New Log created\n";
                output.write(header.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a new message.
     * @param text to log
     * @param logLevel
     */
    public void log(String text,LoggingConstants.LogLevel logLevel){
        // A message prints when the logger's level has an intValue at least as high as the
        // message's: with intValues 3 for the logger and 2 for the message it prints, with 2 and 3
        // it does not.
        if(this.logLevel.intValue() >= logLevel.intValue()){
            if(useTimestamp){
                sb.append(new Timestamp(Calendar.getInstance().getTime().getTime()).toString());
                sb. append(" : ");
            }
            sb.append(name);
            sb.append(" : ");
            sb.append(logLevel.name());
            sb.append(" : ");
            sb.append(text);
            sb.append("\n");

            try {
                output.write(sb.toString().getBytes("ISO-8859-1"));
                // Flushing after each line makes the buffered default stream show messages
                // immediately.
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clears the builder so the next message starts empty.
            sb.setLength(0);
        }
    }
}
