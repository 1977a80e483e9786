/*
 * Builds and posts a multipart/form-data request: callers add named text values or attachments,
 * then call send. send opens the HTTP connection with a random boundary, writeContent writes each
 * stored part in insertion order through writeParam or writeAttachment, and the response status
 * decides success.
 */
package com.garverel.issues.client.form;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

public class MultipartFormAgent {

    protected Logger log = Logger.getLogger(getClass().getName());
    private static final String CRLF = "\r\n";

    private String url;
    /**
     * LinkedHashMap keeps parts in the order they were first added; adding a name again replaces
     * its value but keeps its original position.
     */
    private Map<String, Object> params = new LinkedHashMap<>();

    public MultipartFormAgent(String url) {
        this.url = url;
    }

    public void addParameter(String name, String value) {
        params.put(name, value);
    }

    public void addParameter(String name, Attachment attachment) {
        params.put(name, attachment);
    }

    public void send() throws IOException {
        log.info("Posting to " + url);

        // Long.toHexString prints the value as unsigned, so a negative long gives 16 hex digits,
        // while 255 gives "ff".
        String boundary = "---------------------------" + Long.toHexString(new Random().nextLong());

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setRequestProperty("Cache-Control", "no-cache");
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeContent(out, boundary);

            // Reading the response code completes the request; a status of 400 or above becomes an
            // IOException, and disconnect in finally runs either way.
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("Réponse serveur: " + code + " - " + conn.getResponseMessage());
            }
            out.close();
        } finally {
            conn.disconnect();
        }
    }

    private void writeContent(OutputStream output, String boundary) throws IOException {
        DataOutputStream out = new DataOutputStream(output);
        // Each part is framed as --boundary, CRLF, its headers, a blank line, its body and a
        // trailing CRLF; after the last part comes --boundary--.
        for (String name : params.keySet()) {
            out.writeBytes("--" + boundary + CRLF);

            Object value = params.get(name);
            if (value instanceof String) {
                writeParam(name, (String) value, out);
            } else if (value instanceof Attachment) {
                writeAttachment(name, (Attachment) value, out);
            }

            out.writeBytes(CRLF);
        }
        out.writeBytes("--" + boundary + "--");
        out.flush();
    }

    private void writeParam(String name, String value, DataOutputStream out) throws IOException {
        out.writeBytes( 
                  "Content-Disposition: form-data; name=\"" + name + '"' + CRLF
                  + CRLF
                 );
        // Values are encoded as ISO-8859-1, so characters outside Latin-1 become '?'.
        out.write(value.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void writeAttachment(String name, Attachment attachment, DataOutputStream out) throws IOException {
    	out.writeBytes(
                      "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + attachment.getName() + '"' + CRLF
                     );
    	out.writeBytes(
                      "Content-Type: " + attachment.getContentType() + CRLF
                      + CRLF
                     );
        attachment.write(out);
    }
}
