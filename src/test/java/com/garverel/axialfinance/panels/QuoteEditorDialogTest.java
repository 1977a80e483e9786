/*
 * Both tests open a fresh HSQL database in a temporary folder and seed the first stock of segment
 * 0 with three daily ticks. They open the quote editor on that stock through a MainFrame whose
 * initialize() is overridden to do nothing. They then select rows, fire the table's "deleteAction"
 * and answer Yes in the confirmation, and check the table, the stored ticks and, in the first
 * test, the DownloadEventBus listener. Swing state is only touched on the event thread. onEdt,
 * await and awaitWindow poll from the test thread with 50 ms sleeps, and find walks the component
 * tree. Each test ends by disposing both windows and shutting the database down.
 */
package com.garverel.axialfinance.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quote editor lists a stock's daily history newest first; deleting a selection of
 * rows, once confirmed, removes those days from the stored history and tells the download
 * listeners that the stock's quotes changed.
 */
class QuoteEditorDialogTest {

    /**
     * A new empty folder for each test; FreshDatabase.open makes it the data path, so no ticks or
     * stocks carry over between tests.
     */
    @TempDir
    Path dataFolder;

    /** The first stock of the segment the editor opens on (exchange 1, segment 0) on a fresh data folder, with
     * three days of quotes of these volumes. */
    private static Stock seededStock(long volume1, long volume4, long volume5) throws Exception {
        // Preferences and referentials are loaded before the segment cache is reloaded, and all
        // three come before the lookup, so getSegment(0) sees the seeded segments. get(0) throws
        // if segment 0 holds no stock.
        PreferencesStore.getInstance().reload();
        new ReferentialLoader().loadReferentials();
        SegmentCache.getInstance().reload();
        Stock stock = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegment(0)).get(0);
        // The ticks are dated 1, 4 and 5 March 2024. The volumes are parameters so each test can
        // decide the order a sort on volume produces.
        DailyTickCache.getInstance().mergeTicks(stock, Arrays.asList(
                new Tick(day(1), 59, 60, 58, 59.5, volume1),
                new Tick(day(4), 60.1, 61.5, 59.8, 61.2, volume4),
                new Tick(day(5), 61.2, 62, 60.5, 61.75, volume5)));
        return stock;
    }

    /** The editor as the tools menu's lib.edition.cours item opens it, showing the stock. */
    private static Window openEditorOn(Stock stock) throws Exception {
        // Installed on the event thread and waited for, so a platform exists before the editor is
        // asked to show.
        SwingUtilities.invokeAndWait(() -> ContexteBourse.setPlatform(new MainFrame() {
            @Override
            protected void initialize() {
            }
        }));
        // Queued with invokeLater so the test thread stays free to poll; awaitWindow then picks
        // the showing JFrame that contains a TickHistoryPanel.
        SwingUtilities.invokeLater(() -> new QuoteEditorDialog().showDialog());
        Window editor = awaitWindow(w -> w instanceof JFrame && find((Container) w, TickHistoryPanel.class) != null);
        // Selecting the stock in the editor's combo box is what fills the table with its history.
        SwingUtilities.invokeAndWait(() -> find((Container) editor, StockComboBox.class).selectStock(stock));
        return editor;
    }

    private static Date day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so each date is midnight in the default zone and equals
        // the dates stored with the ticks, which the equality checks rely on.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, dayOfMonth);
        return calendar.getTime();
    }

    @Test
    void theConfirmedSelectionIsDeletedFromTheHistoryAndAnnounced() throws Exception {
        HsqlDatabase database = FreshDatabase.open(dataFolder);
        Stock stock = seededStock(900, 1200, 1500);
        List<Stock> announced = new ArrayList<>();
        // the bus holds its listeners weakly: this variable keeps it registered
        StockLoadCallback listener = (source, stocks) -> announced.addAll(stocks);
        DownloadEventBus.getInstance().addListener(listener);

        Window editor = openEditorOn(stock);
        JTable table = find((Container) editor, JTable.class);
        // Three seeded ticks give three rows.
        assertEquals(3, onEdt(table::getRowCount));
        // Row 0 holds 5 March, the newest day.
        assertEquals(day(5), onEdt(() -> table.getValueAt(0, 0)));

        // the two newest days, then the Delete key's action and Yes
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 1));
        // Queued rather than waited for, so the test thread can go on to find and answer the
        // confirmation the action opens.
        SwingUtilities.invokeLater(() -> table.getActionMap().get("deleteAction").actionPerformed(new ActionEvent(table, 0, "")));
        Window confirm = awaitWindow(w -> w instanceof JDialog && find((Container) w, JOptionPane.class) != null);
        // Setting the option pane's value is how a click on Yes closes a JOptionPane dialog, so
        // the action receives YES_OPTION.
        SwingUtilities.invokeAndWait(() -> find((Container) confirm, JOptionPane.class).setValue(JOptionPane.YES_OPTION));
        // await gives up silently after 200 × 50 ms, about 10 s. A timeout therefore shows up as a
        // failure of the assertions that follow.
        await(() -> onEdt(table::getRowCount) == 1);

        assertEquals(day(1), onEdt(() -> table.getValueAt(0, 0)));
        // The range from the epoch to now covers the March 2024 dates, so every stored tick of the
        // stock is returned.
        List<Tick> left = DailyTickCache.getInstance().getTicksBetween(stock, new Date(0), new Date());
        assertEquals(1, left.size());
        assertEquals(day(1), left.get(0).getDate());
        // Exactly one stock is announced, and its id must match the edited stock.
        assertEquals(1, announced.size());
        assertEquals(stock.getId(), announced.get(0).getId());

        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            ContexteBourse.getPlatform().dispose();
        });
        // Removed at the end, so this listener does not receive events from later tests.
        DownloadEventBus.getInstance().removeListener(listener);
        database.shutdown();
    }

    /** The rows deleted from a view sorted on another column are those days and no others. */
    @Test
    void rowsSelectedInAViewSortedByVolumeAreTheDaysDeleted() throws Exception {
        HsqlDatabase database = FreshDatabase.open(dataFolder);
        // Days 1, 4 and 5 get volumes 1500, 900 and 1200, so the view order differs from the
        // newest-first model order.
        Stock stock = seededStock(1500, 900, 1200);

        Window editor = openEditorOn(stock);
        JTable table = find((Container) editor, JTable.class);
        assertEquals(3, onEdt(table::getRowCount));

        // sorted by volume the rows are the 4th, the 5th and the 1st: the last two are deleted
        SwingUtilities.invokeAndWait(() -> {
            // The last model column is sorted ascending: 900, 1200, 1500, i.e. the 4th, the 5th,
            // then the 1st. Taken as model rows, indices 1 and 2 would be the 4th and the 1st
            // (model order 5th, 4th, 1st), which is why the only day allowed to remain is the 4th.
            table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(table.getModel().getColumnCount() - 1, SortOrder.ASCENDING)));
            table.setRowSelectionInterval(1, 2);
        });
        SwingUtilities.invokeLater(() -> table.getActionMap().get("deleteAction").actionPerformed(new ActionEvent(table, 0, "")));
        Window confirm = awaitWindow(w -> w instanceof JDialog && find((Container) w, JOptionPane.class) != null);
        SwingUtilities.invokeAndWait(() -> find((Container) confirm, JOptionPane.class).setValue(JOptionPane.YES_OPTION));
        // The test only waits for the count to move from 3. The stored ticks, not the table, are
        // then checked.
        await(() -> onEdt(table::getRowCount) != 3);

        List<Tick> left = DailyTickCache.getInstance().getTicksBetween(stock, new Date(0), new Date());
        assertEquals(1, left.size());
        assertEquals(day(4), left.get(0).getDate());

        SwingUtilities.invokeAndWait(() -> {
            editor.dispose();
            ContexteBourse.getPlatform().dispose();
        });
        database.shutdown();
    }

    private interface EdtCall<T> {
        T call();
    }

    /**
     * Runs the call on the event thread and blocks until it returns. The checked exceptions of
     * invokeAndWait are wrapped in IllegalStateException so lambdas can use it freely.
     */
    private static <T> T onEdt(EdtCall<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> result.set(call.call()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Returns after at most 200 checks, whether or not the condition held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Each scan runs on the event thread and returns the first showing window, in getWindows
     * order, that passes the predicate. After 200 scans about 50 ms apart it fails with an
     * AssertionError.
     */
    private static Window awaitWindow(Predicate<Window> wanted) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Window found = onEdt(() -> {
                for (Window window : Window.getWindows()) {
                    if (window.isShowing() && wanted.test(window)) {
                        return window;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window not shown");
    }

    /**
     * Depth-first in child order. A matching child is returned without looking inside it; null
     * means no match anywhere below.
     */
    private static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
