/*
 * Before each test, opens a fresh database, seeds the referential, stores a license key and starts
 * StandIns under the data folder; after each, stops them and shuts the database. The test puts a
 * dividend list under "dividend" in the StandIns web services and runs DividendUpdateTask twice.
 * It then checks through DividendDao that the second download replaced the first, that a stock's
 * dividends come back newest first, and that the year-and-country query finds the 2023 French rows
 * but nothing for DE.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.downloads.DividendUpdateTask;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * DividendUpdateTask stores what the stand-in DividendService sends from its file,
 * and the screens read it back.
 */
class DividendDaoTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private StandIns standIns;

    @BeforeEach
    void openDatabase() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
        // The key is written before any task runs, so every download in the test starts with a
        // stored key.
        LicenseStore.getInstance().writeKey("C42");
        standIns = StandIns.start(dataFolder.resolve("standins"));
    }

    @AfterEach
    void closeDatabase() {
        // StandIns is closed before the database, the reverse of the order they were opened in.
        standIns.close();
        database.shutdown();
    }

    /**
     * Announced on 1 March and detached on 20 May of the given year; the amount is the only other
     * value that varies.
     */
    private static Dividend dividend(long id, Stock stock, int year, double amount) {
        Dividend dividend = new Dividend();
        dividend.setId(id);
        dividend.setStockId(stock.getId());
        dividend.setDateAnnonce(new GregorianCalendar(year, Calendar.MARCH, 1).getTime());
        dividend.setDateDetachement(new GregorianCalendar(year, Calendar.MAY, 20).getTime());
        dividend.setAmount(amount);
        return dividend;
    }

    @Test
    void eachDownloadReplacesTheTableAndStocksReadTheirsNewestFirst() throws Exception {
        Stock orange = FreshDatabase.share(401, "Orange", "FR0000133308");
        Stock engie = FreshDatabase.share(402, "Engie", "FR0010208488");
        DividendDao dao = new DividendDao();
        standIns.getWebServices().put("dividend", Arrays.asList(dividend(1, orange, 2020, 0.5)));
        new DividendUpdateTask().runTask();
        // The second download carries 2022 and 2023 for Orange and 2023 for Engie, and nothing for
        // 2020.
        standIns.getWebServices().put("dividend", Arrays.asList(dividend(2, orange, 2022, 0.7), dividend(3, orange, 2023, 0.72), dividend(4, engie, 2023, 1.4)));
        new DividendUpdateTask().runTask();

        List<Dividend> orangeDividends = dao.getDividends(orange);
        assertEquals(2, orangeDividends.size(), "the 2020 row of the first download is gone");
        // Newest first: 2023 with 0.72, then 2022 with 0.7.
        assertEquals(0.72, orangeDividends.get(0).getAmount());
        assertEquals(0.7, orangeDividends.get(1).getAmount());

        List<Dividend> paris2023 = dao.getDividendsByYearAndCountry(2023, "FR");
        // Only the two 2023 rows of the second download match: Orange 0.72 and Engie 1.4.
        assertEquals(2, paris2023.size());
        assertEquals("Engie", paris2023.get(0).getStock().getName());
        assertTrue(dao.getDividendsByYearAndCountry(2023, "DE").isEmpty());
    }
}
