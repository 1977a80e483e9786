/*
 * Tests the online-library import of the indicator editor from start to finish, and also tests the
 * indicator XML writer and reader and the profile editor separately. The first test builds a
 * library under the servers folder from a file written by IndicatorXmlIO. It then opens
 * LibraryIndicatorDialog on the event thread, selects the first row, presses the localized import
 * button and polls the factory until the indicator is there. Two tests write and read indicator
 * files directly. The last test posts mouse events to FrameVariateurs to check that a typed name
 * survives a row change. The GUI tests poll with short sleeps and dispose every window in their
 * finally blocks.
 */
package com.garverel.axialfinance.trading.indicatortools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.ProfileDao;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.trading.indicateurs.FrameVariateurs;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/** The indicator editor's import from the online library, which the stand-ins serve. */
class LibraryIndicatorDialogTest {

    /**
     * The data folder for one test: FreshDatabase opens its database here, and the indicator
     * writer puts its files under its indicateurs subfolder, which is where the copy below reads
     * from.
     */
    @TempDir
    Path data;
    /**
     * Root folder that StandIns is started on; the web/data.example paths below are built beneath
     * it.
     */
    @TempDir
    Path servers;

    @Test
    void anIndicatorChosenInTheLibraryIsDownloadedAndRegistered() throws Exception {
        // The database is opened before the factories are fetched and is shut down in the finally
        // block.
        HsqlDatabase database = FreshDatabase.open(data);
        // The view factory and the indicator factory both come from the component manager and are
        // installed in ContexteBourse, so the lookups below use the same factory instance that the
        // import uses.
        ContexteBourse.setIndicateurViewFactory((GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
        IndicateurFactory factory = (IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory");
        ContexteBourse.setIndicateurFactory(factory);
        // A license.key file is written into the data folder before the dialog opens.
        Files.write(data.resolve("license.key"), List.of("NOT-A-KEY-42"));

        // The library: its index, and an indicator's file as the editor saves it (the import keeps
        // it gzipped).
        new IndicatorXmlIO().saveXml(new ScriptIndicateur("LIBIND", "Indicateur de la bibliothèque", new Parameter[0],
                "close", "", "", Indicateur.TEN, new GraphIndicatorFormat()));
        // The indicator file goes under library/indicateurs and the index goes under indicateurs;
        // the index entry's resource names libind.xml, the lowercase copy made here.
        Path library = Files.createDirectories(servers.resolve("web/data.example/library/indicateurs"));
        Files.copy(data.resolve("indicateurs/LIBIND.xml"), library.resolve("libind.xml"));
        // The locally saved file is removed, so the only copy of LIBIND left is the one in the
        // library.
        Files.delete(data.resolve("indicateurs/LIBIND.xml"));
        // The index holds exactly one entry, so the dialog's table should end up with one row,
        // whose resource is the file copied above.
        Files.writeString(Files.createDirectories(servers.resolve("web/data.example/indicateurs")).resolve("indicateurs.xml"), "<library><entry><name>Indicateur</name>"
                + "<author>Auteur</author><description>Clôture</description><resource>libind.xml</resource></entry></library>");

        try (StandIns standIns = StandIns.start(servers)) {
            // As the indicator editor opens it.
            SwingUtilities.invokeLater(() -> new LibraryIndicatorDialog("indicateurs", "indicateurs.xml", new JFrame()).show());
            // Waits for the window that holds a JTable, which is the dialog once it is shown.
            Window dialog = QuoteDialogs.awaitWindowHolding(JTable.class);
            JTable table = QuoteDialogs.find(dialog, JTable.class);
            // The table fills only after the index has been fetched, so this polls up to 200 times
            // at 50 ms, about ten seconds, before selecting a row.
            for (int i = 0; i < 200 && table.getRowCount() == 0; i++)
                Thread.sleep(50);
            // The selection is made on the event thread; the import then acts on row 0.
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
            QuoteDialogs.click(dialog, Messages.getLocalizedString("verb.import"));
            // The import can finish after the click returns, so the same ten-second poll waits for
            // the factory to know LIBIND.
            for (int i = 0; i < 200 && factory.getIndicateur("LIBIND") == null; i++)
                Thread.sleep(50);
            assertNotNull(factory.getIndicateur("LIBIND"));
            // The label must match the one written into the library file, which shows that the
            // downloaded file was actually read and not just registered by name.
            assertEquals("Indicateur de la bibliothèque", factory.getIndicateur("LIBIND").getLibelle());
        } finally {
            // The database is shut down before the windows are disposed, even when an assertion
            // fails.
            database.shutdown();
            SwingUtilities.invokeAndWait(() -> {
                // Disposes every window in the JVM, including the hidden owner JFrame, so later
                // window searches find none of these.
                for (Window window : Window.getWindows())
                    window.dispose();
            });
        }
    }

    @Test
    void anIndicatorSavedWithAccentsAndAnAmpersandReadsBack() throws Exception {
        // The data path is set directly, with no database; the writer saves under its indicateurs
        // subfolder.
        ContexteBourse.setDataPath(data.toString() + File.separator);
        GraphIndicatorFormat format = new GraphIndicatorFormat();
        // The title contains an ampersand and the comment below contains accented letters; both
        // must survive the XML round trip unchanged.
        format.setTitle("Prix & volume");
        new IndicatorXmlIO().saveXml(new ScriptIndicateur("MYIND", "Mon indicateur", new Parameter[0],
                "close", "Moyenne des clôtures", "", Indicateur.TEN, format));
        IndicatorXmlIO io = new IndicatorXmlIO();
        io.loadFile(data.resolve("indicateurs/MYIND.xml").toFile(), false);
        // getScript returns the indicator the reader built from the file.
        assertEquals("Moyenne des clôtures", io.getScript().getComment());
        assertEquals("Prix & volume", io.getScript().getFormatGrapheIndic().getTitle());
    }

    @Test
    void aSaveThatFailsIsReportedToTheCaller() {
        ContexteBourse.setDataPath(data.toString() + File.separator);
        // A parameter whose value was never set stops the writing half way.
        Parameter period = new Parameter("param0", ParamType.INT);
        period.setKey("periode");
        IndicatorXmlIO io = new IndicatorXmlIO();
        // The writer's failure on that parameter must reach the caller as an IOException.
        assertThrows(IOException.class, () -> io.saveXml(new ScriptIndicateur("NOVAL", "Sans valeur", new Parameter[] {period},
                "close", "", "", Indicateur.TEN, new GraphIndicatorFormat())));
    }

    @Test
    void aNameTypedThenLeftByClickingAnotherProfileIsKept() throws Exception {
        HsqlDatabase database = FreshDatabase.open(data);
        try {
            // Two stored profiles give the table rows 0 and 1, with Alpha first.
            for (String name : List.of("Alpha", "Beta")) {
                ParamRange range = new ParamRange();
                range.setName(name);
                new ProfileDao().insertProfile(range);
            }
            // A separate ParamRange named Alpha is the profile the frame opens on.
            ParamRange alpha = new ParamRange();
            alpha.setName("Alpha");
            SwingUtilities.invokeLater(() -> {
                FrameVariateurs frame = new FrameVariateurs(new JDialog(), alpha);
                frame.setPack();
                frame.setVisible(true);
            });
            Window dialog = QuoteDialogs.awaitWindowHolding(JTable.class);
            JTable table = QuoteDialogs.find(dialog, JTable.class);
            // An empty task on the event thread lets the events queued by showing the frame run
            // before the field is searched.
            SwingUtilities.invokeAndWait(() -> { });
            // The name field is found by its text, Alpha, the name of the profile being edited.
            JTextField name = QuoteDialogs.findWhere(dialog, JTextField.class, f -> "Alpha".equals(f.getText()));
            SwingUtilities.invokeAndWait(name::requestFocusInWindow);
            // Focus is granted asynchronously, so this polls until the field owns it; without
            // focus there would be no focus loss to trigger.
            for (int i = 0; i < 200 && !name.isFocusOwner(); i++)
                Thread.sleep(50);
            // The user types a new name, then clicks the second row: press and release are both
            // queued before the field loses the focus.
            SwingUtilities.invokeAndWait(() -> {
                // The text change and both mouse events happen in one event-thread task, so press
                // and release are already queued before any focus change is processed.
                name.setText("Gamma");
                // The click point is a few pixels inside the cell of row 1, column 0.
                Rectangle row = table.getCellRect(1, 0, true);
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(table, id,
                            System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, row.x + 5, row.y + 3, 1, false, MouseEvent.BUTTON1));
            });
            // Polls until the click has moved the selection to row 1.
            for (int i = 0; i < 200 && table.getSelectedRow() != 1; i++)
                Thread.sleep(50);
            // Flushes any events that the selection change queued, before the table is read.
            SwingUtilities.invokeAndWait(() -> { });
            // The typed name must land on row 0, the profile left, and row 1 must keep Beta
            // instead of taking the edit.
            assertEquals("Gamma", table.getValueAt(0, 0));
            assertEquals("Beta", table.getValueAt(1, 0));
        } finally {
            // Cleanup as in the first test: database first, then every window.
            database.shutdown();
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows())
                    window.dispose();
            });
        }
    }
}
