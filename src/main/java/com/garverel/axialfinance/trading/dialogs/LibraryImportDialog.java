/*
 * Shows a non-modal window that lists library entries fetched by a LibraryDownloader for one
 * category and folder, and shows the selected entry's description below the list. The Import
 * button starts a daemon ImportThread. That thread walks the selected rows, converts each view row
 * to a model index, passes that entry's resource path to the subclass's importLibrary, and then
 * calls onImportDone once. The table, the downloader's entry list and the model are shared state,
 * and every row lookup assumes the entry list is in model-row order. Subclasses can use
 * downloadFile to fetch a resource into a temporary file, optionally gzip-compressed.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.commons.ProgressDialog;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.IOUtils;

/**
 * Base class for the "import from site" dialogs (indicators, signals, rules, strategies).
 */
public abstract class LibraryImportDialog {

    /**
     * Non-modal frame built in the constructor; it is also the parent of the progress and error
     * dialogs.
     */
    protected DialogFrame dialog;
    /**
     * Null when the two-argument constructor is used; show passes it unchanged to WindowPlacement.
     */
    protected JFrame owner;
    private DataTable<LibraryEntry> table;
    private JTextArea commentArea;
    /**
     * Fills the table model with entries; its entry list is indexed by model row in both the
     * selection listener and ImportThread.
     */
    private LibraryDownloader loader;
    protected String category;
    protected String folder;
    protected ProgressDialog progressDialog;

    protected Logger logger;

    protected LibraryImportDialog(String cat, String fldr) {
        this.logger = Logger.getLogger(this.getClass().getName());
        this.category = cat;
        this.folder = fldr;
        // The title joins the localized site-import label with the category title; an unrecognised
        // category leaves the part after the colon empty.
        this.dialog = new DialogFrame(Messages.getLocalizedString("lib.siteimport") + " : " + getCategoryTitle(cat));
        dialog.setModal(false);

        Icons.applyDefaultIcons(dialog);

        // Runs last because buildUi reads category and folder to build the downloader's path.
        buildUi();
    }

    protected LibraryImportDialog(String cat, String fldr, JFrame window) {
        this.logger = Logger.getLogger(this.getClass().getName());
        this.category = cat;
        this.folder = fldr;
        this.owner = window;
        this.dialog = new DialogFrame(Messages.getLocalizedString("lib.siteimport") + " : " + getCategoryTitle(cat), window);
        dialog.setModal(false);

        Icons.applyDefaultIcons(dialog);

        buildUi();
    }

    private void buildUi() {
        DataTableModel<LibraryEntry> model = new DataTableModel<>(
                new Column2<LibraryEntry>()
                        .setLocalizedTitle("word.name")
                        .setWidth(350)
                        .setValueGetter(LibraryEntry::getName),
                new Column2<LibraryEntry>()
                        .setLocalizedTitle("word.author")
                        .setWidth(100)
                        .setValueGetter(LibraryEntry::getAuthor)
        );

        table = new DataTable<>(model);
        table.setColumnControlVisible(false);
        table.setRowSelectionAllowed(true);
        table.getTableHeader().setReorderingAllowed(false);
        // Shows the description of the lowest selected row, converting the view index to a model
        // index so a sorted table still shows the right entry; an empty selection leaves the
        // previous text in place.
        table.getSelectionModel().addListSelectionListener(e -> {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

            if (!lsm.isSelectionEmpty()) {
                int selectedRow = lsm.getMinSelectionIndex();
                LibraryEntry entry = loader.getEntries().get(table.convertRowIndexToModel(selectedRow));

                commentArea.setText(entry.getDescription());
            }
        });


        commentArea = new JTextArea();
        commentArea.setEditable(false);
        commentArea.setWrapStyleWord(true);
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);

        JScrollPane commentScroller = new JScrollPane(commentArea);
        commentScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        JButton importButton = Buttons.createButton(Messages.getLocalizedString("verb.import"));
        // Each click makes a fresh thread and progress dialog; setProgress must come before start
        // because run uses the progress dialog from its first statement.
        importButton.addActionListener(e -> {
            ImportThread importThread = new ImportThread();
            ProgressDialog progress = new ProgressDialog(dialog);
            importThread.setProgress(progress);
            progress.setVisible(true);
            importThread.start();
        });

        JPanel mainPanel = new JPanel(new MigLayout("ins 0, fill, wrap 1", "[fill]", "[][]1u[][]"));

        mainPanel.add(new JLabel(Messages.getLocalizedString("word.library") + " :"));
        mainPanel.add(new JScrollPane(table), "height 300");
        mainPanel.add(new JLabel(Messages.getLocalizedString("word.comment") + " :"));
        mainPanel.add(commentScroller, "height 130");

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(mainPanel);
        dialog.addBas(importButton, closeButton);

