/*
 * Runs strategies through the backtesting classes on synthetic daily ticks and checks what they
 * book. BeforeAll installs the component manager, the indicator and signal factories, and the
 * strategy factory in ContexteBourse. The call helper builds a one-parameter signal node from a
 * formula. The first test puts a rise call on rule 0 and a fall call on rule 2, runs
 * StrategyBacktester, and gets the StrategyRun through a listener. The other tests build equity
 * records from hand-made orders, run BacktestRunner on its own thread, and click the results
 * table's headers to sort it.
 */
package com.garverel.axialfinance.trading.strategies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.axialfinance.trading.strategies.equity.EquityPanel;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A strategy is backtested on the bars of a chart, as the strategy editor and the
 * strategy lab run it, and its positions and results are booked.
 */
class StrategyBacktestTest {

    /**
     * Static so that BeforeAll can use it; shared by all tests in the class.
     */
    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void startProgramComponents() {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        ContexteBourse.setIndicateurFactory(
                (IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) ContexteBourse.getComponentManager().getComponent("signal.Factory"));
        // The strategy factory has no setter here; it is stored in ContexteBourse under the key
        // StrategyFactory.
        ContexteBourse.put("StrategyFactory", ContexteBourse.getComponentManager().getComponent("strategy.factory"));
    }

    /**
     * Builds a fresh Signal around the formula, with n fixed at 0. The signal is not added to the
     * factory; the node carries its definition.
     */
    private static Signal2 call(String code, String formula) {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        Signal s = new Signal(code, code, new Parameter[] {n}, formula, "", "", 2);
        Parametres p = new Parametres();
        p.setInt("n", 0);
        return new Signal2(s, p);
    }

    @Test
    void longPositionsOpenOnARiseAndCloseOnAFall() {
        // A new strategy from the repository, whose rules are filled below.
        Strategy strategy = new StrategyRepository().newStrategy();
        strategy.setLibelle("Up and down");
        strategy.getModalites().setMode(0);
        // A lot size of 10 gives the 10 shares that the sale closes, as asserted below.
        strategy.getModalites().setLotSize(10);
        // Rule 0 holds the buy condition and rule 2 the sell condition, as the booked positions
        // below show.
        strategy.getRegle(0).getRoot().addChild(call("TBRISE", "CLO(n) > CLO(n+1)"));
        strategy.getRegle(2).getRoot().addChild(call("TBFALL", "CLO(n) < CLO(n+1)"));

        // Bought at the close of each rise, sold at the close of each fall: 11 -> 10, then 11 -> 12.
        double[] closes = {10, 11, 12, 10, 9, 11, 13, 12, 12};
        List<Tick> ticks = new ArrayList<>();
        // The millisecond start time, stepped by one day (86,400,000 ms) for each bar.
        long t = 1_600_000_000_000L;
        for (double c : closes) {
            ticks.add(new Tick(new Date(t), c, c, c, c, 1000));
            t += 86_400_000L;
        }
        ChartSeries series = new ChartSeries(null);
        // The ticks are stored as daily bars, matching the DAILY period passed to the backtester.
        series.getSeries().storeTicks(ticks, Periodicite.DAILY);
        Stock stock = new Stock();
        stock.setId(1);
        stock.setName("Test");
        // Paris time zone, with the open and close as minutes from midnight: 540 (9:00) and 1050
        // (17:30).
        stock.setMarketSchedule(new MarketSchedule(TimeZone.getTimeZone("Europe/Paris"), 9 * 60, 17 * 60 + 30));

        // A one-element array lets the listener lambda hand the run back to the test.
        StrategyRun[] result = new StrategyRun[1];
        // The backtested range runs from the first tick's date to the last tick's date.
        StrategyBacktester backtest = new StrategyBacktester(this, strategy, stock, Periodicite.DAILY, series,
                ticks.get(0).getDate(), ticks.get(ticks.size() - 1).getDate());
        backtest.addListener((run, owner) -> result[0] = run);
        // run is called directly on this thread, not started, and result[0] is asserted right
        // after it returns.
        backtest.run();

        StrategyRun run = result[0];
        assertNotNull(run);
        List<Position2> positions = run.getPositions();
        assertEquals(2, positions.size(), "two rises after a fall: two long positions");
        for (Position2 p : positions) {
            assertEquals(Position2.SIDE_LONG, p.getDirection());
            assertEquals(2, p.getOrderCount(), "each position is opened and closed");
        }
        // The ask of each order is its fill price: 11 for the buy, then 10 for the sale.
        assertEquals(11.0, positions.get(0).getOrder(0).getAsk());
        assertEquals(10.0, positions.get(0).getOrder(1).getAsk());
        // The bid carries a signed share count, negative for the sale.
        assertEquals(-10.0, positions.get(0).getOrder(1).getBid(), "the sale closes the 10 shares bought");
        StrategyStats stats = run.getMetrics();
        assertEquals(1, stats.getWinCount());
        assertEquals(1, stats.getLossCount());
        // Total win and total loss are 10 and -10, from the trace above.
        assertEquals(10.0, stats.getTotalWin(), 1e-9);
        assertEquals(-10.0, stats.getTotalLoss(), 1e-9);
        assertEquals(0.0, stats.getNetProfit(), 1e-9);
        // Every one of the 9 ticks counts as a bar.
        assertEquals(ticks.size(), stats.getTotalBars());
    }

