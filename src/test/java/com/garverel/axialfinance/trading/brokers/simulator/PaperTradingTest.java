/*
 * Drives the paper-trading broker end to end against a temporary HSQL database. The shared setup
 * opens the database in a new temporary data folder and seeds one exchange (id 1) and one segment
 * (id 11). It then reloads their caches and installs the prepared-order DAO and a chart listener
 * that does nothing. Each test creates its own share, ids 501 to 506, last traded at 42.5. It
 * connects the simulator through connectSimulator, sends orders with onOrder, then polls the order
 * status or the simulated positions until a deadline and disconnects. Broker, order manager and
 * portfolio DAO are singletons shared by all tests, so each test filters positions by its own
 * stock id.
 */
package com.garverel.axialfinance.trading.brokers.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.PortfolioSimulDao;
import com.garverel.axialfinance.persistence.PreparedOrderDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.portfolios.OrderExecutor;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.ColumnKey;
import com.garverel.broker.portfolio.OrderEntryDialog;
import com.garverel.broker.portfolio.OrderManager;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.broker.portfolio.OrderTreeBuilder;
import com.garverel.broker.portfolio.OrderTypePanel;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Portfolio;
import com.garverel.broker.portfolio.PortfolioNode;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A market order sent to the paper-trading broker is filled at the last price and opens
 * a position in the simulation's book. A limit order out of reach is cancelled as the
 * cancel window asks it.
 */
class PaperTradingTest {

    /**
     * Opened once before all tests and shut down after them, so every test sees the rows written
     * by earlier ones.
     */
    private static HsqlDatabase database;

    @BeforeAll
    static void openDatabase() throws Exception {
        // Each run gets a new empty temporary folder as the program's data path.
        File folder = Files.createTempDirectory("simul").toFile();
        ContexteBourse.setDataPath(folder.getPath() + File.separator);
        // The component manager is read from conf.properties before anything below looks
        // components up.
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        // Preferences are reloaded only once the data path and component manager are in place.
        PreferencesStore.getInstance().reload();
        database = new HsqlDatabase("hello");
        // The inserts below need the schema that opening creates, so a failed open stops the setup
        // here.
        assertTrue(database.open());
        try (Connection c = database.getDataSource().getConnection(); Statement st = c.createStatement()) {
            // Every stock made by share() points to exchange 1 and segment 11, so both rows must
            // exist first.
            st.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
            st.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
        }
        // The rows were written with plain SQL past the caches, so the caches are reloaded;
        // otherwise exchange 1 and segment 11 would be unknown to them.
        ExchangeRepository.getInstance().reload();
        SegmentCache.getInstance().reload();
        // Set before any order reaches the order manager.
        OrderManager.getInstance().setOrderDao(new PreparedOrderDao());
        // The chart screen only receives repaint requests here.
        ContexteBourse.setEcranListener((GraphEventListener) Proxy.newProxyInstance(PaperTradingTest.class.getClassLoader(),
                new Class<?>[] {GraphEventListener.class}, (proxy, method, args) -> null));
    }

    /** As at the start of the program, the simulator broker is chosen and connected before orders are sent. */
    private static SimulatorBrokerController connectSimulator() throws Exception {
        // A new SimulatorBroker on each call, and the cast relies on changeBroker having installed
        // the simulator's controller.
        BrokerRepository.getInstance().changeBroker(new SimulatorBroker());
        SimulatorBrokerController controller = (SimulatorBrokerController) BrokerRepository.getInstance().getController();
        controller.connect();
        // Polls every 50 ms for up to 5 s and returns even if still not connected, so a caller
        // that needs the link asserts it itself.
        long ready = System.currentTimeMillis() + 5_000;
        while (!controller.isConnected() && System.currentTimeMillis() < ready)
            Thread.sleep(50);
        return controller;
    }

    @AfterAll
    static void closeDatabase() {
        // Runs after the last test, once every controller has been disconnected.
        database.shutdown();
    }

