/*
 * Checks the order tree that OrderTreeBuilder builds from a Portfolio, the order handling of
 * PortfolioController, and the labels of CancelOrderWindow. The first test fills a portfolio by
 * hand, one OrderLine per stock keyed by its id, and reads cells through ColumnKey indexes. The
 * second sends orders through the controller singleton and builds the tree from its portfolio. The
 * program context gets a data path and a component manager once for the whole class, and the last
 * two tests set the simulator as broker before any order is sent.
 */
package com.garverel.broker.portfolio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.downloads.QuoteDialogs;
import com.garverel.broker.order.Order2;
import com.garverel.broker.BrokerRepository;
import com.garverel.axialfinance.trading.brokers.simulator.SimulatorBroker;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The order tree of the trading portfolio window, one group per stock with its
 * live orders, the columns its cells are read by, and orders sent to the broker booked there.
 */
class TradingPortfolioTreesTest {

    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void startProgramComponents() {
        // The data path is given with a trailing slash.
        ContexteBourse.setDataPath(dataFolder.toString() + "/");
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
    }

    /**
     * The mnemonic is the first two letters upper-cased, so a name needs at least two characters;
     * the stock with id 2 gives "AX", the symbol checked below.
     */
    private static Stock stock(long id, String name) {
        Stock s = new Stock();
        s.setId(id);
        s.setName(name);
        s.setMnemo(name.substring(0, 2).toUpperCase());
        return s;
    }

    /**
     * Every order built here opens a long position unless the test changes its action afterwards.
     */
    private static Order2 order(Stock stock, double quantity, PositionType type) {
        Order2 o = new Order2();
        o.setStock(stock);
        o.setAction(OrderAction.OPEN_LONG);
        // The order's quantity is kept in its limit price field.
        o.setLimitPrice(quantity);
        o.setPortfolioType(type);
        return o;
    }

    /**
     * Puts one line per stock under the stock's id; called without orders, it leaves an empty
     * line.
     */
    private static void addLine(Portfolio p, Stock s, Order2... orders) {
        OrderLine line = new OrderLine();
        line.setStock(s);
        for (Order2 o : orders)
            line.getOrders().add(o);
        p.getMapLigneOrdres().put(s.getId(), line);
    }

    @Test
    void ordersAreGroupedByStockAndReadByColumn() {
        Stock total = stock(1, "Total");
        Stock axa = stock(2, "Axa");
        Stock none = stock(3, "Bic");
        // Account and expiry are set on this order only, so the cells read from its row can be
        // told apart from the other order's.
        Order2 srd = order(total, 10, PositionType.SRD);
        srd.setAccount("4711");
        srd.setExpiry(new Date(1_600_000_000_000L).getTime());
        Portfolio p = new Portfolio();
        addLine(p, total, srd, order(total, 0, PositionType.CPT));
        addLine(p, axa, order(axa, 5, PositionType.CPT));
        // The third stock gets a line with no order in it.
        addLine(p, none);

        OrderTreeBuilder tree = new OrderTreeBuilder();
        tree.initRoot(p);
        PortfolioNode root = (PortfolioNode) tree.getRoot();

        assertEquals(2, tree.getChildCount(root), "a stock with no order gets no group");
        PortfolioNode first = (PortfolioNode) tree.getChild(root, 0);
        // Groups follow stock names, so the stock with id 2 comes before the one with id 1 despite
        // its higher id.
        assertEquals("AX", tree.getValueAt(first, ColumnKey.SYMBOL.getIndex()), "groups are sorted by stock name");
        PortfolioNode totalGroup = (PortfolioNode) tree.getChild(root, 1);
        // Of that stock's two orders, the one built with quantity 0 has no row.
        assertEquals(1, tree.getChildCount(totalGroup), "an order of no quantity is not shown");

        PortfolioNode row = (PortfolioNode) tree.getChild(totalGroup, 0);
        assertSame(srd, tree.getValueAt(row, ColumnKey.ICON_TRASH.getIndex()), "the cancel column holds the order");
        assertSame(srd, tree.getValueAt(row, ColumnKey.STATUS.getIndex()));
        assertEquals(PositionType.SRD, tree.getValueAt(row, ColumnKey.REGL.getIndex()));
        assertEquals("4711", tree.getValueAt(row, ColumnKey.ID.getIndex()));
        // The expiry set in milliseconds is expected back in the DATE_EXEC column as a Date of the
        // same instant.
        assertEquals(new Date(1_600_000_000_000L), tree.getValueAt(row, ColumnKey.DATE_EXEC.getIndex()));
        assertEquals(ColumnKey.getAllColumns().length, tree.getColumnCount());
        for (int i = 0; i < ColumnKey.getAllColumns().length; i++)
            assertEquals(i, ColumnKey.getColumn(i).getIndex(), "a column's index is its place in the list");
    }

