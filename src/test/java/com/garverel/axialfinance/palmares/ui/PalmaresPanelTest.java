/*
 * Stores five daily ticks of one stock in the daily tick cache of an HSQL database, then drives
 * the movers panel as a user would: a new stock list, the two date pickers and the compute button.
 * It reads the first table row once the model has rows, polling because the row does not appear at
 * once. The expected values follow from the ticks: a first close of 10 and a last close of 15 give
 * (15 − 10) / 10 = 0.5. The high of 16 gives (15 − 16) / 16 = −0.0625, and the low of 8 gives (15
 * − 8) / 8 = 0.875.
 */
package com.garverel.axialfinance.palmares.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.commun.i18n.Messages;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The historical top movers over a period show, per stock, the first and last closes and
 * their variation, the highest high and lowest low with their dates and the moves from them to the
 * last close.
 */
class PalmaresPanelTest {

    @TempDir
    Path dataFolder;

    @Test
    void computingAPeriodFillsTheRowOfEachStockFromItsDailyQuotes() throws Exception {
        // The data path and component manager are set before the database opens and the panel is
        // built.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        assertTrue(new HsqlDatabase("hello").open());
        Stock stock = new Stock();
        stock.setId(616161L);
        stock.setName("MOVER");
        Date d1 = day(2), d2 = day(3), d3 = day(4), d4 = day(5), d5 = day(6);
        List<Tick> ticks = new ArrayList<>();
        // The expected values bear out the argument order: date, open, high, low, close, then
        // volume.
        ticks.add(new Tick(d1, 10, 10, 10, 10, 100));
        ticks.add(new Tick(d2, 11, 16, 11, 12, 100));
        ticks.add(new Tick(d3, 11, 11, 8, 9, 100));
        ticks.add(new Tick(d4, 10, 11, 10, 11, 100));
        ticks.add(new Tick(d5, 14, 15, 14, 15, 100));
        DailyTickCache.getInstance().mergeTicks(stock, ticks);

        PalmaresPanel[] panel = new PalmaresPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new PalmaresPanel();
            List<Stock> stocks = new ArrayList<>();
            stocks.add(stock);
            // An action event with the stock list as its source and the command "newliste" gives
            // the panel its stocks.
            panel[0].actionPerformed(new ActionEvent(stocks, 0, "newliste"));
            List<DatePickerPanel> pickers = find(panel[0], DatePickerPanel.class);
            // The first picker takes the start and the second the end. d1 to d5 covers all five
            // ticks.
            pickers.get(0).setDate(d1);
            pickers.get(1).setDate(d5);
            for (AbstractButton b : find(panel[0], AbstractButton.class)) {
                // Every button whose text contains the localized compute verb is clicked.
                if (b.getText() != null && b.getText().contains(Messages.getLocalizedString("verb.compute"))) {
                    b.doClick();
                }
            }
        });
        JTable table = find(panel[0], JTable.class).get(0);
        // Waits up to 100 × 50 ms for the first row to appear.
        for (int i = 0; i < 100 && table.getModel().getRowCount() == 0; i++) {
            Thread.sleep(50);
        }
        Object[] row = new Object[10];
        // The model is read on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            for (int c = 0; c < row.length; c++) {
                row[c] = table.getModel().getValueAt(0, c);
            }
        });
        assertEquals("MOVER", row[0]);
        assertEquals(10.0, (Double) row[1], 1e-9);         // first close
        assertEquals(15.0, (Double) row[2], 1e-9);         // last close
        assertEquals(0.5, (Double) row[3], 1e-9);          // variation
        assertEquals(16.0, (Double) row[4], 1e-9);         // highest high
        assertEquals(d2, row[5]);
        assertEquals(-0.0625, (Double) row[6], 1e-9);      // last close against the high
        assertEquals(8.0, (Double) row[7], 1e-9);          // lowest low
        assertEquals(d3, row[8]);
        assertEquals(0.875, (Double) row[9], 1e-9);        // last close against the low
    }

    private static Date day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Clearing the calendar zeroes the time fields, so each date is local midnight of its day
        // and matches the tick dates exactly.
        c.clear();
        c.set(2021, Calendar.SEPTEMBER, dayOfMonth);
        return c.getTime();
    }

    /**
     * Searches depth-first, the same way as in the help dialog test, and also searches inside
     * matches that are containers.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }
}
