/*
 * Checks the first-start seeding of reference tables, on a fresh database opened before each test
 * in a temporary folder and shut down after it. The first test loads the referential once and
 * reads back exchanges, segments, stocks and the main index through the repositories and caches.
 * The second test edits seeded rows with SQL, loads again, and reloads the caches to show that the
 * edits survive. A second load therefore does not reseed.
 */
package com.garverel.axialfinance.actionsmarches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * On a first start the reference tables are seeded from the referential shipped in
 * referentiel/*.hessian, and the caches hold what the instrument list browses.
 */
class ReferentialLoaderTest {

    /**
     * JUnit creates a new folder for each test, so neither test sees the other's database files.
     */
    @TempDir
    Path dataFolder;

    private HsqlDatabase database;

    @BeforeEach
    void openFreshDatabase() throws Exception {
        // Each test starts from an empty database, so the first load in each one is a first start.
        database = FreshDatabase.open(dataFolder);
    }

    @AfterEach
    void shutdown() {
        // Runs even when a test fails, so the database is shut down before JUnit removes its
        // folder.
        database.shutdown();
    }

    @Test
    void aFirstStartSeedsParisItsSegmentsAndTheCac40FromTheShippedReferential() {
        new ReferentialLoader().loadReferentials();

        Exchange paris = ExchangeRepository.getInstance().getExchange(1);
        assertEquals("Euronext Paris", paris.getNom());
        assertEquals("FR", paris.getPays().getCode());
        assertEquals(TimeZone.getTimeZone("Europe/Paris"), paris.getTimeZone());
        // The EUW zone must hold exactly exchanges 1 and 43, in that order.
        assertEquals(List.of(paris, ExchangeRepository.getInstance().getExchange(43)), ExchangeRepository.getInstance().getExchangesByZone("EUW"));

        // These are exchange 1's segments as returned for the false flag with FUT and OPT passed.
        // They must be these four names, in this order.
        List<Segment> markets = SegmentCache.getInstance().filterSegments(1, false, SegmentType.FUT, SegmentType.OPT);
        assertEquals(List.of("Compartiment A", "Compartiment B", "Compartiment C", "Indices"),
                markets.stream().map(Segment::getNom).collect(Collectors.toList()));

        // The segment with id 0 holds exactly ten stocks; TTE among them is then checked field by
        // field.
        List<Stock> shares = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegment(0));
        assertEquals(10, shares.size());
        Stock total = shares.stream().filter(s -> "TTE".equals(s.getMnemo())).findFirst().get();
        assertEquals("FR0000120271", total.getIsin());
        // The tick size at price 12.3 must be 0.005. The 1e-9 tolerance absorbs floating-point
        // error.
        assertEquals(0.005, total.getCurrentEchelle().getPas(12.3), 1e-9);
        // The calendar is built in the default time zone at midnight of Christmas day, which the
        // stock's schedule must mark as a holiday.
        assertTrue(total.getCurrentSchedule().getHolidays().isHoliday(new GregorianCalendar(2030, Calendar.DECEMBER, 25).getTime()));
        assertTrue(StockRepository.getInstance().isInMainIndex(total));

        Index cac = IndexRepository.getInstance().getIndex(1);
        assertEquals("CAC 40", cac.getNom());
        assertEquals("PX1", IndexRepository.getInstance().getStock(cac).getMnemo());
        // The index must list as many stocks as segment 0, that is ten.
        assertEquals(shares.size(), StockRepository.getInstance().findStocksByIndex(cac).size());
    }

    @Test
    void aDatabaseThatHoldsStocksIsNotSeededAgain() throws Exception {
        new ReferentialLoader().loadReferentials();
        // Edits are made directly in the tables. A second load that reseeded would restore the
        // name and bring segment 2 back.
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            s.executeUpdate("UPDATE EXCHANGE SET NOM = 'Paris' WHERE ID_EXC = 1");
            s.executeUpdate("DELETE FROM SEGMENT WHERE ID_SEG = 2");
        }

        new ReferentialLoader().loadReferentials();

        // Reloading makes the repositories read the current rows instead of what they cached from
        // the first load.
        ExchangeRepository.getInstance().reload();
        SegmentCache.getInstance().reload();
        assertEquals("Paris", ExchangeRepository.getInstance().getExchange(1).getNom());
        assertFalse(SegmentCache.getInstance().filterSegments(1, false, SegmentType.FUT, SegmentType.OPT).stream()
                .anyMatch(s -> s.getId() == 2));
    }
}
