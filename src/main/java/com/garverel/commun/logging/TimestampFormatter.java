package com.garverel.commun.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Une ligne par message : heure (au format donné), niveau, logger et message, suivis de la pile de
 * l'exception éventuelle.
 */
public class TimestampFormatter extends Formatter {

    private final SimpleDateFormat dateFormat;

    /** Ne garder que le nom simple de la classe du logger */
    private final boolean shortNames;

    public TimestampFormatter(String pattern, boolean shortNames) {
        this.dateFormat = new SimpleDateFormat(pattern);
        this.shortNames = shortNames;
    }

    @Override
    public synchronized String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(dateFormat.format(new Date(record.getMillis()))).append(' ');
        sb.append(record.getLevel().getName()).append(' ');
        String name = record.getLoggerName();
        // A record without a logger name gets no bracketed part.
        if (name != null) {
            if (shortNames) {
                // lastIndexOf gives -1 without a dot, so the whole name is kept; "a.b.Foo" gives
                // "Foo".
                name = name.substring(name.lastIndexOf('.') + 1);
            }
            sb.append('[').append(name).append("] ");
        }
        // formatMessage fills in the record's parameters before the line ends.
        sb.append(formatMessage(record)).append(System.lineSeparator());
        if (record.getThrown() != null) {
            StringWriter sw = new StringWriter();
            // The stack trace follows on its own lines and ends with its own line separator.
            record.getThrown().printStackTrace(new PrintWriter(sw));
            sb.append(sw);
        }
        return sb.toString();
    }
}
