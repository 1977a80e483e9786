/*
 * Exercises portfolio bookkeeping and its Swing windows on one database shared by all tests. The
 * database is opened once in a temporary folder with one exchange, one share segment, EUR as
 * reference currency with a USD rate of 1.25, and two stocks last closed at 130 and 150. Each test
 * builds a portfolio under its own name with newPortfolio and records operations through
 * PortfolioOperations. It then checks cash, cost and profit as read back, or opens the order,
 * dividend, split and notebook windows on the event thread. Widgets are found by type and text,
 * and error or message dialogs are awaited by polling. screenOn stores a portfolio's index in the
 * preferences, then builds the portfolio screen and calls restore.
 */
package com.garverel.axialfinance.portfolios;

import static com.garverel.axialfinance.portfolios.PortfolioArithmeticTest.trade;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.actionsmarches.SplitDialog;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.LeverageDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.TieredCommission;
import com.garverel.broker.BrokerAccount;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.mutable.MutableDouble;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The portfolio screen, through the classes it and its dialogs call, on a fresh local
 * database: record trades, cash and dividends, read the portfolio back, show it, list its
 * operations, and the fee, tax, leverage and currency settings.
 */
class PortfolioJobsTest {

    /**
     * Tolerance for every double comparison.
     */
    private static final double EPS = 1e-6;
    private static final long DAY = 86_400_000L;

    /**
     * Static and shared: every test writes into the same database, so each one uses a portfolio
     * name of its own.
     */
    private static HsqlDatabase database;
    private static Stock stock;
    private static Stock usStock;
    private final PortfolioOperations ops = PortfolioOperations.getInstance();

    @BeforeAll
    static void openDatabase() throws Exception {
        File folder = Files.createTempDirectory("ptf").toFile();
        // The data path keeps a trailing separator; it is set before the preferences reload and
        // the database opens.
        ContexteBourse.setDataPath(folder.getPath() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        PreferencesStore.getInstance().reload();
        database = new HsqlDatabase("hello");
        assertTrue(database.open());
        try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
            // Exchange 1 and segment 11 are what newStock gives every test stock.
            s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
            s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
        }
        ExchangeRepository.getInstance().reload();
        SegmentCache.getInstance().reload();
        // EUR is the reference currency. A USD price is divided by 1.25, so 150 USD is valued at
        // 120 EUR.
        new CurrencyDao().setCurrency("EUR");
        new CurrencyDao().updateRate("EUR", "USD", 1.25);

        stock = newStock(1001, "Alpha", "EUR");
        usStock = newStock(1002, "Beta", "USD");
        StockRepository.getInstance().insertStocks(Arrays.asList(stock, usStock));
        // Reloaded from the repository after insertion, so later calls use the stored objects.
        stock = StockRepository.getInstance().getStockById(1001);
        usStock = StockRepository.getInstance().getStockById(1002);
        // These last closes value the positions: 130 for the EUR stock and 150 USD for the USD
        // one.
        setLastPrice(stock, 130);
        setLastPrice(usStock, 150);
    }

