package com.garverel.issues.client.form;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Sends the bytes of a file, under the file's own name and the given MIME type.
 */
public class FileAttachment extends Attachment {

    private File file;
    private String contentType;

    public FileAttachment(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Copies the file as it is on disk at write time. out is flushed but left open for the
        // caller.
        Files.copy(file.toPath(), out);
        out.flush();
    }

    @Override
    public String getContentType() {
        return contentType;
    }

}
