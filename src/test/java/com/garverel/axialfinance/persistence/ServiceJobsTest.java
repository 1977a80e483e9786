/*
 * Runs the program's download and presence tasks once each, against the web services that StandIns
 * serves from a folder under the test's temporary directory. The database is fresh and seeded, and
 * a licence key is written before each test. Each data test puts records into a named service and
 * calls runTask on the current thread. It then checks that only records newer than the task's mark
 * are stored: the referential's last modification date, the fundamentals update preference, or the
 * id of the last stored day-by-day analysis. Other tests check that a heartbeat message is logged,
 * that failing country and zone saves throw, and that the trial service refuses a code.
 */
package com.garverel.axialfinance.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.LicenceValidator;
import com.garverel.axialfinance.bourse.PresenceHeartbeat;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.downloads.DayByDayDownloadTask;
import com.garverel.axialfinance.downloads.FundamentalAnalysisTask;
import com.garverel.axialfinance.downloads.ReferentielUpdateTask;
import com.garverel.stocksmanager.model.Pays;
import com.garverel.stocksmanager.model.Societe;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.stocksmanager.model.ZoneGeo;
import com.garverel.webdata.daybyday.AnalyseDayByDay;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/**
 * Behind the licence check, the program's own tasks (run once, as their
 * scheduler does) take their data from the files of the stand-in web services, each only what
 * changed since the task's own mark.
 */
class ServiceJobsTest {

    /**
     * One day in milliseconds: 24 x 3600 x 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @TempDir
    Path dataFolder;

    private HsqlDatabase database;
    private StandIns standIns;

    @BeforeEach
    void setUp() throws Exception {
        database = FreshDatabase.open(dataFolder);
        FreshDatabase.seedReferential();
        // The key is in place before any task runs.
        LicenseStore.getInstance().writeKey("C42");
        // The services run in a subfolder of this test's data folder; tearDown closes them before
        // it shuts the database down.
        standIns = StandIns.start(dataFolder.resolve("standins"));
    }

    @AfterEach
    void tearDown() {
        standIns.close();
        database.shutdown();
    }

    /**
     * Builds a minimal stock on exchange 1 and segment 0, in EUR. Its name and mnemonic come from
     * the id, so 501 gives Valeur 501 and V501.
     */
    private static Stock stock(long id, String isin, Date modified) {
        Stock stock = new Stock();
        stock.setId(id);
        stock.setExchangeId(1);
        stock.setSegmentId(0);
        stock.setName("Valeur " + id);
        stock.setMnemo("V" + id);
        stock.setIsin(isin);
        stock.setDevise("EUR");
        stock.setDateModif(modified);
        return stock;
    }

    @Test
    void theReferentialTakesTheStocksChangedSinceItsLastModification() throws Exception {
        // The mark that the referential task compares each record's modification date against.
        Date last = StockRepository.getInstance().getLastModificationDate();
        // Stock 501 is dated a day after the mark and 502 a day before, so only 501 should be
        // stored.
        standIns.getWebServices().put("stock", Arrays.asList(
                stock(501, "FR0000000501", new Date(last.getTime() + DAY)),
                stock(502, "FR0000000502", new Date(last.getTime() - DAY))));

        new ReferentielUpdateTask().runTask();

        assertNotNull(StockRepository.getInstance().findStockByCountryAndIsin("FR", "FR0000000501"));
        assertNull(StockRepository.getInstance().findStockByCountryAndIsin("FR", "FR0000000502"), "older than the last change");
    }

    @Test
    void aCountryOrZoneThatCannotBeSavedIsReported() {
        // A country with a currency but no zone, and an empty zone: saving either must throw
        // SQLException.
        Pays noZone = new Pays("SA");
        noZone.setDevise("SAR");
        assertThrows(SQLException.class, () -> GeoZoneCache.getInstance().savePays(noZone));
        assertThrows(SQLException.class, () -> GeoZoneCache.getInstance().saveZone(new ZoneGeo()));
    }