    @Test
    void tradesAreRecordedAndTheirResultReadBack() {
        Portfolio portfolio = newPortfolio("Trades");
        ops.addCashTransaction(portfolio, cash(PortfolioOperation.ADD_CASH, 10000, day(0)));
        // Buying 10 at 100 with 5 in fees costs 1005, so the average cost is 100.5 and cash drops
        // by 1005.
        Position2 position = ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_CASH, 10, 100, 5, 1), day(1)));
        // Selling 4 at 120 with 3 in fees brings 480 - 3 = 477 into cash. The realized profit is 4
        // x (120 - 100.5) - 3 = 75.
        ops.applyTransaction(portfolio, position, dated(trade(PortfolioOperation.SELL_CASH, -4, 120, 3, 1), day(2)));

        Portfolio read = ops.loadPortfolioByName("Trades", Position2.defaultSortMode);
        assertEquals(1, read.getOpenPositions().size());
        Position2 held = read.getOpenPositions().get(0);
        assertEquals(Position2.MODE_LONG_ONLY, held.getKind());
        assertEquals(6, held.computeQuantity(), EPS);
        assertEquals(100.5, held.computeAverageCost(), EPS);
        assertEquals(75, read.getClosedProfit(), EPS);
        assertEquals(10000 - 1005 + 477, read.getCash(), EPS);
        // valued at the last close of 130
        assertEquals(780, read.getValeurLiquidative(), EPS);
        assertEquals(6 * (130 - 100.5), read.getOpenProfit(), EPS);

        // selling the rest closes the position
        ops.applyTransaction(read, held, dated(trade(PortfolioOperation.SELL_CASH, -6, 90, 3, 1), day(3)));
        assertTrue(read.getOpenPositions().isEmpty());
        Portfolio closed = ops.loadPortfolioByName("Trades", Position2.defaultSortMode);
        assertTrue(closed.getOpenPositions().isEmpty());
        assertEquals(1, closed.getClosedPositions().size());
        // The second sale adds 6 x (90 - 100.5) - 3 = -66, so the closed profit is 75 - 66 = 9.
        assertEquals(75 + 6 * (90 - 100.5) - 3, closed.getClosedProfit(), EPS);
        // The second sale returns 6 x 90 - 3 = 537 to cash.
        assertEquals(10000 - 1005 + 477 + 537, closed.getCash(), EPS);
    }

    @Test
    void cashMovementsDividendsAndFeesChangeTheCashOnly() throws Exception {
        Portfolio portfolio = newPortfolio("Cash");
        // A portfolio without positions yields null.
        assertEquals(null, ops.getFirstOpenPosition(portfolio));
        ops.addCashTransaction(portfolio, cash(PortfolioOperation.ADD_CASH, 5000, day(0)));
        // A withdrawal carries a negative amount, here -500.
        ops.appendCashTransaction(portfolio, cash(PortfolioOperation.REDUCE_CASH, -500, day(1)));
        Position2 position = ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_CASH, 20, 100, 0, 1), day(2)));
        // The dividend's quantity is the holding, 20 shares; its amount, 40, goes in the accrual.
        PortfolioOperation dividend = dated(trade(PortfolioOperation.DIVIDENDS, position.computeQuantity(), 0, 0, 1), day(3));
        dividend.setAccrual(40);
        ops.applyTransaction(portfolio, position, dividend);
        // portfolio fees as the fees dialog records them: price and accrual carry the negated amount
        PortfolioOperation fees = cash(PortfolioOperation.PORTFOLIO_FEES, -12, day(4));
        fees.setAccrual(-12);
        ops.appendCashTransaction(portfolio, fees);
        // a dividend typed in its dialog is an amount, shown and recorded as typed
        DividendEntryDialog[] entry = new DividendEntryDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            entry[0] = new DividendEntryDialog(null, portfolio);
            entry[0].setHolding(position);
        });
        Window window = null;
        // The dividend window is found among all windows by its localized title; if several match,
        // the last one wins.
        for (Window w : Window.getWindows()) {
            if (w instanceof DialogFrame && Messages.getLocalizedString("word.dividends").equals(((DialogFrame) w).getTitle())) {
                window = w;
            }
        }
        // Uses the program's two-decimal format, so the text matches what the field shows.
        String typed = PriceFormats.getTwoDecimals().format(7.4);
        // The amount field is the one still showing zero in that format.
        JTextField amount = find(window, JTextField.class, f -> PriceFormats.getTwoDecimals().format(0).equals(f.getText()));
        SwingUtilities.invokeAndWait(() -> {
            amount.setText(typed);
            amount.postActionEvent();
        });
        // After Enter, the text is still exactly what was typed.
        assertEquals(typed, amount.getText());
        JButton confirm = find(window, JButton.class, b -> Messages.getLocalizedString("verb.confirm").equals(b.getText()));
        SwingUtilities.invokeAndWait(confirm::doClick);

        Portfolio read = ops.loadPortfolioByName("Cash", Position2.defaultSortMode);
        assertEquals(20, read.getOpenPositions().get(0).computeQuantity(), EPS);
        // Cash: 5000 - 500 withdrawn - 2000 for 20 at 100 + 40 dividend - 12 fees + 7.4 typed
        // dividend = 2535.4.
        assertEquals(5000 - 500 - 2000 + 40 - 12 + 7.4, read.getCash(), EPS);
        // Closed profit holds only the two dividends, 40 + 7.4; the 12 in fees are not in it.
        assertEquals(47.4, read.getClosedProfit(), EPS);
        // The expected 4500 equals the net cash deposited, 5000 - 500.
        assertEquals(4500, ops.getRealizedLongGains(read), EPS);
        // the export reads the cash of portfolios listed without their positions
        assertEquals(read.getCash(), ops.getRealizedGains(PortfolioDao.getInstance().findByName("Cash")), EPS);
    }

    @Test
    void aSaleBeyondTheHoldingIsRefused() throws Exception {
        Portfolio portfolio = newPortfolio("Sale");
        // as the portfolio manager creates it: no fee schedule
        portfolio.setRefBrokerFees("");
        // Persists the empty fee schedule before the screen loads the portfolio.
        PortfolioDao.getInstance().updateRefBrokerFees(portfolio);
        ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_CASH, 10, 100, 0, 1), day(1)));
        PortfolioScreen screen = screenOn("Sale");
        SellOrderDialog[] sale = new SellOrderDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The lambda is a Runnable and cannot throw checked exceptions, so a failure is
                // rethrown unchecked.
                sale[0] = new SellOrderDialog(2);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Bound to the screen's only position, which holds 10 shares.
            sale[0].bindPosition(screen.getPositions().get(0));
        });
        // Tries to sell 11 of the 10 shares held.
        sale[0].order.setQuantity(-11);
        // Queued with invokeLater, so the test thread is free to find and close the error dialog
        // that the click opens.
        SwingUtilities.invokeLater(sale[0].simulateButton::doClick);
        Window error = awaitErrorDialog();
        assertNotNull(error, "the oversell is refused");
        SwingUtilities.invokeAndWait(error::dispose);
        // A refused simulation leaves the order unconfirmable.
        assertFalse(sale[0].confirmButton.isEnabled());

        sale[0].order.setQuantity(-4);
        SwingUtilities.invokeAndWait(sale[0].simulateButton::doClick);
        assertTrue(sale[0].confirmButton.isEnabled());
        // Simulating the sale of 4 gives 10 - 4 = 6, and no confirm has been clicked.
        assertEquals(6, sale[0].position.computeQuantity(), EPS);
    }

    @Test
    void aBuyBackBeyondTheShortHoldingIsRefused() throws Exception {
        Portfolio portfolio = newPortfolio("BuyBack");
        portfolio.setRefBrokerFees("");
        PortfolioDao.getInstance().updateRefBrokerFees(portfolio);
        // The short sale opens a holding of -10.
        ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.SELL_SHORT, -10, 100, 0, 1), day(1)));
        PortfolioScreen screen = screenOn("BuyBack");
        PositionOrderDialog2[] buy = new PositionOrderDialog2[1];
        SwingUtilities.invokeAndWait(() -> {
            buy[0] = new PositionOrderDialog2(PortfolioOperation.BUY_SHORT);
            buy[0].bindPosition(screen.getPositions().get(0));
        });
        // Tries to buy back 11 of the 10 shares sold short.
        buy[0].order.setQuantity(11);
        SwingUtilities.invokeLater(buy[0].simulateButton::doClick);
        Window error = awaitErrorDialog();
        assertNotNull(error, "the buy-back beyond the short holding is refused");
        SwingUtilities.invokeAndWait(error::dispose);
        assertFalse(buy[0].confirmButton.isEnabled());

        buy[0].order.setQuantity(4);
        SwingUtilities.invokeAndWait(buy[0].simulateButton::doClick);
        assertTrue(buy[0].confirmButton.isEnabled());
        // Simulating the buy-back of 4 gives -10 + 4 = -6.
        assertEquals(-6, buy[0].position.computeQuantity(), EPS);
    }

    @Test
    void theScreenShowsThePortfolioOfThePreviousSession() throws Exception {
        newPortfolio("Screen");
        Portfolio portfolio = ops.loadPortfolioByName("Screen", Position2.defaultSortMode);
        ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_CASH, 3, 100, 0, 1), day(1)));
        PortfolioScreen[] screen = {screenOn("Screen")};
        assertEquals("Screen", screen[0].getPortfolio().getNom());
        assertEquals(1, screen[0].getPositions().size());
        assertEquals(stock.getId(), screen[0].getPositions().get(0).getStock().getId());
        // No cash was added, so buying 3 at 100 without fees leaves -300.
        assertEquals(-300, screen[0].getPortfolio().getCash(), EPS);

        // the printed table is that of the positions shown
        PositionTableModel printed = new PositionTableModel();
        assertEquals(1, printed.getRowCount());
        assertEquals("Alpha", printed.getValueAt(0, 0));
    }

    @Test
    void thePerformanceCountsEveryOrderOfADayAndTheCapitalTheyNeed() {
        Portfolio portfolio = newPortfolio("Performance");
        Position2 position = ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_CASH, 10, 100, 5, 1), day(1)));
        // A second identical buy one minute later, on the same day.
        ops.applyTransaction(portfolio, position, dated(trade(PortfolioOperation.BUY_CASH, 10, 100, 5, 1), new Date(day(1).getTime() + 60_000)));
        List<Date> dates = new ArrayList<>();
        List<List<Double>> values = new ArrayList<>();
        MutableDouble capital = new MutableDouble(0d);
        // run fills dates and values and sets capital through the mutable holder.
        new PerformanceCalculator(portfolio, dates, values, capital).run();
        // both buys are paid on their day: 20 x 130 - 2 x 1005
        assertEquals(20 * 130 - 2010, values.get(0).get(0), EPS);
        // The capital needed is the cost of both buys, 2 x 1005.
        assertEquals(2010, capital.doubleValue(), EPS);
    }

    @Test
    void theNotebookListsEveryOperationByDateWithItsAmount() throws Exception {
        Portfolio portfolio = newPortfolio("Notebook");
        ops.addCashTransaction(portfolio, cash(PortfolioOperation.ADD_CASH, 2000, day(0)));
        Position2 position = ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_CASH, 10, 100, 5, 1), day(1)));
        ops.applyTransaction(portfolio, position, dated(trade(PortfolioOperation.SELL_CASH, -10, 110, 5, 1), day(2)));
        Portfolio read = ops.loadPortfolioByName("Notebook", Position2.tertiarySortMode);

        OrderBookFrame[] frame = new OrderBookFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new OrderBookFrame(read));
        JTable table = find(frame[0].getContentPane(), JTable.class);
        assertNotNull(table);
        assertEquals(3, table.getRowCount());
        // Model columns: 6 holds the amount and 7 the profit.
        int amount = 6;
        int profit = 7;
        // Rows in date order: deposit 2000, buy 10 x 100 + 5 = -1005, and sale 10 x 110 - 5 = 1095
        // with profit 1095 - 1005 = 90.
        assertEquals(2000.0, (Double) table.getModel().getValueAt(0, amount), EPS);
        assertEquals(-1005.0, (Double) table.getModel().getValueAt(1, amount), EPS);
        assertEquals(1095.0, (Double) table.getModel().getValueAt(2, amount), EPS);
        assertEquals(90.0, (Double) table.getModel().getValueAt(2, profit), EPS);
        // A buy row has no profit, so the cell is null rather than zero.
        assertEquals(null, table.getModel().getValueAt(1, profit));
        frame[0].dispose();
    }

    @Test
    void taxesLeverageAndForeignPricesFeedTheOrders() {
        // tax rates are kept between sessions and applied to the order amount
        TieredCommission tax = new TieredCommission();
        tax.setEnabled(true);
        tax.setThreshold(1000);
        tax.setRate(0.3);
        tax.setUpperRate(0.1);
        tax.setCap(100);
        // Saved and loaded through separate store instances, so the values come back from storage.
        new TaxSettingsStore().save(tax);
        TieredCommission read = new TaxSettingsStore().load();
        assertTrue(read.isEnabled());
        // For an order of 30 x 100 = 3000, the expected 5 matches 0.3 percent of the first 1000
        // (3) plus 0.1 percent of the 2000 above the threshold (2). That total is below the cap of
        // 100.
        assertEquals(2.0 + 3.0, ops.getFeeAmount(read, trade(PortfolioOperation.BUY_CASH, 30, 100, 0, 1)), EPS);

        // a foreign stock is valued in the reference currency: 150 USD at 1.25
        Portfolio portfolio = newPortfolio("Leverage");
        ops.addCashTransaction(portfolio, cash(PortfolioOperation.ADD_CASH, 10000, day(0)));
        // Bought 10 at 125 USD with a rate of 1.25, which is 100 EUR each. They are valued at 150
        // / 1.25 = 120 each, so 1200, a gain of 200.
        Position2 us = ops.openNewPosition(portfolio, usStock, dated(trade(PortfolioOperation.BUY_CASH, 10, 125, 0, 1.25), day(1)));
        assertEquals(100, us.computeAverageCost(), EPS);
        assertEquals(1200, us.computeMarketValue(), EPS);
        assertEquals(200, us.computeUnrealizedGain(), EPS);

        // margin for deferred orders: (cash x 1 + holdings x 0.5) x 4, less what is already committed
        LeverageDao leverage = new LeverageDao();
        // No segment is cached for ids -1 and -2, so row builds bare segments carrying only those
        // ids. The ratios match the formula above: 1 for cash, 4 as multiplier, and 0.5 for
        // holdings in segment 11.
        leverage.saveLeverage(row(-1, 1.0));
        leverage.saveLeverage(row(-2, 4.0));
        leverage.saveLeverage(row(11, 0.5));
        double cash = portfolio.getCash();
        // 10000 - 10 x 100 EUR = 9000.
        assertEquals(9000, cash, EPS);
        // (9000 + 600) x 4 = 38400.
        assertEquals((9000 + 1200 * 0.5) * 4, ops.getPortfolioValue(portfolio), EPS);
        ops.openNewPosition(portfolio, stock, dated(trade(PortfolioOperation.BUY_LONG, 10, 120, 0, 1), day(2)));
        // Cash falls by 10 x 120 to 7800, and the committed 1300 equals 10 shares at the last
        // close of 130: (7800 + 600) x 4 - 1300 = 32300.
        assertEquals((7800 + 1200 * 0.5) * 4 - 1300, ops.getPortfolioValue(portfolio), EPS);
        // The BUY_LONG order shows as open under MODE_LONG_SHORT but not under MODE_LONG_ONLY.
        assertTrue(ops.hasOpenPosition(portfolio, stock, Position2.MODE_LONG_SHORT));
        assertFalse(ops.hasOpenPosition(portfolio, stock, Position2.MODE_LONG_ONLY));
    }

    @Test
    void aSplitScalesOnlyTheOrdersDatedBeforeIt() throws Exception {
        // A stock of its own, so the split touches no other test's orders.
        StockRepository.getInstance().insertStocks(Arrays.asList(newStock(1003, "Gamma", "EUR")));
        Stock split = StockRepository.getInstance().getStockById(1003);
        Portfolio portfolio = newPortfolio("Split");
        Position2 position = ops.openNewPosition(portfolio, split, dated(trade(PortfolioOperation.BUY_CASH, 10, 100, 0, 1), day(1)));
        // bought after the split, already in post-split shares and price
        ops.applyTransaction(portfolio, position, dated(trade(PortfolioOperation.BUY_CASH, 5, 60, 0, 1), day(3)));
        screenOn("Split");

        SwingUtilities.invokeAndWait(() -> {
            SplitDialog splitDialog = new SplitDialog(new JFrame());
            splitDialog.setStock(split);
            // show is queued, so invokeAndWait returns before the dialog is shown.
            SwingUtilities.invokeLater(splitDialog::show);
        });
        Window dialog = QuoteDialogs.awaitWindow(w -> w instanceof DialogFrame && Messages.getLocalizedString("titre.frmsplit").equals(((DialogFrame) w).getTitle()));
        SwingUtilities.invokeAndWait(() -> {
            // The split is dated day 2, between the buy on day 1 and the buy on day 3.
            QuoteDialogs.find(dialog, DatePickerPanel.class).setDate(day(2));
            // The ratio field is the one text field that is not inside the date picker.
            JTextField ratio = QuoteDialogs.findWhere(dialog, JTextField.class, f -> SwingUtilities.getAncestorOfClass(DatePickerPanel.class, f) == null);
            ratio.setText("2");
            ratio.postActionEvent();
            // Unchecks the box labelled from lib.histocours and checks the one labelled from
            // lib.frmsplit2.
            QuoteDialogs.findWhere(dialog, JCheckBox.class, b -> Messages.getLocalizedString("lib.histocours").equals(b.getText())).setSelected(false);
            QuoteDialogs.findWhere(dialog, JCheckBox.class, b -> Messages.getLocalizedString("lib.frmsplit2").equals(b.getText())).setSelected(true);
        });
        QuoteDialogs.click(dialog, Messages.getLocalizedString("word.ok"));
        // The closing message dialog is awaited and closed before the orders are read.
        Window finished = QuoteDialogs.awaitWindow(w -> w instanceof JDialog && Messages.getLocalizedString("word.message").equals(((JDialog) w).getTitle()));
        SwingUtilities.invokeAndWait(finished::dispose);

        List<PortfolioOperation> orders = PortfolioDao.getInstance().findOrders(position);
        // With ratio 2, the day-1 order goes from 10 at 100 to 20 at 50; the day-3 order keeps 5
        // at 60.
        assertEquals(20, orders.get(0).getQuantity(), EPS);
        assertEquals(50, orders.get(0).getPrice(), EPS);
        assertEquals(5, orders.get(1).getQuantity(), EPS);
        assertEquals(60, orders.get(1).getPrice(), EPS);
    }

    // the portfolio screen showing the named portfolio, as a session that ended on it restores it
    private static Window awaitErrorDialog() throws InterruptedException {
        // Polls up to 100 times every 50 ms, about five seconds, for a showing dialog whose title
        // is the localized error word; returns null if none appears.
        Window error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && Messages.getLocalizedString("word.error").equals(((JDialog) w).getTitle())) {
                    error = w;
                }
            }
        }
        return error;
    }

    private static PortfolioScreen screenOn(String name) throws Exception {
        // Counts through the invest-type portfolios until it reaches the named one.
        int index = 0;
        while (!PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST).get(index).getNom().equals(name)) {
            index++;
        }
        // The preference stores the portfolio's position in that list, not its name.
        PreferencesStore.getInstance().getDataConfiguration().setProperty("portofolio", index);
        PortfolioScreen[] screen = new PortfolioScreen[1];
        SwingUtilities.invokeAndWait(() -> {
            // The screen is registered in ContexteBourse and placed in a frame before restore
            // runs.
            screen[0] = new PortfolioScreen();
            ContexteBourse.setEcranPortfolio(screen[0]);
            new JFrame().add(screen[0]);
            screen[0].restore();
        });
        return screen[0];
    }

    private static LeverageRow row(int segmentId, double ratio) {
        // Uses the cached segment when there is one, or else a bare segment carrying only the id.
        Segment segment = SegmentCache.getInstance().getSegment(segmentId);
        if (segment == null) {
            segment = new Segment();
            segment.setId(segmentId);
        }
        LeverageRow row = new LeverageRow(segment);
        row.setRatio(ratio);
        return row;
    }

    private static Portfolio newPortfolio(String name) {
        Portfolio portfolio = new Portfolio();
        portfolio.setNom(name);
        portfolio.setType(BrokerAccount.TYPE_INVEST);
        PortfolioDao.getInstance().insert(portfolio);
        // Returns the portfolio as loaded back by name, not the object that was inserted.
        return PortfolioOperations.getInstance().loadPortfolioByName(name, Position2.defaultSortMode);
    }

    private static PortfolioOperation cash(int kind, double amount, Date date) {
        // A cash operation reuses trade with quantity 1, the amount in the price slot, no fee and
        // rate 1.
        PortfolioOperation op = trade(kind, 1, amount, 0, 1);
        return dated(op, date);
    }

    private static PortfolioOperation dated(PortfolioOperation op, Date date) {
        op.setDate(date);
        return op;
    }

    private static Date day(int n) {
        // Day n counted from a fixed base; a negative n gives earlier days, as setLastPrice does
        // with day(-1).
        return new Date(1_700_000_000_000L + n * DAY);
    }

    private static Stock newStock(long id, String name, String currency) {
        Stock s = new Stock();
        s.setId(id);
        s.setName(name);
        s.setDevise(currency);
        s.setExchangeId(1);
        s.setSegmentId(11);
        return s;
    }

    private static void setLastPrice(Stock s, double close) {
        // Stores one tick the day before day 0 with every price equal to close, refreshes the
        // last-tick cache and checks that it now returns that close.
        DailyTickCache.getInstance().mergeTicks(s, Arrays.asList(new Tick(day(-1), close, close, close, close, 100)));
        LastTickCache.getInstance().refresh(s);
        assertEquals(close, LastTickCache.getInstance().getClose(s), EPS);
    }

    private static <T> T find(Container container, Class<T> type) {
        return find(container, type, c -> true);
    }

    /**
     * Depth-first search that returns the first component of the type that passes the test, or
     * null if none does.
     */
    private static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
