/*
 * Checks that splits saved through NominalDivisionDao read back for their stock in date order,
 * each keeping its ratio and its two adjustment flags. Each test opens a fresh database in a
 * temporary folder and seeds the referential, and shuts the database down afterwards, so no rows
 * carry over between tests.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.actionsmarches.StockPosition;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The splits recorded by SplitDialog, as its table reads them back. */
class NominalDivisionDaoTest {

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

    /**
     * Builds a split on 3 June of the given year. The ratio goes in the price field, and the
     * history and portfolio flags go in quantity and rank as 1 or 0.
     */
    private static StockPosition split(Stock stock, int year, double ratio, boolean history, boolean portfolios) {
        StockPosition split = new StockPosition();
        split.setStock(stock);
        split.setDate(new GregorianCalendar(year, Calendar.JUNE, 3).getTime());
        split.setPrice(ratio);
        split.setQuantity(history ? 1 : 0);
        split.setRank(portfolios ? 1 : 0);
        return split;
    }

    @Test
    void splitsComeBackInDateOrderWithTheirRatioAndWhatTheyAdjusted() throws Exception {
        Stock stock = FreshDatabase.share(301, "Hermes", "FR0000052292");
        NominalDivisionDao dao = new NominalDivisionDao();
        // The 2021 split is saved before the 2012 one, so the ascending order asserted below does
        // not come from insertion order.
        dao.saveDivision(split(stock, 2021, 3, true, false));
        dao.saveDivision(split(stock, 2012, 2, true, true));

        List<StockPosition> splits = dao.loadDivisions(stock);
        assertEquals(2, splits.size());
        assertEquals(new GregorianCalendar(2012, Calendar.JUNE, 3).getTime(), splits.get(0).getDate());
        // Index 0 is the 2012 split, with ratio 2 and both flags set. Index 1 is the 2021 split,
        // with ratio 3 and the history flag only.
        assertEquals(2.0, splits.get(0).getPrice());
        assertEquals(1, splits.get(0).getRank());
        assertEquals(3.0, splits.get(1).getPrice());
        assertEquals(1, splits.get(1).getQuantity());
        assertEquals(0, splits.get(1).getRank());
    }
}
