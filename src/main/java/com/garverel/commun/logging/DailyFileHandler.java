/*
 * Writes each log record, appended, to a file whose name is the directory, prefix, current date
 * and suffix, using StreamHandler's output stream. The constructor opens today's file. On each
 * record, publish compares today's date with the stored day and opens a new file when they differ.
 * The day field is shared by getFile, open and publish, and it names the file in use. Each record
 * is flushed as soon as it is written.
 */
package com.garverel.commun.logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.time.LocalDate;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Handler écrivant dans un fichier par jour : <dossier>/<préfixe>AAAA-MM-JJ<suffixe>, en ajout.
 * Le fichier change au premier message du jour suivant.
 */
public class DailyFileHandler extends StreamHandler {

    private final File directory;
    private final String prefix;
    private final String suffix;
    /**
     * Set only by open, just before the stream for that date is installed.
     */
    private LocalDate day;

    public DailyFileHandler(String directory, String prefix, String suffix) throws FileNotFoundException, UnsupportedEncodingException {
        this.directory = new File(directory);
        this.prefix = prefix;
        this.suffix = suffix;
        setEncoding("UTF-8");
        setFormatter(new TimestampFormatter("yyyy-MM-dd HH:mm:ss", false));
        open(LocalDate.now());
    }

    /** @return le fichier du jour courant */
    public synchronized File getFile() {
        return new File(directory, prefix + day + suffix);
    }

    private void open(LocalDate date) throws FileNotFoundException {
        // The day must be assigned before getFile runs, because getFile builds the file name from
        // it.
        day = date;
        // StreamHandler flushes and closes the previous stream when a new one is set, so the old
        // day's file is released here.
        setOutputStream(new FileOutputStream(getFile(), true));
    }

    @Override
    public synchronized void publish(LogRecord record) {
        LocalDate today = LocalDate.now();
        if (!today.equals(day)) {
            try {
                open(today);
            } catch (FileNotFoundException e) {
                // The failure goes to the handler's ErrorManager instead of being thrown to the
                // logging caller.
                reportError(null, e, java.util.logging.ErrorManager.OPEN_FAILURE);
            }
        }
        super.publish(record);
        // Flushing after each record keeps the file current even if the program stops without
        // closing the handler.
        flush();
    }
}
