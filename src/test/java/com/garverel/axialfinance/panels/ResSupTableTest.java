/*
 * Sets the data path and component manager, opens the "hello" database, then puts one unsaved
 * stock into a ResSupTable's model. It writes a support value in column 1 and a resistance in
 * column 12 through setValueAt. It then reads column 1 back and expects NaN in column 2. After
 * clearing ResSupManager's cache, it expects getOrCreateResSup to return both values, so they must
 * have been stored and not only held in memory.
 */
package com.garverel.axialfinance.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A level typed in the support/resistance list is kept for the stock and stored; its gap
 * to the last close stays empty while the stock has no close.
 */
class ResSupTableTest {

    @TempDir
    Path dataFolder;

    @Test
    @SuppressWarnings("unchecked")
    void aTypedLevelIsStoredForTheStockAndTheGapNeedsALastClose() {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        // The database is opened before any value is typed, so the writes below have somewhere to
        // be stored.
        assertTrue(new HsqlDatabase("hello").open());
        Stock stock = new Stock();
        stock.setId(515151L);
        stock.setName("LEVELS");

        ResSupTable table = new ResSupTable();
        DataTableModel<Stock> model = (DataTableModel<Stock>) table.getModel();
        List<Stock> rows = new ArrayList<>();
        rows.add(stock);
        model.setRows(rows);

        model.setValueAt(12.5, 0, 1);          // long-term support
        model.setValueAt(20.0, 0, 12);         // long-term resistance

        assertEquals(12.5, (Double) model.getValueAt(0, 1), 1e-9);
        // The stock was never given a close, so the gap column yields NaN rather than a number.
        assertTrue(Double.isNaN((Double) model.getValueAt(0, 2)));
        // Without clearing, the lookups below could be answered from the manager's memory and
        // would not prove the values were stored.
        ResSupManager.getInstance().clearCache();
        assertEquals(12.5, ResSupManager.getInstance().getOrCreateResSup(stock, 1, 3).getValue(), 1e-9);
        assertEquals(20.0, ResSupManager.getInstance().getOrCreateResSup(stock, 0, 3).getValue(), 1e-9);
    }
}