        // The remote path is category and folder joined by a slash, so category "regles" and
        // folder "macd" give "regles/macd"; the downloader is created only after the model and
        // dialog it receives exist.
        loader = new LibraryDownloader(dialog, model, category + "/" + folder);
        loader.start();
    }

    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(owner, dialog);
        dialog.setVisible(true);
    }


    /**
     * Imports the selected library resource.
     *
     * @param remotePath resource of the selected library entry
     */
    protected abstract void importLibrary(String remotePath);

    /**
     * Called once on the import thread after every selected entry has gone through importLibrary,
     * and not at all when nothing is selected; importLibrary also runs on that thread, not the
     * Swing event thread.
     */
    protected abstract void onImportDone();

    private class ImportThread extends Thread {

        private ProgressDialog progress;

        public ImportThread() {
            super("ThreadImportBiblio");
            // Daemon, so an import still running does not keep the JVM alive.
            this.setDaemon(true);
        }

        @Override
        public void run() {
            // The selection count is read once; each loop step reads the selected rows again and
            // converts the i-th one to a model index.
            int length = table.getSelectedRows().length;

            if (length > 0) {
                // Progress counts entries: with three rows selected it moves 0, 1, 2, 3, and each
                // step is set only after importLibrary returns.
                progress.setMaximum(length);
                progress.setProgress(0);

                for (int i = 0; i < length; i++) {
                    // Selected view rows are converted to model indexes, as in the selection
                    // listener.
                    String remotePath = loader.getEntries().get(table.convertRowIndexToModel(table.getSelectedRows()[i])).getResource();

                    progress.onText(remotePath);
                    importLibrary(remotePath);
                    progress.setProgress(i + 1);
                }
                onImportDone();

                // The finished text stays for one second before the progress dialog closes; an
                // interrupt only prints the stack trace, and the dialog still closes.
                progress.onText(Messages.getLocalizedString("word.finished"));
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progress.dispose();
            } else { // aucun fichier selectionne
                // With no selection the progress dialog is closed first, then an error message is
                // shown over the library window.
                progress.dispose();
                JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.noselectfile"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            }
        }

        public void setProgress(ProgressDialog progress) {
            this.progress = progress;
        }
    }

    /**
     * Maps the four internal category keys to localized titles; any other value, including null,
     * gives an empty string.
     */
    private String getCategoryTitle(String cat) {
        if ("indicateurs".equals(cat)) {
            return Messages.getLocalizedString("word.indics");
        } else if ("signaux".equals(cat)) {
            return Messages.getLocalizedString("word.signals");
        } else if ("regles".equals(cat)) {
            return Messages.getLocalizedString("word.rules");
        } else if ("strategies".equals(cat)) {
            return Messages.getLocalizedString("word.strategies");
        } else {
            return "";
        }
    }

    /**
     * Download a file from the library server into a temporary file.
     *
     * @param folderName remote path
     * @param fileName   prefix of the temporary file
     * @param gzip       true if the file should be gzipped, false otherwise.
     */
    protected File downloadFile(String folderName, String fileName, boolean gzip) {
        // Stays null if building the URL or opening the connection fails before the temporary file
        // is created, and the method then returns null.
        File out = null;
        HttpURLConnection conn = null;

        try {
            // The path is appended to a fixed base address after spaces and colons are escaped.
            URL requestUrl = new URL("https://data.example/" + encodeUrlPath(folderName));
            conn = (HttpURLConnection) requestUrl.openConnection();
            // The request carries the stored license code in the X-License header.
            conn.addRequestProperty("X-License", new LicenseStore().readLicense().getCode());
            // Connect and read waits are each capped at ten seconds; a timeout surfaces as an
            // IOException and is logged below.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);

            // File.createTempFile needs a prefix of at least three characters and otherwise throws
            // IllegalArgumentException, which is not caught here; the empty suffix gives the file
            // no extension.
            out = File.createTempFile(fileName, "");

            // Status codes of 400 or more are logged with the server's message, and the temp file,
            // already created and still empty, is returned anyway.
            if (conn.getResponseCode() >= 400) {
                logger.severe("Erreur download file du server : " + conn.getResponseMessage());
                return out;
            }

            OutputStream outStream = new FileOutputStream(out);

            // With gzip set, the response bytes are compressed as they are written, so the temp
            // file holds a gzip stream of the downloaded content.
            if (gzip) {
                outStream = new GZIPOutputStream(outStream);
            }
            IOUtils.copy(conn.getInputStream(), outStream);

            // finish writes the gzip trailer before the underlying file stream is closed.
            if (gzip) {
                ((GZIPOutputStream) outStream).finish();
            }
            outStream.close();

        } catch (IOException e) {
            // An I/O failure after the temp file exists still returns that file, which may be
            // empty or hold a partial copy.
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            // The connection is released on every path, including the early return on an HTTP
            // error.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return out;
    }

    /**
     * Naive single-pass encoder: replaces ' ' and ':' with their percent-escapes.
     * Other characters are left as-is.
     */
    private String encodeUrlPath(String str) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            String part = str.substring(i, i + 1);

            // Slashes are kept, so the folder separators in the remote path survive; for example
            // "my rules:v2" becomes "my%20rules%3Av2".
            if (ch == ' ') {
                part = "%20";
            } else if (ch == ':') {
                part = "%3A";
            }
            buf.append(part);
        }
        return buf.toString();
    }


}
