/*
 * Base for one uploaded part: subclasses give its file name and write its bytes, and the type
 * defaults to generic binary.
 */
package com.garverel.issues.client.form;

import java.io.IOException;
import java.io.OutputStream;

public abstract class Attachment {

    public abstract String getName();
    public abstract void write(OutputStream out) throws IOException;

    public String getContentType() {
        return "application/octet-stream";
    }
}
