/*
 * Tests the alert service end to end on a database opened in a temporary data folder. Price events
 * go in through processEvent, and the outcomes are read from the journal, the alert's events, the
 * loader threads and the alerts table's context menu. Each test registers its alerts with the
 * shared AlertManager and removes them in a finally block, so later tests do not see them. Results
 * produced on other threads are awaited by bounded polling.
 */
package com.garverel.axialfinance.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.graphiques.palmares.QuoteSeriesManager;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The real-time alert service watches the feed of the stocks that carry an alert; a
 * price crossing the alert's level writes the alert into the alert journal.
 */
class AlertServiceTest {

    /**
     * JUnit gives each test a fresh folder, used as the data path for the database and
     * configuration.
     */
    @TempDir
    Path dataFolder;

    @Test
    void aTradeCrossingALevelIsJournalledAndOtherStocksAreIgnored() throws Exception {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        assertTrue(new HsqlDatabase("hello").open());
        AlertJournal journal = new AlertJournal();
        // The journal is registered under this key before the service starts, and the test later
        // reads this same instance's text.
        ContexteBourse.put("frameJournalAlertes", new PersistedFrameController(journal));

        Stock stock = new Stock();
        stock.setId(424242L);
        stock.setName("WATCHED");
        Stock other = new Stock();
        other.setId(434343L);

        // With an active price-reach alert at level 10, the trade at 9 stays below the level and
        // the one at 10.2 is the crossing.
        PriceAlert alert = new PriceAlert(Alert.AlertType.PRICE_REACH);
        alert.setStock(stock);
        alert.setAlertActive(true);
        alert.setHorizontalLevel(10);
        NotificationSettings feed = new NotificationSettings();
        feed.setPaper(true);
        alert.setFeed(feed);
        AlertManager.getInstance().addAlert(alert);

        AlertService service = new AlertService();
        service.start();
        try {
            // Sent first so that an event for a stock without any alert passes through the service
            // before the watched stock's trades.
            service.processEvent(new StreamingEvent(other, "LastTick!", new Trade(other, new Date(), 9, 1)));
            service.processEvent(new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(), 9, 1)));
            service.processEvent(new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(), 10.2, 1)));
            // Journalling happens off the test thread, so the text is polled every 50 ms for up to
            // 100 rounds, about 5 seconds.
            for (int i = 0; i < 100 && !journal.getText().contains("WATCHED"); i++) {
                Thread.sleep(50);
            }
            assertTrue(journal.getText().contains("WATCHED"));
            // Exactly one event: the trade at 9 does not fire, and the one at 10.2 fires once.
            assertEquals(1, alert.getEvents().size());
        } finally {
            service.stop();
            AlertManager.getInstance().removeAlert(stock, alert);
        }
        // Confirms that the removal left no alert for this stock id in the shared manager.
        assertFalse(AlertManager.getInstance().hasAlerts(stock.getId()));
    }

    @Test
    void tradesArrivingWhileASignalAlertLoadsItsSeriesStartOneLoadOnly() throws Exception {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        assertTrue(new HsqlDatabase("hello").open());

        Stock stock = new Stock();
        stock.setId(454545L);
        stock.setName("SIGNALED");
        QuoteSeriesManager series = QuoteSeriesManager.getInstance();
        // An empty tick store for the stock's id is put in place before the alert is added.
        series.getTickSeries().put(stock.getId(), new TickStore());
        SignalAlert alert = new SignalAlert();
        alert.setStock(stock);
        alert.setAlertActive(true);
        alert.setPeriod(Periodicite.DAILY);
        AlertManager.getInstance().addAlert(alert);

        AlertService service = new AlertService();
        service.start();
        try {
            // The series load of the alert waits on the series manager, as a slow load would.
            synchronized (series) {
                service.processEvent(new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(), 9, 1)));
                // Waits up to about 2 seconds, 100 rounds of 20 ms, for the loader thread started
                // by the first trade to appear.
                for (int i = 0; i < 100 && loadsRunning() == 0; i++) {
                    Thread.sleep(20);
                }
                // Four more trades, at 9, 10, 11 and 12, arrive while the first load is blocked.
                for (int i = 0; i < 4; i++) {
                    service.processEvent(new StreamingEvent(stock, "LastTick!", new Trade(stock, new Date(), 9 + i, 1)));
                }
                // The half-second pause gives any extra loader time to start before counting; a
                // count of 1 means the later trades started none.
                Thread.sleep(500);
                assertEquals(1, loadsRunning());
            }
            // Leaving the synchronized block lets the load finish; the alert must then report
            // itself initialized within about 2 seconds.
            for (int i = 0; i < 100 && !alert.isInitialized(); i++) {
                Thread.sleep(20);
            }
            assertTrue(alert.isInitialized());
        } finally {
            service.stop();
            AlertManager.getInstance().removeAlert(stock, alert);
        }
    }

    /** The context menu of the alerts table edits the alert right-clicked, not the one selected before. */
    @Test
    void theContextMenuOfAnAlertRowEditsThatAlert() throws Exception {
        HsqlDatabase database = QuoteDialogs.openProgram(dataFolder);
        List<Stock> stocks = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegmentsByExchange(1).get(0));
        PriceAlert selected = new PriceAlert(Alert.AlertType.PRICE_REACH);
        selected.setStock(stocks.get(0));
        selected.setFeed(new NotificationSettings());
        PriceAlert clicked = new PriceAlert(Alert.AlertType.PRICE_REACH);
        clicked.setStock(stocks.get(1));
        clicked.setFeed(new NotificationSettings());
        AlertManager.getInstance().addAlert(selected);
        AlertManager.getInstance().addAlert(clicked);
        try {
            SwingUtilities.invokeAndWait(() -> {
                AlertTreeTable table = new AlertTreeTable();
                JFrame frame = new JFrame();
                frame.add(new JScrollPane(table));
                frame.pack();
                frame.setVisible(true);
                // The row of the selected alert is selected first, so a menu acting on the table
                // selection would open the wrong alert.
                table.setRowSelectionInterval(rowOf(table, selected), rowOf(table, selected));
                Rectangle cell = table.getCellRect(rowOf(table, clicked), table.convertColumnIndexToView(AlertColumns.nameColumn.getIndex()), true);
                // A right-button press, with the popup-trigger flag set, 5 pixels inside the name
                // cell of the clicked alert's row.
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                        cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
            });
            // invokeLater rather than invokeAndWait, so the test thread stays free to wait for the
            // dialog while the click's action runs. The open popup is the first element of the
            // menu selection path, and its first component is the item clicked.
            SwingUtilities.invokeLater(() -> ((JMenuItem) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0)).doClick());
            Window dialog = QuoteDialogs.awaitWindow(w -> w instanceof Dialog);
            // The dialog title must name the right-clicked alert's stock, not the selected one's.
            assertEquals(Messages.getLocalizedString("lib.modify.alert") + " " + clicked.getStock().getName(), ((Dialog) dialog).getTitle());
        } finally {
            AlertManager.getInstance().removeAlert(selected.getStock(), selected);
            AlertManager.getInstance().removeAlert(clicked.getStock(), clicked);
            QuoteDialogs.closeProgram(database);
        }
    }

    /**
     * Index of the row whose tree node holds this very alert object, compared by identity; -1 when
     * no row shows it.
     */
    private static int rowOf(AlertTreeTable table, Alert alert) {
        for (int row = 0; row < table.getRowCount(); row++) {
            if (((DefaultMutableTreeNode) table.getPathForRow(row).getLastPathComponent()).getUserObject() == alert) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Counts live threads across the whole JVM whose name starts with InitAlert.
     */
    private static long loadsRunning() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("InitAlert")).count();
    }
}
