/*
 * Collects text in memory through PrintWriters and uploads it as a text/plain part.
 */
package com.garverel.issues.client.form;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class TextAttachment extends Attachment {

    private String name;
    private StringWriter buffer = new StringWriter();

    public TextAttachment(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public PrintWriter getBuffer() {
        // Each call returns a new auto-flushing writer over the same buffer, so text written
        // through every call accumulates.
        return new PrintWriter(buffer, true);
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Encoded with the platform default charset.
        out.write(buffer.toString().getBytes());
        out.flush();
    }

    @Override
    public String getContentType() {
        return "text/plain";
    }

}
