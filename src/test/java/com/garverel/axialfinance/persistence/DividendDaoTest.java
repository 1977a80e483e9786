package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.downloads.DividendUpdateTask;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webdata.service.DividendService;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 5: DividendUpdateTask stores what DividendService sends, and the screens read it back. */
class DividendDaoTest {

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private LocalServices services;
    private Collection<Dividend> served;

    @BeforeEach
    void openDatabase() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
        LicenseStore.getInstance().writeKey("C42");
        services = new LocalServices();
        services.serve(DividendService.class, (login, stockId) -> "C42".equals(login) ? served : new ArrayList<>());
    }

    @AfterEach
    void closeDatabase() {
        services.close();
        database.shutdown();
    }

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
        served = new ArrayList<>(Arrays.asList(dividend(1, orange, 2020, 0.5)));
        new DividendUpdateTask().runTask();
        served = new ArrayList<>(Arrays.asList(dividend(2, orange, 2022, 0.7), dividend(3, orange, 2023, 0.72), dividend(4, engie, 2023, 1.4)));
        new DividendUpdateTask().runTask();

        List<Dividend> orangeDividends = dao.getDividends(orange);
        assertEquals(2, orangeDividends.size(), "the 2020 row of the first download is gone");
        assertEquals(0.72, orangeDividends.get(0).getAmount());
        assertEquals(0.7, orangeDividends.get(1).getAmount());

        List<Dividend> paris2023 = dao.getDividendsByYearAndCountry(2023, "FR");
        assertEquals(2, paris2023.size());
        assertEquals("Engie", paris2023.get(0).getStock().getName());
        assertTrue(dao.getDividendsByYearAndCountry(2023, "DE").isEmpty());
    }
}
