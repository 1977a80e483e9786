/*
 * Wraps another attachment so its bytes are gzip-compressed as written, adding ".gz" to its name.
 */
package com.garverel.issues.client.form;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedAttachment extends Attachment {

    private Attachment attachment;

    public CompressedAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String getName() {
        return attachment.getName() + ".gz";
    }

    @Override
    public void write(OutputStream out) throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(out);
        attachment.write(gos);
        // finish writes the gzip trailer without closing out, so later parts can still be written.
        gos.finish();
        gos.flush();
    }

}
