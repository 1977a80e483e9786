/*
 * Drives StrategyRunner through applyOrderAction and notify with hand-built broker orders, and
 * tests OrderAutomaton on its own. The runner is an anonymous subclass whose start, onTick and
 * stop do nothing and whose portfolio lookup returns null, so only the order handling runs. Fills
 * of the chart's stock move the automaton, are kept in the runner's events and are appended to a
 * per-stock events file under the data folder set in startProgramComponents. Orders of another
 * stock are ignored.
 */
package com.garverel.axialfinance.trading.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The broker's fills of a live strategy's orders are booked as executed events of the
 * chart's stock, saved in its events file, and move the order automaton on; and the automaton's
 * rule of one order at a time.
 */
class StrategyRunnerTest {

    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void startProgramComponents() {
        // The data path ends with a separator, and the events file is then found under props_var
        // in this folder.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
    }

    private static Stock stock(long id) {
        Stock s = new Stock();
        s.setId(id);
        s.setName("S" + id);
        return s;
    }

    /** A fill as the brokers report it: quantity in the stop price, price in the filled quantity. */
    private static Order2 fill(Stock stock, OrderAction action, OrderStatus2 status, long time) {
        Order2 o = new Order2();
        o.setStock(stock);
        o.setAction(action);
        o.setStatus(status);
        o.setRouted(true);
        o.setStopPrice(10);
        o.setFilledQty(42.5);
        // The fill time is carried in the expiry and opens the events line, as 1600000000000 does
        // in the first saved line.
        o.setExpiry(time);
        return o;
    }

    @Test
    void fillsOfTheRunnersOrdersAreBookedAndMoveTheAutomaton() throws Exception {
        ChartPanel chart = new ChartPanel();
        Stock stock = stock(77);
        chart.setStock(stock);
        // Only order handling is under test, so the lifecycle hooks do nothing and findPortfolio
        // returns null.
        StrategyRunner runner = new StrategyRunner(chart, new StrategyRuntimeSettings(chart)) {
            @Override
            public void start() {
            }

            @Override
            public void onTick() {
            }

            @Override
            public void stop() {
            }

            @Override
            protected SignalState findPortfolio(Date date) {
                return null;
            }
        };
        // The events file is named after the id of the chart's stock, 77.
        File events = dataFolder.resolve("props_var/strategy.events.77.txt").toFile();

        // A pre-submitted open puts the automaton in its waiting-to-open-long state, and the
        // FILLED notify that follows completes it.
        runner.applyOrderAction(fill(stock, OrderAction.OPEN_LONG, OrderStatus2.PRE_SUBMITTED, 0), this);
        assertEquals(OrderAutomaton.STATE_WAIT_OPEN_L, runner.orderActions.getState());
        runner.notify(fill(stock, OrderAction.OPEN_LONG, OrderStatus2.FILLED, 1_600_000_000_000L), this);
        assertEquals(OrderAutomaton.STATE_OPEN_L, runner.orderActions.getState());
        // The line holds the time, a field of 2, the stock id, two fields that are 0 for the long
        // opening and 2 for the long close, the stop price 10 and the filled quantity 42.5.
        assertEquals(List.of("1600000000000;2;77;0;0;10.0;42.5"), Files.readAllLines(events.toPath()).subList(0, 1));
        // 10 x 42.5 = 425, booked as a negative amount for a buy.
        assertEquals(-425, runner.events.get(0).getExecution().getHigh(), "a buy is cash out");

        // Stock 78 is not the chart's stock 77, so this fill is not booked.
        runner.notify(fill(stock(78), OrderAction.CLOSE_LONG, OrderStatus2.FILLED, 1_600_000_060_000L), this);
        assertEquals(1, runner.events.size(), "a fill of another stock is not the chart's");

        runner.applyOrderAction(fill(stock, OrderAction.CLOSE_LONG, OrderStatus2.PRE_SUBMITTED, 0), this);
        runner.notify(fill(stock, OrderAction.CLOSE_LONG, OrderStatus2.FILLED, 1_600_000_120_000L), this);
        assertEquals(OrderAutomaton.STATE_CLOSED_L, runner.orderActions.getState());
        assertEquals("1600000120000;2;77;2;2;10.0;42.5", Files.readAllLines(events.toPath()).get(1));
        assertEquals(425, runner.events.get(1).getExecution().getHigh(), "a sale is cash in");

        runner.notify(fill(stock(78), OrderAction.OPEN_SHORT, OrderStatus2.CANCELLED, 0), this);
        assertEquals(OrderAutomaton.STATE_CLOSED_L, runner.orderActions.getState(), "a cancel of another stock is not the chart's");
        // A cancel for stock 77 returns the automaton to INIT, even from the closed-long state.
        runner.notify(fill(stock, OrderAction.OPEN_SHORT, OrderStatus2.CANCELLED, 0), this);
        assertEquals(OrderAutomaton.STATE_INIT, runner.orderActions.getState(), "a cancelled order frees the automaton");
    }

    @Test
    void oneOrderAtATime() {
        // A fresh automaton holds no position, so a close is refused and an opening is accepted.
        OrderAutomaton automaton = new OrderAutomaton();
        assertFalse(automaton.closeLong(), "nothing to close");
        assertTrue(automaton.openLong());
        assertTrue(automaton.isWaiting());
        assertFalse(automaton.openShort(), "no second opening while one waits for its fill");
        // openExecuted stands for the fill of the waiting opening, and only after it can the long
        // be closed.
        automaton.openExecuted();
        assertTrue(automaton.closeLong());

        // A close still unfilled at the next bar frees the automaton for both sides once filled.
        automaton.nextBar();
        assertEquals(OrderAutomaton.STATE_WAIT_CLOSE_L_NEXT, automaton.getState());
        automaton.closeExecuted();
        assertEquals(OrderAutomaton.STATE_INIT, automaton.getState());

        // A close filled in its own bar lets only the reverse opening through until the next bar.
        automaton.openShort();
        automaton.openExecuted();
        automaton.closeShort();
        automaton.closeExecuted();
        // accepts is asked with the same order object each time, with its action switched between
        // the checks.
        Order2 order = new Order2();
        order.setAction(OrderAction.OPEN_LONG);
        assertTrue(automaton.accepts(order));
        order.setAction(OrderAction.OPEN_SHORT);
        assertFalse(automaton.accepts(order));
        automaton.nextBar();
        assertTrue(automaton.accepts(order));
    }
}
