/*
 * Represents one remote file, addressed by a base context URL plus a relative path, and keeps a
 * local copy in step with it. The metadata getters and the change checks first run a lazy HEAD
 * request, which caches the last-modified time, the length and a hex MD5 header. update uses that
 * cached data to decide whether to call download. download streams the body into a ".part" file,
 * reports progress to an optional listener, and then moves the file into place. getContent reads
 * the whole body as UTF-8 text. Equality and hashing go by the resolved URL.
 */
package com.garverel.update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class URLResource {

    private String context;
    private String path;
    /**
     * Sent as the x-timestamp header, but only on the HEAD request, not on the GET requests.
     */
    private int timestamp;

    /**
     * Set only after a successful HEAD, so a failed request is retried on the next call.
     */
    private boolean initialized;
    private long lastModified;
    private int contentLength;
    /**
     * Stays null when the server sends no Content-MD5-hex header.
     */
    private String contentDigest;

    public URLResource(String context, String path, int timestamp) {
        this.context = context + "/";
        this.path = path;
        this.timestamp = timestamp;
    }

    private void init() throws IOException {
        if(!initialized) {
            HttpURLConnection conn = null;
            try {
                URL url = getURL();
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("HEAD");
                conn.setRequestProperty("x-timestamp", timestamp + "");
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(30000);

                int code = conn.getResponseCode();
                // Only status 400 and above throws; other codes fall through and are cached like a
                // success.
                if(code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new HttpException(url, conn.getResponseCode(), conn.getResponseMessage());
                }

                // HttpURLConnection gives 0 for a missing Last-Modified header and -1 for an
                // unknown length.
                lastModified = conn.getLastModified();
                contentLength = conn.getContentLength();
                contentDigest = conn.getHeaderField("Content-MD5-hex");
                initialized = true;
            } finally {
                if(conn != null) conn.disconnect();
            }
        }
    }

    public String getContext() {
        return context;
    }

    public String getPath() {
        return path;
    }

    public URL getURL() {
        try {
            // Only spaces are percent-escaped; every other character of the path is used as it is.
            return new URL(new URL(context), path.replaceAll(" ", "%20"));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    public long getLastModified() throws IOException {
        init();
        return lastModified;
    }

    public int getContentLength() throws IOException {
        init();
        return contentLength;
    }

    public String getContentDigest() throws IOException {
        init();
        return contentDigest;
    }

    public boolean isContentChanged(File file) throws IOException {
        init();
        if (!file.exists())
            return true;

        // A digest, when present, takes precedence over timestamps.
        if(contentDigest != null)
            return !contentDigest.equals(FileUtils.md5(file));
        return isNewer(file);
    }

    public boolean isNewer(File file) throws IOException {
        init();
        // If the server gave no Last-Modified, lastModified is 0, so this is false for any
        // existing file.
        return file.lastModified() < lastModified;
    }

    public void update(File file, DownloadListener listener) throws IOException {
        if(isContentChanged(file)) download(file, listener);
    }

    public void download(File dest, DownloadListener listener) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        // Creates the missing parent directories of the destination first.
        dest.getAbsoluteFile().getParentFile().mkdirs();
        // Writing to "name.part" means a failed transfer never leaves the destination
        // half-written.
        File temp = new File(dest.getPath()+".part");
        try {
            URL url = getURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);

            if(conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new HttpException(url, conn.getResponseCode(), conn.getResponseMessage());
            }

            int contentLength = conn.getContentLength();
            long lastModified = conn.getLastModified();

            // The first event reports zero progress, and its total is -1 when the length is
            // unknown.
            if (listener != null)
                listener.update(new DownloadEvent(dest.getName(), 0, contentLength, 0));

            in = new BufferedInputStream(conn.getInputStream());
            out = new BufferedOutputStream(new FileOutputStream(temp));

            byte[] buffer = new byte[2048];
            int currentLength = 0;
            int increment;
            while ((increment = in.read(buffer)) != -1) {
                currentLength += increment;
                if (listener != null)
                    listener.update(new DownloadEvent(dest.getName(), currentLength, contentLength, increment));
                out.write(buffer, 0, increment);
            }

            out.flush();
            // The stream is closed before the timestamp is set and the file is replaced, so all
            // bytes are on disk. The close in finally covers the paths that throw.
            out.close();

            // Copying the server time onto the file lets a later isNewer call see it as current.
            temp.setLastModified(lastModified);
            FileUtils.replace(temp, dest);
        } finally {
            if (out != null) out.close();
            if (in != null) in.close();
        }
    }

    public String getContent() throws IOException {
        StringWriter out = new StringWriter();

        URL url = getURL();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);

        if(conn.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            throw new HttpException(url, conn.getResponseCode(), conn.getResponseMessage());
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));

        String ligne;
        // readLine strips line endings, so CRLF turns into "\n" and the last line always ends with
        // "\n".
        while ((ligne = in.readLine()) != null){
            out.write(ligne);
            out.write("\n");
        }

        out.flush();
        out.close();
        in.close();

        return out.getBuffer().toString();
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof URLResource))
            return false;

        // java.net.URL equality and hashing may resolve host names over the network.
        return getURL().equals(((URLResource)o).getURL());
    }

    @Override
    public int hashCode() {
        return getURL().hashCode();
    }

}
