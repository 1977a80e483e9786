/*
 * Checks on a fresh seeded database that the repository calls behind StockDatasheetDialog keep
 * their values when read back. These cover name, ISIN, a named identifier, SRD membership in both
 * directions, and a note read after its cache is cleared. A second test inserts a futures segment
 * with SQL and gives a stock a New York market schedule. It then opens the datasheet on the event
 * thread and compares the trading hours label with 09:30 to 16:00 New York time, shown in the
 * system zone.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.StockDatasheetDialog;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Window;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What StockDatasheetDialog saves, and the stock's notes. */
class StockDatasheetTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;

    @BeforeEach
    void openDatabase() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
    }

    @AfterEach
    void closeDatabase() {
        database.shutdown();
    }

    @Test
    void editedFieldsIdentifiersSrdMembershipAndNotesAreKept() throws Exception {
        StockRepository repository = StockRepository.getInstance();
        Stock stock = repository.getStockById(105);
        // Stock 105 starts in the main index, so setting membership to false and then true gives
        // two visible changes.
        assertTrue(repository.isInMainIndex(stock), "the shipped SRD list holds Danone");

        stock.setName("Danone SA");
        stock.setIsin("FR0000120645");
        repository.updateStock(stock);
        // Stored under the key IB.symbol and read back below with getId on the same key.
        repository.saveStockIdentifier(stock, "IB.symbol", "BN");
        IndexRepository.getInstance().updateSrdMembership(stock, false);

        // Read again from the repository instead of reusing the edited object.
        Stock read = repository.getStockById(105);
        assertEquals("Danone SA", read.getName());
        assertEquals("FR0000120645", read.getIsin());
        assertEquals("BN", read.getId("IB.symbol"));
        assertFalse(repository.isInMainIndex(read));

        IndexRepository.getInstance().updateSrdMembership(read, true);
        assertTrue(repository.isInMainIndex(read));

        StockNoteCache.getInstance().setNota(105, "objectif 80");
        // Read after clearCache, so the check covers the stored note and not only the cached one.
        StockNoteCache.getInstance().clearCache();
        assertEquals("objectif 80", StockNoteCache.getInstance().getNota(105));
    }

    @Test
    void theTradingHoursOfAFutureQuotedInNewYorkAreShownInLocalTime() throws Exception {
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            // Segment 99, of type FUT, is inserted directly with SQL; reload lets SegmentCache see
            // the new row.
            s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE, HRSOPEN, HRSCLOSE, POIDS) VALUES (99, 1, 'Futures', 'FUT', 540, 1050, 1)");
        }
        SegmentCache.getInstance().reload();
        Stock future = StockRepository.getInstance().getStockById(105);
        future.setSegment(SegmentCache.getInstance().getSegment(99));
        ZoneId newYork = ZoneId.of("America/New_York");
        // Open and close are minutes after midnight in the New York zone: 9 x 60 + 30 is 09:30 and
        // 16 x 60 is 16:00.
        future.setMarketSchedule(new MarketSchedule(TimeZone.getTimeZone(newYork), 9 * 60 + 30, 16 * 60));

        String[] hours = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            new StockDatasheetDialog(future, null);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && Messages.getLocalizedString("lib.datasheet").equals(((JDialog) window).getTitle())) {
                    // The value is the component right after the Trading Hours label within the
                    // same parent.
                    JLabel title = QuoteDialogs.findWhere(window, JLabel.class, l -> "Trading Hours".equals(l.getText()));
                    List<Component> cells = Arrays.asList(title.getParent().getComponents());
                    hours[0] = ((JLabel) cells.get(cells.indexOf(title) + 1)).getText();
                    window.dispose();
                }
            }
        });

        // 09:30 to 16:00 in New York today, read on a local clock.
        DateTimeFormatter local = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());
        // Uses today's New York date, so the offset matches the one in force on the day the test
        // runs. For example, when New York is six hours behind the system zone, the expected text
        // is 15:30 - 22:00.
        ZonedDateTime today = ZonedDateTime.now(newYork);
        assertEquals(local.format(today.with(LocalTime.of(9, 30))) + " - " + local.format(today.with(LocalTime.of(16, 0))), hours[0]);
    }
}
