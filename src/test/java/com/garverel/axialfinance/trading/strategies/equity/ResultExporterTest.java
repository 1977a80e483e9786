/*
 * Round-trips a backtest through the four writers of ResultExporter and reads each file back. Run
 * results and statistics return through ResultsXmlHandler, equity summaries through
 * EquityXmlHandler, and positions with their orders through PositionsXmlHandler. The HTML
 * description is read back as plain text. Each of these tests writes into the temporary folder,
 * parses with SAX and compares the figures set with those read. The last test instead saves a run
 * through StrategyPersistence on a fresh database and lists it again.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.ReferentialLoader;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.StrategyPersistence;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.axialfinance.trading.strategies.StrategyRepository;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategyStats;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A saved backtest is written by ResultExporter and read back by the three handlers the
 * strategy lab loads it with.
 */
class ResultExporterTest {

    /**
     * A new folder for each test, so the .res, .equ, .pos and .html files of one test never meet
     * another's.
     */
    @TempDir
    Path dir;

    // Whole minutes: the files keep dates to the minute (the results' own dates to the second).
    private static final Date OPEN = new Date(1_600_000_020_000L / 60_000 * 60_000);
    /**
     * OPEN plus 3 × 86_400_000 = 259_200_000 ms, which is still a whole minute.
     */
    private static final Date CLOSE = new Date(OPEN.getTime() + 3 * 86_400_000L);