    @Test
    void theHeartbeatReachesThePresenceService() throws Exception {
        List<String> heard = new ArrayList<>();
        // Keeps the message of every record passed to this handler.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                heard.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached to the logger named standins.WebServices, so what the services log during the
        // heartbeat is captured.
        Logger.getLogger("standins.WebServices").addHandler(handler);
        System.setProperty("jnlp.axial.startTime", String.valueOf(System.currentTimeMillis()));

        // An anonymous subclass calls runTask from a run method of its own, so the task executes
        // once and synchronously on the test thread.
        new PresenceHeartbeat() {
            void run() throws Exception {
                runTask();
            }
        }.run();

        // Detached before the assertions, so a failed assertion leaves no handler on the logger.
        Logger.getLogger("standins.WebServices").removeHandler(handler);
        // Exactly one message was logged during the heartbeat, and it contains axialfinance-.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0).contains("axialfinance-"));
    }

    @Test
    void fundamentalsTakeTheCompaniesChangedSinceTheLastUpdate() throws Exception {
        Stock orange = FreshDatabase.share(401, "Orange", "FR0000133308");
        Stock engie = FreshDatabase.share(402, "Engie", "FR0010208488");
        // The update mark is set a day back. The record for 401 is one hour after it and the
        // record for 402 one hour before, so only 401 gets a company row.
        long update = System.currentTimeMillis() - DAY;
        PreferencesStore.getInstance().getDataConfiguration().setProperty("analfond.date.update", update);
        standIns.getWebServices().put("societe", Arrays.asList(
                societe(orange, new Date(update + 3600 * 1000L)), societe(engie, new Date(update - 3600 * 1000L))));

        new FundamentalAnalysisTask() {
            void run() throws Exception {
                runTask();
            }
        }.run();

        CompanyDao dao = new CompanyDao();
        assertNotNull(dao.loadByStock(orange));
        assertNull(dao.loadByStock(engie), "unchanged since the last update");
    }

    /**
     * A company record carrying only place FR, the stock's ISIN and a modification date.
     */
    private static Societe societe(Stock stock, Date modified) {
        Societe societe = new Societe();
        societe.setPlace("FR");
        societe.setIsin(stock.getIsin());
        societe.setDateModif(modified);
        return societe;
    }

    @Test
    void dayByDayTakesTheAnalysesAfterTheLastOneStored() throws Exception {
        Stock orange = FreshDatabase.share(401, "Orange", "FR0000133308");
        Stock engie = FreshDatabase.share(402, "Engie", "FR0010208488");
        DbdAnalysisDao dao = new DbdAnalysisDao();
        // First run: one analysis, id 5, for stock 401, so the last stored id becomes 5.
        standIns.getWebServices().put("daybyday", Arrays.asList(analyse(5, 11, orange)));
        downloadDayByDay();
        assertEquals(5, dao.lastAnalysisId());

        // Second run offers id 3 for stock 402 and id 6 for stock 401. Id 3 is not above the
        // stored 5 and is skipped; id 6 is above it and is kept.
        standIns.getWebServices().put("daybyday", Arrays.asList(analyse(3, 12, engie), analyse(6, 11, orange)));
        downloadDayByDay();

        assertEquals(6, dao.loadAnalysis(orange, 2).getId());
        assertNull(dao.loadAnalysis(engie, 2), "older than the last analysis stored");
    }

    private static void downloadDayByDay() throws Exception {
        new DayByDayDownloadTask() {
            void run() throws Exception {
                runTask();
            }
        }.run();
    }

    /**
     * dbdStock is set as the record's DBD stock id; one title is put under key FR.
     */
    private static AnalyseDayByDay analyse(long id, int dbdStock, Stock stock) {
        AnalyseDayByDay analyse = new AnalyseDayByDay();
        analyse.setId(id);
        analyse.setDate(new Date());
        analyse.setPlace("FR");
        analyse.setIsin(stock.getIsin());
        analyse.setDBDStockId(dbdStock);
        analyse.getTitres().put("FR", "Analyse " + id);
        return analyse;
    }

    @Test
    void theTrialServiceRefusesEveryCode() {
        // The trial check must answer STATUS_INVALID for this code.
        assertEquals(LicenceValidator.STATUS_INVALID, LicenceValidator.checkTrialCode("PERCEVAL0001"));
    }
}
