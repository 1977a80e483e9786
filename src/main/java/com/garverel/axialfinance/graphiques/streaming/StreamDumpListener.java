/*
 * Appends each streaming event as one tab-separated line to a dump file: time in milliseconds,
 * stock id, stock name, topic and value. The file is created on the first event in the working
 * directory and named with the creation time in milliseconds.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;

public class StreamDumpListener implements StreamingListener {
    protected Logger log = Logger.getLogger(this.getClass().getName());

    private BufferedWriter writer;

    @Override
    public void processEvent(StreamingEvent event) {
        dumpEvent(event);
    }

    /**
     * Synchronized so that lines from concurrent events never interleave and only one file is ever
     * created.
     */
    protected synchronized void dumpEvent(StreamingEvent event) {
        try {
            if (writer == null) {
                writer = new BufferedWriter(new FileWriter("streamdump-" + System.currentTimeMillis() + ".txt"));
            }

            writer.write(String.valueOf(System.currentTimeMillis()));
            writer.write("\t");
            writer.write(String.valueOf(event.getStock().getId()));
            writer.write("\t");
            writer.write(String.valueOf(event.getStock().getName()));
            writer.write("\t");
            writer.write(event.getTopic());
            writer.write("\t");
            writer.write(event.getValue().toString());
            writer.write("\n");

            // Flushing after each event keeps the file current on disk, at the cost of one write
            // per event.
            writer.flush();
        } catch (IOException e) {
            log.warning("Erreur d'\u00e9criture du dump du flux temps r\u00e9el");
        }
    }
}