    @Test
    void anOrderBetweenTwoBarsStillGivesTheEquityCurveEveryBar() {
        Stock stock = new Stock();
        stock.setName("Test");
        // A trader built on an empty new strategy; its position history is filled by hand below.
        StrategyTrader trader = new StrategyTrader(new StrategyRepository().newStrategy(), stock);
        List<Tick> ticks = new ArrayList<>();
        long t = 1_600_000_000_000L;
        for (double c : new double[] {10, 11, 12, 11, 13}) {
            ticks.add(new Tick(new Date(t), c, c, c, c, 1000));
            t += 86_400_000L;
        }
        // Bought at noon of the first day, sold on the fourth bar.
        OrderState2 buy = new OrderState2();
        buy.setCode(0);
        // Noon of the first day, 43,200,000 ms after bar 0, so the buy falls between bars 0 and 1.
        buy.setTime(new Date(ticks.get(0).getDate().getTime() + 43_200_000L));
        buy.setBid(10);
        buy.setAsk(10.5);
        // -105 equals minus the bid times the ask, -(10 × 10.5); the sale's 110 below equals -(-10
        // × 11).
        buy.setHigh(-105);
        OrderState2 sale = new OrderState2();
        sale.setCode(2);
        // The sale is timed exactly on bar 3.
        sale.setTime(ticks.get(3).getDate());
        sale.setBid(-10);
        sale.setAsk(11);
        sale.setHigh(110);
        Position2 position = new Position2(Position2.SIDE_LONG);
        position.addOrder(buy);
        position.addOrder(sale);
        trader.getPositionHistory().add(position);

        // Five bars must give five records even though the buy falls between two bars.
        assertEquals(ticks.size(), new TradeStatistics(trader, ticks).getRecords().size());
    }

    @Test
    void replayingPortfolioPositionsLeavesTheStrategysOwnOrdersAsSet() throws Exception {
        Strategy strategy = new StrategyRepository().newStrategy();
        // Rule 0 is given a limit order type; after the replay it must still be LMT.
        strategy.getRegle(0).getParams().setOrderType(OrderType2.LMT);
        List<Tick> ticks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ticks.add(new Tick(new Date(1_600_000_000_000L + i * 86_400_000L), 10, 10, 10, 10, 1000));
        }
        ChartSeries series = new ChartSeries(null);
        series.getSeries().storeTicks(ticks, Periodicite.DAILY);
        Stock stock = new Stock();
        stock.setMarketSchedule(new MarketSchedule(TimeZone.getTimeZone("Europe/Paris"), 9 * 60, 17 * 60 + 30));
        BacktestRunner replay = new BacktestRunner(this, strategy, stock, Periodicite.DAILY, series,
                ticks.get(0).getDate(), ticks.get(2).getDate());
        // The replay is given an empty list of portfolio orders.
        replay.setPortfolioOrders(new ArrayList<>());
        StrategyRun[] result = new StrategyRun[1];
        replay.addListener((run, owner) -> result[0] = run);
        // On its own thread, as the strategy lab starts it.
        replay.start();
        // join waits for the runner's thread, so the listener has set result[0] before the asserts
        // run.
        replay.join();

        assertNotNull(result[0]);
        assertEquals(OrderType2.LMT, strategy.getRegle(0).getParams().getOrderType());
        // The price source is never set by the test, so the replay must leave it at the CLOSE that
        // the new strategy holds.
        assertEquals(PriceField.CLOSE, strategy.getRegle(0).getParams().getPriceSource());
    }

    @Test
    void resultsAreSortedOnTheColumnWhoseHeaderIsClicked() throws Exception {
        List<StrategyRun> runs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            StrategyRun run = new StrategyRun();
            run.setRunId("R" + i);
            // R0 gets capital 2000 and gain 2, while R1 gets 1000 and 1, so R1 has the smaller
            // value in both clicked columns even though R0 comes first in the list.
            run.getMetrics().setInvestedCapital(2000 - i * 1000);
            run.getMetrics().setCumulativeGainPercent(2 - i);
            run.getMetrics().setWinCount(i);
            run.getMetrics().setLossCount(1);
            runs.add(run);
        }
        // Constructed and not stored; computeTrades is overridden to return the two runs above.
        new EquityPanel() {
            @Override
            public List<StrategyRun> computeTrades(Strategy strategy, Stock stock) {
                return runs;
            }
        };
        Stock stock = new Stock();
        stock.setName("Test");
        Strategy strategy = new StrategyRepository().newStrategy();
        strategy.setLibelle("Sorted");
        // The results window for the strategy and stock; the test then waits for the window
        // holding its table.
        new StrategyResultsWindow(new JPanel(), strategy, stock).show();
        Window window = QuoteDialogs.awaitWindowHolding(JTable.class);
        JTable table = QuoteDialogs.find(window, JTable.class);
        JTableHeader header = table.getTableHeader();
        try {
            // Inv.Cap, then %CumProf: the smaller value comes first each time.
            for (int column : new int[] {1, 4}) {
                // x lies two pixels inside the column's header cell, so the click lands in that
                // column.
                int x = header.getHeaderRect(column).x + 2;
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false));
                // After each click row 0 must be R1, the smaller value.
                assertEquals("R1", table.getValueAt(0, 0), "sorted on column " + column);
                // The list is put back in R0, R1 order before the next column is clicked.
                runs.sort((a, b) -> a.getRunId().compareTo(b.getRunId()));
            }
        } finally {
            // The window is disposed even when an assertion fails.
            window.dispose();
        }
    }
}