    @Test
    void marketOrderIsFilledAtTheLastPrice() throws Exception {
        Stock stock = share(501, "Simul");

        SimulatorBrokerController controller = connectSimulator();
        assertTrue(controller.isConnected());

        // A market buy of 10 with day validity; PRE_SUBMITTED is the status the order is sent
        // with.
        Order2 order = order(stock, OrderType2.MKT);
        order.setStatus(OrderStatus2.PRE_SUBMITTED);
        controller.onOrder(this, order);

        // Up to 15 s, checked every 100 ms.
        long end = System.currentTimeMillis() + 15_000;
        // The status turns FILLED before the broker's listener writes the fill back into the order.
        while ((order.getStatus() != OrderStatus2.FILLED || order.getFilledQty() == 0) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(OrderStatus2.FILLED, order.getStatus());
        // The fill's quantity and price come back in the stop price and filled quantity fields.
        assertEquals(10, order.getStopPrice());
        // 42.5 is the last trade that share() put in the stock's recap.
        assertEquals(42.5, order.getFilledQty());
        // The orders table shows them under their own headers.
        OrderTreeBuilder table = new OrderTreeBuilder();
        // The table reads the order through a tree node: asked and executed quantities both show
        // 10, and the execution price uses the stock's own price format.
        PortfolioNode row = new PortfolioNode(order);
        assertEquals(PriceFormats.getInteger().format(10), table.getValueAt(row, ColumnKey.QTY_ASK.getIndex()));
        assertEquals(PriceFormats.getInteger().format(10), table.getValueAt(row, ColumnKey.QTY_EXEC.getIndex()));
        assertEquals(PriceFormats.formatForStock(stock).format(42.5), table.getValueAt(row, ColumnKey.PRX_EXEC.getIndex()));

        // Only open positions for stock 501 are kept, so positions left by other tests do not
        // count.
        List<Position2> open = PortfolioSimulDao.getInstance().loadPositions(true).stream().filter(p -> p.getStock().getId() == 501).toList();
        assertEquals(1, open.size());
        assertEquals(10, open.get(0).getQuantity());
        // Disconnected so the next test connects a new broker.
        controller.disconnect();
    }

    @Test
    void limitOrderOutOfReachIsCancelled() throws Exception {
        Stock stock = share(502, "Annul");

        SimulatorBrokerController controller = connectSimulator();

        Order2 order = order(stock, OrderType2.LMT);
        // The limit of a limit order is kept in its last fill price field: a buy at 30 or less.
        order.setLastFillPrice(30);
        order.setStatus(OrderStatus2.PRE_SUBMITTED);
        controller.onOrder(this, order);
        // Gives the simulator time to match: at 42.5 the buy limited to 30 cannot fill, so it must
        // still be cancellable.
        Thread.sleep(2_500);
        assertTrue(order.getStatus().isCancellable(), "still waiting: " + order.getStatus());

        // As the cancel window's button does.
        order.setStatus(OrderStatus2.PENDING_CANCEL);
        // The portfolio controller sees the cancel request before the broker does, in the same
        // order as the cancel window.
        PortfolioController.getInstance().processOrder(order);
        controller.onOrder(this, order);
        long end = System.currentTimeMillis() + 5_000;
        while (order.getStatus() != OrderStatus2.CANCELLED && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(OrderStatus2.CANCELLED, order.getStatus());
        // A second wait shows the matching loop does not fill the order after its cancellation.
        Thread.sleep(2_500);
        assertEquals(OrderStatus2.CANCELLED, order.getStatus(), "a cancelled order is no longer matched");
        // The stop price carries the filled quantity, so 0 means no fill.
        assertEquals(0, order.getStopPrice(), "nothing is executed");
        assertTrue(PortfolioSimulDao.getInstance().loadPositions(true).stream().noneMatch(p -> p.getStock().getId() == 502));
        controller.disconnect();
    }

    /** The limit typed in the order window is the order's limit, and the order fills once the price reaches it. */
    @Test
    void limitTypedInTheOrderWindowFillsWhenThePriceReachesIt() throws Exception {
        // Built by hand rather than through share() because the price scale must be set before the
        // last trade is recorded.
        Stock listed = new Stock();
        listed.setId(503);
        listed.setName("Limite");
        listed.setDevise("EUR");
        listed.setExchangeId(1);
        listed.setSegmentId(11);
        StockRepository.getInstance().insertStocks(List.of(listed));
        // The scale is put on the instance the repository returns, not on the one inserted.
        Stock stock = StockRepository.getInstance().getStockById(503);
        EchelleCotation cents = new EchelleCotation();
        cents.addEchelon(0, 0.01);
        stock.setEchelle(cents);
        Recap recap = RecapRepository.getInstance().getRecap(stock);
        recap.setLastTrade(new Trade(stock, new Date(), 42.5, 100));

        SimulatorBrokerController controller = connectSimulator();

        Order2 order = order(stock, OrderType2.MKT);
        // The radio button and the limit field are found by the label and tooltip the window
        // shows, taken from the broker and the messages, so the lookup holds in any locale.
        String limitType = BrokerRepository.getInstance().getBroker().getOrderTypeLabel(OrderType2.LMT);
        String limitTip = Messages.getLocalizedString("lib.limit.price");
        // The panel is built and clicked on the event dispatch thread, and invokeAndWait makes the
        // assertions below run only after that.
        SwingUtilities.invokeAndWait(() -> {
            OrderTypePanel panel = new OrderTypePanel();
            panel.setOrder(order);
            find(panel, JRadioButton.class, b -> limitType.equals(b.getText())).doClick();
            JTextField limit = find(panel, JTextField.class, f -> f.isEnabled() && limitTip.equals(f.getToolTipText()));
            limit.setText("40");
            // Firing the field's action, as pressing Enter does, commits 40 into the order.
            limit.postActionEvent();
        });
        assertEquals(OrderType2.LMT, order.getOrderType());
        // Switching to a limit order leaves the quantity 10 in the limit price field and stores
        // the typed 40 in the last fill price field.
        assertEquals(10, order.getLimitPrice(), "the quantity is kept");
        assertEquals(40, order.getLastFillPrice());

        order.setStatus(OrderStatus2.PRE_SUBMITTED);
        controller.onOrder(this, order);
        Thread.sleep(2_500);
        // The last trade 42.5 is above the limit 40, so the buy waits.
        assertTrue(order.getStatus().isCancellable(), "above the limit it waits: " + order.getStatus());
        // 39.9 is at or below 40, so the next matching pass can fill the buy.
        recap.setLastTrade(new Trade(stock, new Date(), 39.9, 100));
        long end = System.currentTimeMillis() + 15_000;
        while (order.getStatus() != OrderStatus2.FILLED && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(OrderStatus2.FILLED, order.getStatus());
        controller.disconnect();
    }

    /** A second order sent while one is pending enters the book too, and cancelling the first leaves it there. */
    @Test
    void twoPendingOrdersAreBookedAndCancelledApart() throws Exception {
        Stock stock = share(504, "Deux");

        SimulatorBrokerController controller = connectSimulator();
        Order2[] orders = new Order2[2];
        double[] limits = {30, 40};
        // Two buys of 10 limited at 30 and 40; both are below 42.5, so both wait in the book.
        for (int i = 0; i < 2; i++) {
            orders[i] = order(stock, OrderType2.LMT);
            orders[i].setLastFillPrice(limits[i]);
            orders[i].setStatus(OrderStatus2.PRE_SUBMITTED);
            controller.onOrder(this, orders[i]);
        }
        Thread.sleep(2_500);
        orders[0].setStatus(OrderStatus2.PENDING_CANCEL);
        // Sent straight to the broker, without going through the portfolio controller first.
        controller.onOrder(this, orders[0]);
        long end = System.currentTimeMillis() + 5_000;
        while (orders[0].getStatus() != OrderStatus2.CANCELLED && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(OrderStatus2.CANCELLED, orders[0].getStatus());
        assertTrue(orders[1].getStatus().isCancellable(), "the other order still waits: " + orders[1].getStatus());

        // 39.9 reaches order 1's limit of 40 but not order 0's limit of 30.
        RecapRepository.getInstance().getRecap(stock).setLastTrade(new Trade(stock, new Date(), 39.9, 100));
        end = System.currentTimeMillis() + 15_000;
        while (orders[1].getStatus() != OrderStatus2.FILLED && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertEquals(OrderStatus2.FILLED, orders[1].getStatus(), "the order left in the book fills at its limit");
        assertEquals(OrderStatus2.CANCELLED, orders[0].getStatus());
        controller.disconnect();
    }

    /** A prepared order kept with no validity (the TIF column may be empty) opens in the order window. */
    @Test
    void anOrderWithNoValidityOpensInTheOrderWindow() throws Exception {
        // The stock used afterwards is the repository's copy, not the one share() returns.
        share(505, "Sans");
        Stock stock = StockRepository.getInstance().getStockById(505);
        // The broker is only chosen, not connected: this test just opens the window.
        BrokerRepository.getInstance().changeBroker(new SimulatorBroker());
        Order2 order = order(stock, OrderType2.MKT);
        // A null validity stands for an order read back with an empty TIF column.
        order.setTimeInForce(null);
        order.setStatus(OrderStatus2.PREPARED);
        // The test passes if building the dialog on the event dispatch thread throws nothing.
        SwingUtilities.invokeAndWait(() -> new OrderEntryDialog(null, order, false));
    }

    /** A sale recorded on the broker's portfolio reaches the paper broker as a sell of its quantity at its price. */
    @Test
    void aSaleOnTheBrokerPortfolioIsSentAsASell() throws Exception {
        share(506, "Vente");
        Stock stock = StockRepository.getInstance().getStockById(506);
        SimulatorBrokerController controller = connectSimulator();

        // As the order dialog leaves it: the quantity signed by the side, the price typed.
        PortfolioOperation sale = new PortfolioOperation();
        sale.setStock(stock);
        sale.setSide(OrderSide.SELL);
        // Side SELL with a negative quantity: 5 shares sold.
        sale.setQuantity(-5);
        sale.setPrice(40);
        // Executed against a new, empty portfolio.
        new OrderExecutor().executeOrder(new Portfolio(), sale);

        long end = System.currentTimeMillis() + 15_000;
        List<Position2> open = List.of();
        // Polls every 100 ms for up to 15 s until a position for stock 506 appears.
        while (open.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            open = PortfolioSimulDao.getInstance().loadPositions(true).stream().filter(p -> p.getStock().getId() == 506).toList();
        }
        assertEquals(1, open.size(), "the sale is executed by the broker");
        // The sale leaves a short position of 5.
        assertEquals(-5, open.get(0).getQuantity());
        controller.disconnect();
    }

    /** A listed share, last traded at 42.5. */
    private static Stock share(long id, String name) throws Exception {
        Stock stock = new Stock();
        stock.setId(id);
        stock.setName(name);
        stock.setDevise("EUR");
        stock.setExchangeId(1);
        stock.setSegmentId(11);
        StockRepository.getInstance().insertStocks(List.of(stock));
        // Price 42.5 for 100 shares; the market order test expects fills at exactly this price.
        RecapRepository.getInstance().getRecap(stock).setLastTrade(new Trade(stock, new Date(), 42.5, 100));
        return stock;
    }

    /** A day order to buy 10, as the order window fills it: the quantity is kept in its limit price field. */
    private static Order2 order(Stock stock, OrderType2 type) {
        Order2 order = new Order2();
        order.setStock(stock);
        order.setAction(OrderAction.OPEN_LONG);
        order.setOrderType(type);
        order.setTimeInForce(TimeInForce.DAY);
        order.setDate(new Date());
        order.setLimitPrice(10);
        return order;
    }

    /**
     * Depth first in component order, returning the first match or null if there is none; a
     * matching container is returned before its children are searched.
     */
    private static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
