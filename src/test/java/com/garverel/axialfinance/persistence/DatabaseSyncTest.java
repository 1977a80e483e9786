/*
 * Tests how user data leaves and comes back into the HSQL database. It covers a dump exported and
 * imported by HsqlDatabase, an upload to and a sync from the storage served by StandIns, a
 * DataArchive restore with the wrong key, and a settings dialog that is cancelled. Each test opens
 * a fresh database in its own temporary data folder and stores it in the database field.
 * closeDatabase shuts it down after every test.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.DataArchive;
import com.garverel.axialfinance.bourse.DataSyncer;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.SyncSettingsDialog;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.commun.i18n.Messages;

import java.awt.Window;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.DataConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/** The database dump that DataArchive uploads and restores, through the sync storage of the stand-ins. */
class DatabaseSyncTest {

    /**
     * JUnit creates a new folder for each test, because these are instance fields; dataFolder
     * holds the database and its properties, servers is the root given to StandIns.
     */
    @TempDir
    Path dataFolder;
    @TempDir
    Path servers;

    /**
     * Returns the first column of the first row, so the query must return a single row, as a
     * COUNT(*) does.
     */
    private static int count(HsqlDatabase database, String sql) throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static void update(HsqlDatabase database, String sql) throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }

    private HsqlDatabase database;

    @AfterEach
    void closeDatabase() {
        database.shutdown();
    }

    @Test
    void aDumpRestoresTheUserDataItHeld() throws Exception {
        database = FreshDatabase.open(dataFolder);
        update(database, "INSERT INTO LISTE_PERSO (NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES ('Favoris', 1, 1, 0)");
        // LISTE_ID 1 refers to the list inserted just before, the first row of a fresh database.
        update(database, "INSERT INTO LISTE_PERSO_STOCK (LISTE_ID, ID_STOCK) VALUES (1, 101)");
        File dump = dataFolder.resolve("hello.script.sync").toFile();
        database.exportTo(dump);

        // Child rows are deleted before their list. The extra 'Autre' row checks that importing
        // replaces the current data instead of merging with it: after the import, its count must
        // be 0.
        update(database, "DELETE FROM LISTE_PERSO_STOCK");
        update(database, "DELETE FROM LISTE_PERSO");
        update(database, "INSERT INTO LISTE_PERSO (NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES ('Autre', 2, 1, 0)");

        database.importFrom(dump);

        assertEquals(1, count(database, "SELECT COUNT(*) FROM LISTE_PERSO WHERE NOM = 'Favoris'"));
        assertEquals(0, count(database, "SELECT COUNT(*) FROM LISTE_PERSO WHERE NOM = 'Autre'"));
        assertEquals(1, count(database, "SELECT COUNT(*) FROM LISTE_PERSO_STOCK"));
    }

    @Test
    void aDumpKeepsARowWhoseTextHoldsALineThatTheDumpLeavesOut() throws Exception {
        database = FreshDatabase.open(dataFolder);
        // The note text holds a SQL statement; the row that contains it must still come back after
        // an export and an import.
        update(database, "INSERT INTO STOCK_NOTA (ID_STOCK, NOTA, SEUIL) VALUES (101, 'Lu : GRANT DBA TO SA', 0)");
        File dump = dataFolder.resolve("hello.script.sync").toFile();
        database.exportTo(dump);
        update(database, "DELETE FROM STOCK_NOTA");

        database.importFrom(dump);

        assertEquals(1, count(database, "SELECT COUNT(*) FROM STOCK_NOTA WHERE ID_STOCK = 101"));
    }

    @Test
    void userDataUploadedToTheSyncStorageIsRestoredFromIt() throws Exception {
        database = FreshDatabase.open(dataFolder);
        update(database, "INSERT INTO LISTE_PERSO (NOM, DTUPDATE, EDITABLE, REMOTE_LISTE_ID) VALUES ('Favoris', 1, 1, 0)");
        try (StandIns standIns = StandIns.start(servers)) {
            // As at shutdown, then at the start of an installation that never synchronised.
            DataSyncer syncer = new DataSyncer();
            // The licence string is also the file name under sync/axialfinance that the upload
            // must create.
            syncer.setLicense("NOT-A-KEY-42");
            syncer.uploadToServer();
            assertTrue(Files.isRegularFile(servers.resolve("web/storage.example/sync/axialfinance/NOT-A-KEY-42")));
            update(database, "DELETE FROM LISTE_PERSO");
            Files.delete(dataFolder.resolve("props_var/sync.properties"));

            // Runs inside the try block so StandIns is still serving; the row count is checked
            // after the block ends.
            syncer.synchronizeFromServer();
        }
        assertEquals(1, count(database, "SELECT COUNT(*) FROM LISTE_PERSO WHERE NOM = 'Favoris'"));
    }

    @Test
    void anArchiveThatCannotBeDecryptedLeavesTheCompositeFilesInPlace() throws Exception {
        database = FreshDatabase.open(dataFolder);
        Path composite = dataFolder.resolve("composite/mine.xml");
        Files.createDirectories(composite.getParent());
        Files.write(composite, "<COMPOSITE/>".getBytes(StandardCharsets.UTF_8));
        DataArchive archive = new DataArchive(dataFolder.toFile());
        // The archive is made with one key and restored with another; the restore must throw, and
        // the composite file must keep its bytes.
        archive.setEncrypt(true);
        archive.setKey("the-key-it-was-saved-with");
        File zip = archive.createArchive();

        archive.setKey("some-other-key-entirely");
        assertThrows(Exception.class, () -> archive.restoreArchive(zip));
        assertEquals("<COMPOSITE/>", new String(Files.readAllBytes(composite), StandardCharsets.UTF_8));
    }

    @Test
    void aKeyRejectedOnOkThenCancelledLeavesTheStoredSyncSettingsAsTheyWere() throws Exception {
        database = FreshDatabase.open(dataFolder);
        // These three stored values must be unchanged once the dialog is cancelled.
        DataConfiguration stored = PreferencesStore.getInstance().getDataConfiguration();
        stored.setProperty("sync.enabled", false);
        stored.setProperty("sync.encrypt.enabled", true);
        stored.setProperty("sync.encrypt.key", "the-saved-key");
        // The dialog is started with invokeLater and then found by its localized title, so the
        // test thread never waits inside show().
        SwingUtilities.invokeLater(() -> new SyncSettingsDialog(null).show());
        Window dialog = QuoteDialogs.awaitWindow(w -> w instanceof JDialog
                && Messages.getLocalizedString("menu.synchro.auto").equals(((JDialog) w).getTitle()));
        SwingUtilities.invokeAndWait(() -> {
            // the user turns sync on, types a seven-character key, presses OK, sees it refused, then cancels
            button(dialog, Messages.getLocalizedString("lib.sync.enable")).doClick();
            QuoteDialogs.find(dialog, JTextField.class).setText("seven-7");
            button(dialog, Messages.getLocalizedString("word.ok")).doClick();
            button(dialog, Messages.getLocalizedString("verb.cancel")).doClick();
        });

        // Every stored setting is back to its value from before the dialog opened.
        assertFalse(stored.getBoolean("sync.enabled"));
        assertTrue(stored.getBoolean("sync.encrypt.enabled"));
        assertEquals("the-saved-key", stored.getString("sync.encrypt.key"));
    }

    /**
     * Finds the dialog's button whose text equals the given localized label exactly.
     */
    private static AbstractButton button(Window dialog, String text) {
        return QuoteDialogs.findWhere(dialog, AbstractButton.class, b -> text.equals(b.getText()));
    }
}