    @Test
    void anOrderSentAndThenFilledStaysOneRowOfItsStock() {
        // The broker is set before any order goes through the controller.
        BrokerRepository.getInstance().setBroker(new SimulatorBroker());
        PortfolioController controller = PortfolioController.getInstance();
        // The controller is a singleton shared across tests, so its order lines are emptied first.
        controller.getPortfolio().getMapLigneOrdres().clear();
        Stock stock = stock(7, "Vinci");
        Order2 sent = order(stock, 20, PositionType.CPT);
        sent.setStatus(OrderStatus2.PRE_SUBMITTED);
        // The same order object goes through processOrder twice, once pre-submitted and once
        // filled, as an order the broker updates would.
        controller.processOrder(sent);
        sent.setStatus(OrderStatus2.FILLED);
        controller.processOrder(sent);
        // A second order on the same stock adds the second row, for two rows in all.
        Order2 other = order(stock, 5, PositionType.CPT);
        other.setStatus(OrderStatus2.SUBMITTED);
        controller.processOrder(other);

        OrderTreeBuilder tree = new OrderTreeBuilder();
        tree.initRoot(controller.getPortfolio());
        PortfolioNode root = (PortfolioNode) tree.getRoot();
        assertEquals(1, tree.getChildCount(root));
        assertEquals(2, tree.getChildCount(tree.getChild(root, 0)), "the update of a sent order is no new row");
        // The first order listed for the stock carries the last status processed for it.
        assertEquals(OrderStatus2.FILLED, controller.getOrdersForStock(stock).get(0).getStatus());
    }

    @Test
    void theCancelWindowShowsASellOrderOfCashAsSuch() throws Exception {
        BrokerRepository.getInstance().setBroker(new SimulatorBroker());
        Stock stock = stock(8, "Orange");
        Segment segment = new Segment();
        segment.setType(SegmentType.ACT);
        stock.setSegment(segment);
        Exchange paris = new Exchange();
        paris.setNom("Paris");
        stock.setExchange(paris);
        Order2 sell = order(stock, 30, PositionType.CPT);
        sell.setAction(OrderAction.OPEN_SHORT);
        sell.setOrderType(OrderType2.LMT);
        sell.setLastFillPrice(12.5);
        sell.setDate(new Date());
        sell.setStatus(OrderStatus2.SUBMITTED);

        String[] shown = new String[2];
        // The window is built on the event thread. Its texts leave through the array because the
        // lambda can capture only effectively final locals, and the owner frame is disposed before
        // the task ends.
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame();
            CancelOrderWindow window = new CancelOrderWindow(owner, sell);
            shown[0] = valueAfter(window.dialog, "word.sens");
            shown[1] = valueAfter(window.dialog, "word.reglement");
            owner.dispose();
        });
        // An OPEN_SHORT order is expected under the localized sell word and a CPT order under the
        // localized word.comptant text.
        assertEquals(Messages.getLocalizedString("word.sell"), shown[0]);
        assertEquals(Messages.getLocalizedString("word.comptant"), shown[1]);
    }

    /** The text of the cell that follows the row title of that key. */
    private static String valueAfter(Container dialog, String key) {
        // The title label is found by exact text: the localized key followed by " : ".
        JLabel title = QuoteDialogs.findWhere(dialog, JLabel.class, l -> (Messages.getLocalizedString(key) + " : ").equals(l.getText()));
        List<Component> cells = Arrays.asList(title.getParent().getComponents());
        // The value is the component right after the title in the same parent, taken as a JLabel.
        return ((JLabel) cells.get(cells.indexOf(title) + 1)).getText();
    }
}
