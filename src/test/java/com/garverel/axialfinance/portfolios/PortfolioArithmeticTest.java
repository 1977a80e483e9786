/*
 * Checks Position2's quantity, average cost and realised gain, and PortfolioOperations' brokerage
 * grid, tax and date rules, on trades built in memory with no database. The helpers at the bottom
 * build a stock, a closed position of a given mode, and a trade. A trade carries its kind, signed
 * quantity, price, fees and currency rate, which the position and fee code read back. Each
 * expected figure is worked in the comment above its assertion.
 */
package com.garverel.axialfinance.portfolios;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.portfolios.commons.FeeSchedule;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.Thresholds;
import com.garverel.axialfinance.portfolios.commons.TieredCommission;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Portfolio arithmetic on trades and prices set here: average cost, realised gains, short sales,
 * currency conversion, dividends, fee schedules and taxes.
 */
class PortfolioArithmeticTest {

    /**
     * Tolerance for comparing doubles that come out of divisions and rate conversions, such as
     * 105.5.
     */
    private static final double EPS = 1e-9;

    private final Stock stock = stock(7, "EUR");

    @Test
    void averageCostCarriesTheFeesAndASaleRealisesAgainstIt() {
        // This test runs in long-only mode. The short-sale test needs the extended mode for
        // SELL_SHORT and BUY_SHORT.
        Position2 p = position(Position2.MODE_LONG_ONLY, stock);
        p.addTrade(trade(PortfolioOperation.BUY_CASH, 10, 100, 5, 1));
        p.addTrade(trade(PortfolioOperation.BUY_CASH, 10, 110, 5, 1));
        // (1000 + 5 + 1100 + 5) / 20
        assertEquals(105.5, p.computeAverageCost(), EPS);

        // A sale carries a negative quantity, so selling 5 of 20 leaves 15.
        p.addTrade(trade(PortfolioOperation.SELL_CASH, -5, 120, 3, 1));
        assertEquals(15, p.computeQuantity(), EPS);
        // a sale does not move the average cost of what is left
        assertEquals(105.5, p.computeAverageCost(), EPS);
        // 5 x (120 - 105.5) - 3
        assertEquals(69.5, p.computeRealizedGain(), EPS);
    }

    @Test
    void aShortSaleGainsWhenBoughtBackLower() {
        Position2 p = position(Position2.MODE_EXTENDED, stock);
        // The short sale opens the position at -10, and buying back the same 10 brings it to zero.
        p.addTrade(trade(PortfolioOperation.SELL_SHORT, -10, 50, 2, 1));
        assertEquals(-10, p.computeQuantity(), EPS);
        p.addTrade(trade(PortfolioOperation.BUY_SHORT, 10, 40, 2, 1));
        assertEquals(0, p.computeQuantity(), EPS);
        // proceeds 500 - 2, cost of the buy-back 400 + 2
        assertEquals(96, p.computeRealizedGain(), EPS);
    }

    @Test
    void aTradeInAnotherCurrencyIsConvertedAtItsOwnRate() {
        Stock usd = stock(8, "USD");
        Position2 p = position(Position2.MODE_LONG_ONLY, usd);
        // 10 at 110 USD, 1 EUR = 1.1 USD, 5 EUR of fees
        p.addTrade(trade(PortfolioOperation.BUY_CASH, 10, 110, 5, 1.1));
        // The trade's rate divides the price but not the fees: 1100 USD / 1.1 = 1000 EUR, plus 5
        // EUR, over 10 shares gives 100.5.
        assertEquals(100.5, p.computeAverageCost(), EPS);
        // sold at 132 USD when 1 EUR = 1.2 USD, that is 110 EUR: 10 x (110 - 100.5) - 5
        p.addTrade(trade(PortfolioOperation.SELL_CASH, -10, 132, 5, 1.2));
        assertEquals(90, p.computeRealizedGain(), EPS);
    }

    @Test
    void aDividendAddsToTheResultButNotToTheQuantity() {
        Position2 p = position(Position2.MODE_LONG_ONLY, stock);
        p.addTrade(trade(PortfolioOperation.BUY_CASH, 10, 100, 0, 1));
        // The dividend has a price and fees of 0, so the 25 of accrual is the whole gain, and the
        // quantity stays at the 10 bought.
        PortfolioOperation dividend = trade(PortfolioOperation.DIVIDENDS, 10, 0, 0, 1);
        dividend.setAccrual(25);
        p.addTrade(dividend);
        assertEquals(10, p.computeQuantity(), EPS);
        assertEquals(25, p.computeRealizedGain(), EPS);
    }

