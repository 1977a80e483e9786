/*
 * Writes each streaming event to a text file opened at construction, as one tab-separated line:
 * time of receipt in milliseconds, stock id, stock name, topic and value.
 */
package com.garverel.streaming;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link StreamingListener} enregistrant tous les ticks du flux dans un fichier.
 *
 */
public class DumpStreamingListener implements StreamingListener, Closeable {
    protected Logger log = Logger.getLogger(getClass().getName());
    private final BufferedWriter out;

    public DumpStreamingListener() {
        // The default file is named after the current time in milliseconds and is relative to the
        // working directory.
        this(new File("streamdump-" + System.currentTimeMillis() + ".txt"));
    }

    public DumpStreamingListener(File file) {
        try {
            out = new BufferedWriter(new FileWriter(file));
        } catch (IOException e) {
            throw new RuntimeException("Impossible d'enregistrer le flux", e);
        }
    }

    /**
     * Synchronized so that lines from concurrent callers do not interleave. Each line is flushed
     * at once, and write errors, including writes after close, are logged and never reach the
     * caller.
     */
    public synchronized void processEvent(StreamingEvent event) {
        try {
            out.write(String.valueOf(System.currentTimeMillis()));
            out.write("\t");
            out.write(String.valueOf(event.getStock().getId()));
            out.write("\t");
            out.write(event.getStock().getName());
            out.write("\t");
            out.write(event.getTopic());
            out.write("\t");
            out.write(String.valueOf(event.getValue()));
            out.write("\n");
            out.flush();
        } catch (IOException e) {
            log.log(Level.WARNING, "Erreur d'écriture du dump du flux temps réel", e);
        }
    }

    public void close() throws IOException {
        out.close();
    }
}
