/*
 * PositionSizer turns a StrategyModalities rule and an order's fee settings into a share count and
 * a commission, then books trades against the simulation's cash. Mode 2, with a cash limit of
 * 1000, is the cash mode and starts with 1000 of cash. Modes 0 and 1 size by lot or by price limit
 * and start with none. The fee mode travels in the order's attempts field and the rate or amount
 * in its stop limit. ContexteEvaluation is initialised first because the cash a trade leaves is
 * read back from it.
 */
package com.garverel.axialfinance.trading.strategies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Trade accounting of a backtest: how many shares an order gets, what it costs, and how
 * trades move the cash of the simulation.
 */
class PositionSizerTest {

    /**
     * The rule is kept as a field: several tests change it after setSizingRule and expect the
     * sizer to follow, so the sizer reads the rule when it is called.
     */
    private PositionSizer sizer;
    private StrategyModalities rule;

    @BeforeEach
    void cashOfTheSimulation() {
        // Null lookup and tick store: no bars are needed, only a context whose cash available the
        // sizer updates.
        ContexteEvaluation.init(ContexteEvaluation.MODE_GRAPHE, new Stock(), null, null, Periodicite.DAILY, new Date());
        rule = new StrategyModalities();
        rule.setMode(2);
        rule.setCashLimit(1000);
        sizer = new PositionSizer();
        sizer.setSizingRule(rule);
    }

    /** Fee mode (attempts) and rate or amount (stop limit), as the strategy's order holds them. */
    private static Order2 order(OrderAction action, int feeMode, double fee) {
        Order2 order = new Order2();
        order.setAction(action);
        order.setAttempts(feeMode);
        order.setStopLimit(fee);
        return order;
    }

    @Test
    void cashSizingKeepsRoomForTheFees() {
        // 50 per share plus 0.5 %: 1000 buys 19, not 20.
        assertEquals(19, sizer.getQuantity(order(OrderAction.OPEN_LONG, 0, 0.5), 50));
        // A fixed fee of 100 leaves 900: 18 shares; a fee above the cash gives none.
        assertEquals(18, sizer.getQuantity(order(OrderAction.OPEN_LONG, 1, 100), 50));
        assertEquals(0, sizer.getQuantity(order(OrderAction.OPEN_LONG, 1, 2000), 50));

        // With a loss limit of 10, the 19 shares the cash allows are cut to 10.
        rule.setUseLossLimit(true);
        rule.setLossLimit(10);
        assertEquals(10, sizer.getQuantity(order(OrderAction.OPEN_LONG, 0, 0.5), 50), "the loss limit caps the quantity");
        // A time limit of 25 is above the 10 shares left, and the quantity falls to 0.
        rule.setUseTimeLimit(true);
        rule.setTimeLimit(25);
        assertEquals(0, sizer.getQuantity(order(OrderAction.OPEN_LONG, 0, 0.5), 50), "too few shares: no trade");
    }

    @Test
    void otherSizingModes() {
        // Mode 0 gives the lot size of 7 whatever the price; no starting cash is set in this mode.
        rule.setMode(0);
        rule.setLotSize(7);
        sizer.setSizingRule(rule);
        assertEquals(7, sizer.getQuantity(order(OrderAction.OPEN_LONG, 0, 0), 50));
        assertEquals(0, sizer.getInitialCash(), "only the cash mode starts with cash");

        // Mode 1 with a price limit of 1000 at 30 a share gives 1000 / 30 = 33.3, kept as 33 whole
        // shares.
        rule.setMode(1);
        rule.setPriceLimit(1000);
        assertEquals(33, sizer.getQuantity(order(OrderAction.OPEN_LONG, 0, 0), 30));
    }

    @Test
    void feesByMode() {
        // With the arguments 50 and 20: mode 0 applies 0.5 % to 50 × 20 = 1000, giving 5; mode 1
        // charges the fixed 9.9; mode 2 gives 25, which is 0.5 × 50; the unknown mode 5 charges
        // nothing.
        assertEquals(5.0, sizer.getCommission(order(OrderAction.OPEN_LONG, 0, 0.5), 50, 20), 1e-9);
        assertEquals(9.9, sizer.getCommission(order(OrderAction.OPEN_LONG, 1, 9.9), 50, 20), 1e-9);
        assertEquals(25.0, sizer.getCommission(order(OrderAction.OPEN_LONG, 2, 0.5), 50, 20), 1e-9);
        assertEquals(0.0, sizer.getCommission(order(OrderAction.OPEN_LONG, 5, 0.5), 50, 20), 1e-9);
    }

    @Test
    void aBuyBeyondTheCashIsBookedAsDeficitAndASaleRefillsTheCash() {
        // The state's high carries the signed amount of the trade: -1200 pays out 1200 against
        // 1000 of cash, so cash falls to 0 and the missing 200 is booked as deficit.
        OrderState2 buy = new OrderState2();
        buy.setHigh(-1200);
        sizer.applyTrade(order(OrderAction.OPEN_LONG, 0, 0), buy);
        assertEquals(0, sizer.getCash());
        assertEquals(200, sizer.getDeficit());

        OrderState2 sale = new OrderState2();
        // A sale of +1300 is expected to leave 1300 of cash, and the evaluation context must
        // report the same amount; committed capital stays at the starting 1000.
        sale.setHigh(1300);
        sizer.applyTrade(order(OrderAction.CLOSE_LONG, 0, 0), sale);
        assertEquals(1300, sizer.getCash());
        assertEquals(1300, ContexteEvaluation.getInstance().getCashAvailable());
        assertEquals(1000, sizer.getCommittedCapital(), "the cash mode commits its starting cash");
    }
}
