/*
 * Keeps the prepared orders of the current broker account in memory, keyed by order id, and
 * mirrors each change to a PreparedOrderDao. After a full load it calls onUpdate on the registered
 * OrderHandler listeners. After an add, delete, update or clear it calls onFilled. Loads, adds,
 * deletes and updates also fire a repaint GraphEvent through ContexteBourse so charts redraw the
 * affected stock. Only orders with status PREPARED can be added or deleted, and all lookups scan
 * the in-memory map.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.persistence.PreparedOrderDao;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerEventDispatcher;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderHandler;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

/**
 * Classe de gestion des ordres préparés.
 *
 */
public class OrderManager {

    /**
     * Created eagerly when the class loads. dao stays null until setOrderDao, so every load, insert,
     * delete or update made before that fails.
     */
    private static final OrderManager instance = new OrderManager();

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * An order put with an id already present replaces the earlier one.
     */
    private Map<Integer, Order2> ordersById;

    public static OrderManager getInstance () {
        return instance;
    }

    /**
     * Handlers are weak keys, so a handler no longer referenced elsewhere can drop out and stop
     * receiving events. The Object values are placeholders, and adding the same handler twice
     * keeps one entry.
     */
    private Map<OrderHandler, Object> listeners = new WeakHashMap<OrderHandler, Object>();

    private PreparedOrderDao dao;

    private OrderManager () {
        this.ordersById = new HashMap<>();
    }

    public void addListener (OrderHandler handler) {
        this.listeners.put(handler, new Object());
    }

    public void removeListener (OrderHandler handler) {
        this.listeners.remove(handler);
    }

    public void setOrderDao (PreparedOrderDao dao) {
        this.dao = dao;
    }

    /**
     * Passes a null order to onFilled, so handlers must accept null. No repaint event is fired
     * here.
     */
    public void clear () {
        this.ordersById.clear();
        notifyListeners((Order2) null);
    }

    /**
     * Prepared orders held by the current portfolio are first written to the dao under this broker
     * number and name. The dao is then read back into the cleared map, and listeners get onUpdate
     * rather than onFilled. The repaint event carries a null stock, meaning no single stock.
     */
    public void loadOrders (Broker broker, String name) {
        this.ordersById.clear();
        if(BrokerEventDispatcher.getInstance().getCurrentPortfolio() != null) {

            List<Order2> currentPortfolioPreparedOrders = BrokerEventDispatcher.getInstance().getCurrentPortfolio().getPreparedBrokerOrders();
            if (!currentPortfolioPreparedOrders.isEmpty()) {
                dao.insertAll(broker.getBrokerNumber(), name, currentPortfolioPreparedOrders);
            }
        }

        List<Order2> result = dao.loadOrders(broker, name);
        for (Order2 order : result) {
            ordersById.put(order.getOrderId(), order);
        }

        for (OrderHandler handler : this.listeners.keySet()) {
            handler.onUpdate(this);
        }
        ContexteBourse.getEcranListener().fireEvent(new GraphEvent(this, AbstractGraphPanel.repaintMode, null));

    }

    /**
     * Orders of any other status are ignored without notice. A PREPARED order is persisted only
     * when there is a current account or the broker number is 1 or 4. The account name takes
     * precedence over the broker label as the dao name. Otherwise it is kept in memory only, but
     * listeners and the chart are still notified.
     */
    public void addPreparedOrder (Order2 order) {
        if (OrderStatus2.PREPARED == order.getStatus()) {
            Broker broker = BrokerRepository.getInstance().getBroker();
            if (BrokerEventDispatcher.getInstance().getCurrentAccount()  != null || broker.getBrokerNumber() == 1 || broker.getBrokerNumber() == 4 ) {
                String name = "";
                if (BrokerEventDispatcher.getInstance().getCurrentAccount() != null) {
                    name = BrokerEventDispatcher.getInstance().getCurrentAccount().getName();
                } else if ((broker.getBrokerNumber() == 1 || broker.getBrokerNumber() == 4)) {
                    name = broker.getLabel();
                }

                dao.insert(BrokerRepository.getInstance().getBroker().getBrokerNumber(), name, order);
            }
            ordersById.put(order.getOrderId(), order);
            notifyListeners(order);
            ContexteBourse.getEcranListener().fireEvent(new GraphEvent(this, AbstractGraphPanel.repaintMode, order.getStock()));
        }
    }

    /**
     * Deletes from the dao before the map, so if the dao call throws, the order stays in memory.
     * Non-PREPARED orders are only logged.
     */
    public void deleteOrder (Order2 order) {
        if (OrderStatus2.PREPARED == order.getStatus()) {
            dao.delete(order);
            ordersById.remove(order.getOrderId());
            notifyListeners(order);
            ContexteBourse.getEcranListener().fireEvent(new GraphEvent(this, AbstractGraphPanel.repaintMode, order.getStock()));
        } else {
            logger.warning("Impossible supprimer cet ordre non PREPARED");
        }

    }

    /**
     * Has no status check and leaves ordersById untouched. It writes the given object to the dao
     * and notifies as if it had changed.
     */
    public void updateOrder (Order2 order) {
        dao.update(order);
        notifyListeners(order);
        ContexteBourse.getEcranListener().fireEvent(new GraphEvent(this, AbstractGraphPanel.repaintMode, order.getStock()));
    }

    /**
     * Builds a new list on each call, sorted by stock name through Stock.NAME_COMPARATOR so the
     * display order is stable despite HashMap iteration.
     */
    public List<Order2> getPreparedOrders () {
        List<Order2> prepared = new ArrayList<>();
        for (Order2 order : this.ordersById.values()) {
            if (OrderStatus2.PREPARED.equals(order.getStatus())) {
                prepared.add(order);
            }
        }

        // trier en fonction du nom
        prepared.sort(Comparator.comparing(Order2::getStock, Stock.NAME_COMPARATOR));
        return prepared;
    }

    /**
     * Matches on stock id rather than object identity, so a different Stock instance with the same
     * id finds the same orders. All statuses are included.
     */
    public List<Order2> getOrdersForStock (Stock stock) {
        List<Order2> orders = new ArrayList<>();
        for (Order2 order : this.ordersById.values()) {
            if (stock.getId() == order.getStock().getId()) {
                orders.add(order);
            }
        }

        return orders;
    }

    /**
     * Returns null when no order has this id.
     */
    public Order2 getOrderById (int OrderId) {
        for (Order2 order : this.ordersById.values()) {
            if (order.getOrderId() == OrderId) {
                return order;
            }
        }

        return null;
    }

    /**
     * The account string is parsed as an integer, so a non-numeric account throws
     * NumberFormatException. With several orders on one account, which one is returned depends on
     * HashMap iteration order.
     */
    public Order2 getOrderByAccount(int  account) {
        for (Order2 order : this.ordersById.values()) {
            if (Integer.parseInt(order.getAccount()) == account) {
                return order;
            }
        }

        return null;
    }

    /**
     * Status message of the broker's order service, written to the log.
     */
    public void notifyStatus (Broker broker, String msg) {
        logger.info("Broker " + (broker != null ? broker.getLabel() : "") + " : " + msg);
    }

    /**
     * Used for every kind of change, not only fills.
     */
    private void notifyListeners (Order2 order) {
        for (OrderHandler handler : this.listeners.keySet()) {
            handler.onFilled(this, order);
        }
    }
}