    @Test
    void brokerageFollowsTheTierOfTheOrderAmountInThePortfolioCurrency() {
        // A two-tier schedule. Orders up to 10000 pay a percentage with a floor, larger orders pay
        // a flat fee, and every fee is then raised by the 20% surcharge.
        FeeSchedule schedule = new FeeSchedule("test");
        schedule.setTierCount(2);
        schedule.setSurchargePercent(20);
        Thresholds tier1 = new Thresholds(1);
        tier1.setActive(true);
        tier1.setEnabled(true);
        tier1.setLimit(10000);
        tier1.setMinimum(0.5);  // rate in %
        tier1.setTarget(8);     // minimum fee
        schedule.setTier(tier1);
        Thresholds tier2 = new Thresholds(2);
        tier2.setActive(true);
        tier2.setEnabled(false); // a flat fee
        // The flat tier starts where tier 1's limit ends. Its fee of 40 comes from setMaximum, so
        // a 20000 sale pays 40 x 1.2 = 48.
        tier2.setThreshold(10000);
        tier2.setLimit(999999999);
        tier2.setMaximum(40);
        schedule.setTier(tier2);

        // Each amount is divided by its trade's rate before a tier is chosen. The 0.5% of 4000 is
        // 20, which clears the floor of 8, so the floor applies only to the first order.
        PortfolioOperations ops = PortfolioOperations.getInstance();
        // 1000: 0.5% is 5, raised to the minimum 8, plus 20%
        assertEquals(9.6, ops.getGridFee(schedule, trade(PortfolioOperation.BUY_CASH, 10, 100, 0, 1)), EPS);
        // 4400 USD at 1.1 is 4000 EUR: 20, plus 20%
        assertEquals(24, ops.getGridFee(schedule, trade(PortfolioOperation.BUY_CASH, 40, 110, 0, 1.1)), EPS);
        // a sale counts by its absolute amount: 20000 falls in the flat tier
        assertEquals(48, ops.getGridFee(schedule, trade(PortfolioOperation.SELL_CASH, -200, 100, 0, 1)), EPS);
        // a portfolio without a schedule pays no brokerage
        assertEquals(0, ops.getGridFee(null, trade(PortfolioOperation.BUY_CASH, 10, 100, 0, 1)), EPS);
    }

    @Test
    void taxHasAThresholdADeductionAndACap() {
        // Below the threshold the tax is rate% of the amount less the deduction, floored at zero.
        // Above it, the tax is the full-rate amount at the threshold, less the deduction, plus
        // upper-rate% of the excess, capped at 15. For 3000: 10 - 2 + 10 = 18, which the cap
        // lowers to 15.
        TieredCommission tax = new TieredCommission();
        tax.setEnabled(true);
        tax.setThreshold(1000);
        tax.setRate(1);
        tax.setDeduction(2);
        tax.setUpperRate(0.5);
        tax.setCap(15);
        PortfolioOperations ops = PortfolioOperations.getInstance();
        // below the threshold: 1% of 800 less 2
        assertEquals(6, ops.getFeeAmount(tax, trade(PortfolioOperation.BUY_CASH, 8, 100, 0, 1)), EPS);
        // a small order cannot get a negative tax
        assertEquals(0, ops.getFeeAmount(tax, trade(PortfolioOperation.BUY_CASH, 1, 100, 0, 1)), EPS);
        // above: 10 - 2 + 0.5% of 500
        assertEquals(10.5, ops.getFeeAmount(tax, trade(PortfolioOperation.BUY_CASH, 15, 100, 0, 1)), EPS);
        // 10 - 2 + 0.5% of 2000 is 18, capped
        assertEquals(15, ops.getFeeAmount(tax, trade(PortfolioOperation.BUY_CASH, 30, 100, 0, 1)), EPS);
        // Once disabled, the tax is 0 on the same 3000 order that was capped at 15 above.
        tax.setEnabled(false);
        assertEquals(0, ops.getFeeAmount(tax, trade(PortfolioOperation.BUY_CASH, 30, 100, 0, 1)), EPS);
    }

    @Test
    void anOperationCannotBeDatedBeforeTheLastOneOfItsPosition() {
        Position2 p = position(Position2.MODE_LONG_ONLY, stock);
        PortfolioOperation buy = trade(PortfolioOperation.BUY_CASH, 10, 100, 0, 1);
        // The buy is fixed at 1.7e12 ms. A date two days earlier is refused and the same instant
        // is accepted, so the last operation's date is an inclusive lower bound.
        buy.setDate(new Date(1_700_000_000_000L));
        p.addTrade(buy);
        PortfolioOperations ops = PortfolioOperations.getInstance();
        assertEquals(false, ops.adjustTransactionDate(p, new Date(1_700_000_000_000L - 2 * 86_400_000L)));
        assertEquals(true, ops.adjustTransactionDate(p, new Date(1_700_000_000_000L)));
        assertEquals(true, ops.adjustTransactionDate(p, new Date(1_700_000_000_000L + 86_400_000L)));
    }

    static Stock stock(long id, String currency) {
        Stock s = new Stock();
        s.setId(id);
        s.setName("S" + id);
        s.setDevise(currency);
        return s;
    }

    static Position2 position(int kind, Stock stock) {
        Position2 p = new Position2();
        p.setKind(kind);
        p.setStock(stock);
        p.setClosed(true);
        return p;
    }

    /**
     * The rate is stored as the exposure and counts trade-currency units per portfolio-currency
     * unit. Prices are divided by it, as the USD test shows with 1.1, while fees stay in the
     * portfolio currency.
     */
    static PortfolioOperation trade(int kind, double quantity, double price, double fees, double rate) {
        PortfolioOperation op = new PortfolioOperation();
        op.setKind(kind);
        op.setQuantity(quantity);
        op.setPrice(price);
        op.setBrokerage(fees);
        op.setExposure(rate);
        // Every trade is dated now, so the date test sets its own fixed date before adding the
        // buy.
        op.setDate(new Date());
        return op;
    }
}
