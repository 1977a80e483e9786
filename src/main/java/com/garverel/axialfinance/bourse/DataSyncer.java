/*
 * Keeps the local data directory in step with a zipped copy held on a remote HTTPS server,
 * addressed by product name and license. Downloading first reads the server file's Last-Modified
 * time with a HEAD request and compares it with the time stored in a local sync properties file.
 * It restores the archive only when the server copy is newer. Uploading zips the directory, posts
 * it as multipart form data and records the time the server reports. The license must be set
 * before either call, since it ends the URL, and neither public method lets an exception reach its
 * caller.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.commun.i18n.Messages;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Synchroniseur de données persistées localement avec le serveur
 */
public class DataSyncer {

    private Logger log = Logger.getLogger(getClass().getName());

    /**
     * Bound to the data path read when this object is created, so a later change of that path
     * doesn't move the archive.
     */
    private final DataArchive zipper = new DataArchive(new File(ContexteBourse.getDataPath()));

    private String license;
    /**
     * When true, the upload sends the server's current modification time as the previous sync,
     * instead of the time stored locally.
     */
    private boolean forceSync;

    public void setEncrypt(boolean encrypt) {
        zipper.setEncrypt(encrypt);
    }

    public void setKey(String key) {
        zipper.setKey(key);
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setForceSync(boolean forceSync) {
        this.forceSync = forceSync;
    }

    private Configuration loadSyncConfig() throws ConfigurationException {
        PropertiesConfiguration config = new PropertiesConfiguration(new File(ContexteBourse.getDataPath(), "props_var/sync.properties"));
        // With auto-save on, every setProperty call writes the file at once, so the recorded sync
        // time persists without an explicit save.
        config.setAutoSave(true); // enregistrement automatique dans le fichier
        return config;
    }

    private String getSyncProduct() {
        if (PlatformInfo.isPlatform()) {
            // Selects the test product only when the web-start codebase contains "-test" and the
            // support property is not "true". For example, a test codebase with no support
            // property gives the "-test" suffix.
            boolean test = System.getProperty("jnlp.codebase") != null && System.getProperty("jnlp.codebase").contains("-test")
                    && !"true".equals(System.getProperty("jnlp.fortuneo.support"));
            return "livetrader" + (test ? "-test" : "");
        }
        return "axialfinance";
    }

    private URL buildSyncUrl() throws IOException {
        String defScheme = "https";
        return new URL(defScheme + "://storage.example/sync/" + getSyncProduct() + "/" + license);
    }

    /**
     * Synchronise les données depuis le serveur: récupère le fichier sur le serveur et le dézippe localement
     */
    public void synchronizeFromServer() {
        log.info("Récupération des données de l'utilisateur sur le serveur...");
        try {
            URL syncUrl = buildSyncUrl();

            // on obtient la date de modification du fichier sur le serveur
            long lastModified = fetchLastModified(syncUrl);
            log.info("Données synchronisées sur le serveur le " + new Date(lastModified));

            // confirmation demandée si la sauvegarde du serveur date de plus de 180 jours
            if (lastModified > 0 && System.currentTimeMillis() > lastModified + (180L * 24L * 3600L * 1000L)) {
                log.info("Ancienne sauvegarde détectée, demande de confirmation à l'utilisateur");
                if (JOptionPane.showConfirmDialog(null, Messages.format("lib.sync.overwrite-confirmation", new Date(lastModified)),
                        Messages.getLocalizedString("lib.sync.title"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    log.info("Synchronisation annulée par l'utilisateur");
                    return;
                }
                else {
                    log.info("Synchronisation confirmée par l'utilisateur");
                }
            }

            Configuration config = loadSyncConfig();
            long lastSynced = config.getLong("last-modified", 0);
            log.info("Données synchronisées en local le " + new Date(lastSynced));

            // Downloads only when the server copy is strictly newer. For instance, server 1000 and
            // local 0 downloads, while server 1000 and local 1000 does not. A server time of 0
            // never exceeds a stored time of 0 or more.
            if (lastModified > lastSynced) {
                log.info("Récupération des données sur le serveur...");
                File tempFile = File.createTempFile("sync-", ".zip");
                FileUtils.copyURLToFile(syncUrl, tempFile);
                // The archive is restored before the new time is recorded. A restore that throws
                // therefore skips the update, and the next call tries again.
                zipper.restoreArchive(tempFile);
                config.setProperty("last-modified", String.valueOf(lastModified));

                tempFile.delete();
                log.info("Synchronisation des données effectuée avec succes...");
            }
            else {
                log.info("Pas de synchronisation nécessaire");
            }
        }
        catch (InvalidKeyException ex) {
            // A missing or invalid encryption key gets a warning dialog for the user; any other
            // exception is only logged.
            log.log(Level.SEVERE, "Impossible d'effectuer la synchronisation, clef de cryptage non spécifiée ou non valide", ex);
            JOptionPane.showMessageDialog(null,
                    Messages.getLocalizedString("lib.sync.warning"), Messages.getLocalizedString("lib.sync.title"), JOptionPane.WARNING_MESSAGE);
        }
        catch (Exception ex) {
            log.log(Level.SEVERE, "Echec de la synchronisation des données depuis le serveur", ex);
        }
    }

    /**
     * Sends a HEAD request so only headers travel, with a five-second connect limit. Any status of
     * 400 or above becomes an IOException carrying the code and message. Otherwise the
     * Last-Modified header is returned, or 0 when the server sends none.
     */
    private long fetchLastModified(URL url) throws IOException {
        HttpURLConnection httpCon = null;
        try {
            httpCon = (HttpURLConnection) url.openConnection();
            httpCon.setRequestMethod("HEAD");
            httpCon.setConnectTimeout(5000);

            if (httpCon.getResponseCode() >= 400) {
                throw new IOException("Impossible d'obtenir la date de modification de " + url + ": " + httpCon.getResponseCode() + " - " + httpCon.getResponseMessage());
            }

            return httpCon.getLastModified();
        }
        finally {
            httpCon.disconnect();
        }
    }

    /**
     * Synchronise les données vers le serveur: zippe les répertoires persistés localement et l'envoie sur le serveur
     */
    public void uploadToServer() {

        log.info("Sauvegarde des données de l'utilisateur sur le serveur (" + ContexteBourse.getDataPath() + ")");

        try {
            File zipped = zipper.createArchive();

            final Configuration config = loadSyncConfig();

            final URL syncUrl = buildSyncUrl();
            MultipartRequest request = new MultipartRequest(syncUrl);
            request.addFile("syncdata", new FilePart(zipped));

            // Outside the platform build, the license and the previous sync time go as extra form
            // fields; the platform build sends only the file.
            if (!PlatformInfo.isPlatform()) {
                request.addField("license", license);
                String previousSync = this.forceSync
                        ? String.valueOf(fetchLastModified(syncUrl)) // récupère la date de dernière synchronisation sur le serveur
                        : config.getString("last-modified", "0");
                request.addField("previous-sync", previousSync);
            }

            request.send();
            // Records the time the server returned for this upload, so a following
            // synchronizeFromServer sees equal times and skips the download.
            config.setProperty("last-modified", String.valueOf(request.getLastModified()));
            log.info("Synchronisation effectuée avec succes");

            // effacement du fichier temp
            zipped.delete();
        }
        catch (Exception ex) {
            log.log(Level.SEVERE, "Echec de la synchronisation des données sur le serveur", ex);
        }

    }

    // implémentation manuelle d'une requête POST multipart/form-data
    private static class MultipartRequest {
        private static final String CRLF = "\r\n";
        private URL url;
        /**
         * LinkedHashMap keeps insertion order, so parts are written in the order they were added.
         * Adding a name twice replaces the earlier value in its original position.
         */
        private Map<String, Object> parts = new LinkedHashMap<>();
        private long lastModified;

        public MultipartRequest(URL url) {
            this.url = url;
        }

        public void addField(String name, String value) {
            parts.put(name, value);
        }

        public void addFile(String name, FilePart filePart) {
            parts.put(name, filePart);
        }

        public void send() throws IOException {
            // The random hex suffix makes it unlikely that the boundary appears inside the zipped
            // data.
            final String boundary = "---------------------------" + Long.toHexString(new Random().nextLong());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("Cache-Control", "no-cache");

            try {
                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                writeParts(dos, boundary);

                // getResponseCode completes the exchange, so it must come after the body is
                // written. A status of 400 or above aborts before the modification time is read.
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("Réponse serveur: " + connection.getResponseCode() + " - " + connection.getResponseMessage());
                }

                // on récupère la date de dernière modification provenant du serveur
                this.lastModified = connection.getLastModified();
                dos.close();
            }
            finally {
                connection.disconnect();
            }
        }

        private long getLastModified() {
            return lastModified;
        }

        private void writeParts(OutputStream baos, String boundary) throws IOException {
            DataOutputStream dos = new DataOutputStream(baos);

            // Each part starts with the boundary line, then its headers, a blank line and the
            // content, and ends with CRLF. A value of any other type gets only the boundary line
            // and CRLF. The closing boundary carries two trailing dashes.
            for (String key : parts.keySet()) {
                dos.writeBytes("--" + boundary + CRLF);

                Object value = parts.get(key);
                if (value instanceof String) {
                    writeField(key, (String) value, dos);
                }
                else if (value instanceof FilePart) {
                    writeFileField(key, (FilePart) value, dos);
                }

                dos.writeBytes(CRLF);
            }
            dos.writeBytes("--" + boundary + "--");
            dos.flush();
        }

        private void writeField(String name, String value, DataOutputStream out) throws IOException {
            // writeBytes keeps only the low byte of each char, so names and values go out intact
            // only when every character fits in one byte.
            out.writeBytes("Content-Disposition: form-data; name=\"" + name + '"' + CRLF + CRLF);
            out.writeBytes(value);
        }

        private void writeFileField(String name, FilePart value, DataOutputStream out) throws IOException {
            out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + value.getFileName() + '"' + CRLF);
            out.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);
            value.writeTo(out);
        }
    }

    static class FilePart {
        private File file;

        public FilePart(File file) {
            this.file = file;
        }

        public String getFileName() {
            return file.getName();
        }

        public void writeTo(OutputStream os) throws IOException {
            // Streams the file into the request through a buffer instead of loading it whole, and
            // closes the file even if the copy fails.
            try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
                IOUtils.copy(is, os);
                os.flush();
            }
        }
    }

}