    /**
     * Each call takes a new parser from the JAXP default factory; the handler gathers what it
     * reads and is queried afterwards.
     */
    private void parse(File f, DefaultHandler h) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(f, h);
    }

    @Test
    void resultsComeBackInTheSameFigures() throws Exception {
        StrategyRun run = new StrategyRun();
        run.setRunId("R12");
        run.setStartDate(OPEN);
        run.setPeriodicity(Periodicite.WEEKLY);
        run.setCapital(-0.12);
        run.setScore(0.34);
        // The statistics are set on the object returned by getMetrics, not on a new one attached
        // to the run.
        StrategyStats m = run.getMetrics();
        m.setStartDate(OPEN);
        m.setEndDate(CLOSE);
        m.setTotalBars(120);
        m.setTotalWin(900);
        m.setTotalLoss(-300);
        m.setNetProfit(600);
        m.setWinCount(6);
        m.setLossCount(3);
        m.setMeanWinLossRatio(1.5);
        m.setLongWinCount(4);
        m.setLongLossCount(1);
        m.setShortWinCount(2);
        m.setShortLossCount(2);
        m.setMaxGain(250);
        m.setMaxLoss(-140);
        m.setMaxConsecutiveWins(3);
        m.setMaxConsecutiveLosses(2);
        m.setMaxPositionWins(14);
        m.setMaxPositionLosses(9);
        m.setAveragePositionWins(7);
        m.setAveragePositionLosses(4);
        m.setInvestedCapital(10_000);
        m.setTotalFees(42.5);
        m.setCumulativeGainPercent(0.06);

        File file = dir.resolve("r.res").toFile();
        new ResultExporter().writeResults(file, run);

        // The handler fills an empty run handed to it before parsing, so only what was read can
        // match the expected figures.
        StrategyRun back = new StrategyRun();
        ResultsXmlHandler handler = new ResultsXmlHandler();
        handler.setStrategy(back);
        parse(file, handler);

        StrategyStats b = back.getMetrics();
        assertEquals("R12", back.getRunId());
        assertEquals(OPEN, back.getStartDate());
        assertEquals(Periodicite.WEEKLY, back.getPeriodicity());
        assertEquals(-0.12, back.getCapital());
        assertEquals(0.34, back.getScore());
        assertEquals(CLOSE, b.getEndDate());
        assertEquals(120, b.getTotalBars());
        assertEquals(600, b.getNetProfit());
        // These counts are never set directly: 9 is 6 wins + 3 losses, 5 long is 4 + 1, 4 short is
        // 2 + 2, 3.0 is 900 won over 300 lost, and 0.8 is 4 long wins out of 5.
        assertEquals(9, b.getPositionCount());
        assertEquals(5, b.getLongCount());
        assertEquals(4, b.getShortCount());
        assertEquals(3.0, b.getProfitRatio());
        assertEquals(0.8, b.getLongWinPercent());
        assertEquals(14, b.getMaxPositionWins(), "the longest winning position must not be overwritten by the average");
        assertEquals(7, b.getAveragePositionWins());
        assertEquals(9, b.getMaxPositionLosses());
        assertEquals(4, b.getAveragePositionLosses());
        // 0.06 is the 600 net profit over the 10_000 invested capital.
        assertEquals(0.06, b.getNetProfitPercent());
        assertEquals(42.5, b.getTotalFees());
        assertEquals(0.06, b.getCumulativeGainPercent());
    }

    @Test
    void equitiesAndPositionsComeBack() throws Exception {
        // A fee in the thousands and an exit price with four decimals, so any rounding in the
        // written text would show in the comparison.
        PositionSummary e = new PositionSummary();
        e.setDate(OPEN);
        e.setFees(10_050);
        e.setAmount(105.5);
        e.setRank(1);
        e.setClosed(true);
        e.setDirection(3);
        e.setCount(10);
        e.setExitPrice(0.0125);
        File equ = dir.resolve("r.equ").toFile();
        // The name holds an ampersand, which has to be written escaped for the SAX parse below to
        // succeed.
        new ResultExporter().writeEquities(equ, "A & B", List.of(e));
        EquityXmlHandler eh = new EquityXmlHandler();
        parse(equ, eh);
        PositionSummary eb = eh.getEquities().get(0);
        assertEquals(OPEN, eb.getDate());
        assertEquals(10_050, eb.getFees());
        assertEquals(105.5, eb.getAmount());
        assertTrue(eb.isClosed());
        assertEquals(3, eb.getDirection());
        assertEquals(10, eb.getCount());
        assertEquals(0.0125, eb.getExitPrice());

        Position2 closed = new Position2(1);
        closed.setPositionNumber(1);
        closed.setOpenDate(OPEN);
        closed.setCloseDate(CLOSE);
        // One order whose high is negative, so a sign lost between writing and reading would show
        // in the check of -1002.
        OrderState2 buy = new OrderState2();
        buy.setCode(0);
        buy.setTime(OPEN);
        buy.setBid(10);
        buy.setAsk(100);
        buy.setLow(2);
        buy.setHigh(-1002);
        closed.addOrder(buy);
        // Built with -1, which the isShort check at the end expects to come back.
        Position2 open = new Position2(-1);
        open.setPositionNumber(2);
        open.setOpenDate(CLOSE);
        open.setHedged(true);
        StrategyRun run = new StrategyRun();
        List<Position2> positions = new ArrayList<>(List.of(closed, open));
        run.setPositions(positions);
        File pos = dir.resolve("r.pos").toFile();
        new ResultExporter().writePositions(pos, run);
        PositionsXmlHandler ph = new PositionsXmlHandler();
        parse(pos, ph);

        // Positions come back in the order they were written, the closed one first.
        Position2 c = ph.getPositions().get(0);
        assertEquals(1, c.getPositionNumber());
        assertEquals(CLOSE, c.getCloseDate());
        assertFalse(c.isHedged());
        assertEquals(1, c.getOrderCount());
        assertEquals(10, c.getOrder(0).getBid());
        assertEquals(-1002, c.getOrder(0).getHigh());
        Position2 o = ph.getPositions().get(1);
        assertNull(o.getCloseDate());
        assertTrue(o.isHedged(), "a position still open is read back as hedged");
        assertTrue(o.isShort());
    }

    @Test
    void descriptionIsReadBackAsTheFirstLine() throws Exception {
        StrategyRun run = new StrategyRun();
        // The label spans two lines; only the first line of the file is read, so the break is
        // expected to come back as a space.
        run.setLabel("<html><body>a\nb</body></html>");
        File html = dir.resolve("r.html").toFile();
        new ResultExporter().writeScript(html, run);
        try (BufferedReader r = Files.newBufferedReader(html.toPath(), StandardCharsets.UTF_8)) {
            assertEquals("<html><body>a b</body></html>", r.readLine());
        }
    }

    @Test
    void aSavedRunWithoutEquitiesIsStillListedOnTheNextLoad() throws Exception {
        // Each step up to the stock lookup prepares shared program state: the fresh database,
        // preferences, referentials and the segment cache, whose segment 0 supplies the first
        // stock.
        HsqlDatabase database = FreshDatabase.open(dir);
        PreferencesStore.getInstance().reload();
        new ReferentialLoader().loadReferentials();
        SegmentCache.getInstance().reload();
        Stock stock = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegment(0)).get(0);
        // A StrategyManager is registered under StrategyFactory in the shared context before the
        // repository creates the strategy.
        ContexteBourse.put("StrategyFactory", new StrategyManager());
        Strategy strategy = new StrategyRepository().newStrategy();
        strategy.setLibelle("No bars");
        StrategyRun run = new StrategyRun();
        run.setStrategy(strategy);
        run.setStock(stock);
        run.setPeriodicity(Periodicite.DAILY);
        run.setRunId("R7");
        run.setStartDate(OPEN);
        // The run gets an empty indicator list and no equities, the case the test name covers.
        run.setIndicators(new ArrayList<>());

        // Save and loadAll go through the same singleton; with one run saved on a fresh database,
        // exactly one is expected listed.
        StrategyPersistence.getInstance().save(run);
        List<StrategyRun> loaded = StrategyPersistence.getInstance().loadAll();
        // The database is shut down before the assertions, so a failing assertion does not leave
        // it open.
        database.shutdown();

        assertEquals(1, loaded.size());
        assertEquals("R7", loaded.get(0).getRunId());
    }
}
