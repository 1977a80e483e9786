package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.DataTableModel;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Downloads in the background the index of an online library (for example "signaux/signaux.xml")
 * and shows its items in the table model of the import dialog.
 *
 * <p>The index is an XML document whose {@code entry} elements hold a {@code name}, an
 * {@code author}, a {@code description} and the {@code resource} to download:
 * <pre>
 * &lt;library&gt;&lt;entry&gt;&lt;name&gt;RSI&lt;/name&gt;&lt;author&gt;...&lt;/author&gt;
 * &lt;description&gt;...&lt;/description&gt;&lt;resource&gt;rsi.zip&lt;/resource&gt;&lt;/entry&gt;&lt;/library&gt;
 * </pre>
 */
public class LibraryDownloader extends Thread {

    /** Root of the library server, as used by {@link LibraryImportDialog#downloadFile}. */
    private static final String ROOT = "https://data.example/";

    private final Logger logger = Logger.getLogger(getClass().getName());
    private final Component owner;
    private final DataTableModel<LibraryEntry> model;
    private final String path;
    /**
     * Written only on the event thread and read from any thread; it stays empty if the download
     * fails.
     */
    private volatile List<LibraryEntry> entries = Collections.emptyList();

    public LibraryDownloader(Component owner, DataTableModel<LibraryEntry> model, String path) {
        super("LibraryDownloader");
        // A pending download does not keep the JVM running.
        setDaemon(true);
        this.owner = owner;
        this.model = model;
        this.path = path;
    }

    /** Items downloaded so far; empty until the index has been read. */
    public List<LibraryEntry> getEntries() {
        return entries;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            // path is appended to ROOT, which already ends with a slash.
            conn = (HttpURLConnection) new URL(ROOT + path).openConnection();
            conn.addRequestProperty("X-License", new LicenseStore().readLicense().getCode());
            // 10 seconds each for connecting and for reading.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            // Status 400 and above becomes an exception, so its code and message reach the error
            // dialog.
            if (conn.getResponseCode() >= 400) {
                throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                List<LibraryEntry> list = parse(in);
                // entries and the model change together on the event thread, so getEntries()
                // matches the table.
                SwingUtilities.invokeLater(() -> {
                    entries = list;
                    model.setRows(list);
                });
            }
        } catch (Exception e) {
            // Any failure ends here, including reading the license or parsing.
            logger.log(Level.WARNING, "Impossible de lire la bibliothèque " + path, e);
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(owner,
                    Messages.getLocalizedString("mes.site.unavailable") + "\n" + e.getMessage(),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Reads the items of a library index. */
    static List<LibraryEntry> parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Any DOCTYPE makes parsing fail, so no DTD or external entity is loaded.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = factory.newDocumentBuilder().parse(in);
        // Matches entry elements at any depth, in document order.
        NodeList nodes = doc.getElementsByTagName("entry");
        List<LibraryEntry> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            list.add(new LibraryEntry(text(e, "name"), text(e, "author"), text(e, "description"), text(e, "resource")));
        }
        return list;
    }

    private static String text(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        // Only the first matching descendant is used, trimmed; an absent tag gives an empty
        // string.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
