/*
 * Mutable record of one order: instrument, account, side, type, prices, quantities, status,
 * routing flags and attached stops. At construction the position type is CPT, the exchange
 * EURONEXT_PAR, the price source CLOSE, the multiplier 1, visible is true and the stop map is
 * empty; other fields start at Java's zero values or null. Identity rests on orderId alone, since
 * equals and hashCode ignore every other field, so two orders with the same id count as equal in
 * sets and maps whatever their contents. The copy constructor carries over only a subset of
 * fields, the id among them.
 */
package com.garverel.broker.order;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Order2 {
    private int orderId;
    private String account;
    private String reference;
    private Stock stock;
    private long timestamp;
    private String symbol;
    private String comment;
    private long expiry;
    private OrderAction action;
    /**
     * Read by isManaged, which calls a method on it, so setting it to null makes isManaged throw
     * NullPointerException.
     */
    private PositionType portfolioType = PositionType.CPT;
    private OrderType2 orderType;
    private TimeInForce timeInForce;
    private Date date;
    private double limitPrice;
    private double stopPrice;
    private double avgFillPrice;
    /**
     * Quantities are doubles on the order, while Execution and Stop hold int quantities.
     */
    private double filledQty;
    private double lastFillPrice;
    private double commission;
    private double quantity;
    private OrderStatus2 status;
    private Exchange2 exchange = Exchange2.EURONEXT_PAR;
    private PriceField priceSource = PriceField.CLOSE;
    private Indicateur indicator;
    private Strategy2 strategy;
    private String note;
    /**
     * Keyed by an Integer chosen by callers; getStops returns this same map, so entries added
     * through it belong to the order, and setStops stores the caller's map without copying it.
     */
    private Map<Integer, Stop> stops = new HashMap<Integer, Stop>();
    private OrderState2 parent;
    private OrderState2 child;
    private boolean routed;
    private int retries = 0;
    private int multiplier = 1;
    private long sentTime;
    private long updateTime;
    private boolean cancelPending;
    private int attempts = 0;
    private double stopLimit;
    /**
     * Plain int constants; the status field is an OrderStatus2, not one of these values.
     */
    public static final int STATE_NEW_ORDER = 0;
    public static final int STATE_OPEN_ORDER = 1;
    public static final int STATE_CLOSED_ORDER = 2;
    /**
     * Taken from MODE_DEFAULT each time an instance is built, which is 0 unless that static is
     * reassigned; being a plain int, mode also accepts values outside the three MODE_ constants
     * through setMode.
     */
    private int mode = MODE_DEFAULT;
    public static int MODE_DEFAULT = 0;
    public static int MODE_MANUAL = 1;
    public static int MODE_AUTO = 2;
    private String tag;
    private boolean dirty;
    private Object userData;
    private boolean visible = true;

    public Order2() {
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public OrderAction getAction() {
        return action;
    }

    public void setAction(OrderAction action) {
        this.action = action;
    }

    public PositionType getPortfolioType() {
        return portfolioType;
    }

    public void setPortfolioType(PositionType portfolioType) {
        this.portfolioType = portfolioType;
    }

    /**
     * Delegates to the position type, so the result for the default CPT depends on
     * PositionType.isDeferred.
     */
    public boolean isManaged() {
        return this.portfolioType.isDeferred();
    }

    public OrderType2 getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType2 orderType) {
        this.orderType = orderType;
    }

    public TimeInForce getTimeInForce() {
        return timeInForce;
    }

    public void setTimeInForce(TimeInForce timeInForce) {
        this.timeInForce = timeInForce;
    }

    /**
     * Returns the stored Date itself, so a caller that mutates it changes this order's date as
     * well.
     */
    public java.util.Date getDate() {
        return date;
    }

    public void setDate(java.util.Date date) {
        this.date = date;
    }

    public double getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public double getAvgFillPrice() {
        return avgFillPrice;
    }

    public void setAvgFillPrice(double avgFillPrice) {
        this.avgFillPrice = avgFillPrice;
    }

    public double getFilledQty() {
        return filledQty;
    }

    public void setFilledQty(double filledQty) {
        this.filledQty = filledQty;
    }

    public double getLastFillPrice() {
        return lastFillPrice;
    }

    public void setLastFillPrice(double lastFillPrice) {
        this.lastFillPrice = lastFillPrice;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public OrderStatus2 getStatus() {
        return status;
    }

    public void setStatus(OrderStatus2 status) {
        this.status = status;
    }

    public PriceField getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(PriceField priceSource) {
        this.priceSource = priceSource;
    }

    public Exchange2 getExchange() {
        return exchange;
    }

    public void setExchange(Exchange2 exchange) {
        this.exchange = exchange;
    }

    public Indicateur getIndicator() {
        return indicator;
    }

    public void setIndicator(Indicateur indicator) {
        this.indicator = indicator;
    }

    public Strategy2 getStrategy() {
        return strategy;
    }

    public void setStrategy(Strategy2 strategy) {
        this.strategy = strategy;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public double getStopLimit() {
        return stopLimit;
    }

    public void setStopLimit(double stopLimit) {
        this.stopLimit = stopLimit;
    }

    public OrderState2 getParent() {
        return parent;
    }

    public void setParent(OrderState2 parent) {
        this.parent = parent;
    }

    public OrderState2 getChild() {
        return child;
    }

    public void setChild(OrderState2 child) {
        this.child = child;
    }

    public Map<Integer, Stop> getStops() {
        return stops;
    }

    /**
     * Builds a fresh list on each call and returns it empty when no stop is active; its order
     * follows HashMap iteration, not key order or insertion order.
     */
    public List<Stop> getActiveStops() {
        List<Stop> result = new ArrayList<>();
        for (Stop stop : stops.values()) {
            if (stop.isActive()) {
                result.add(stop);
            }
        }

        return result;
    }

    /**
     * A null map here makes later getActiveStops calls throw NullPointerException.
     */
    public void setStops(Map<Integer, Stop> stops) {
        this.stops = stops;
    }

    public boolean isRouted() {
        return routed;
    }

    public void setRouted(boolean routed) {
        this.routed = routed;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isCancelPending() {
        return cancelPending;
    }

    public void setCancelPending(boolean cancelPending) {
        this.cancelPending = cancelPending;
    }

    /**
     * Copies stock, id, account, type, action, status, limit price, position type, time in force,
     * date, last fill price, commission, quantity and exchange; every other field keeps its
     * default, e.g. symbol null, stopPrice 0 and a new empty stop map. Stock and Date references
     * are shared with the original, not duplicated, and a null original throws
     * NullPointerException.
     */
    public Order2(Order2 original) {
        this.setStock(original.getStock());
        this.setOrderId(original.getOrderId());
        this.setAccount(original.getAccount());
        this.setOrderType(original.getOrderType());
        this.setAction(original.getAction());
        this.setStatus(original.getStatus());
        this.setLimitPrice(original.getLimitPrice());
        this.setPortfolioType(original.getPortfolioType());
        this.setTimeInForce(original.getTimeInForce());
        this.setDate(original.getDate());
        this.setLastFillPrice(original.getLastFillPrice());
        this.setCommission(original.getCommission());
        this.setQuantity(original.getQuantity());
        this.setExchange(original.getExchange());
    }

    /**
     * Compares exact classes, so a subclass instance never equals a plain Order2 even with the
     * same orderId.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Order2 order2 = (Order2) o;

        return orderId == order2.orderId;
    }

    /**
     * Matches equals by using orderId directly; changing orderId while the order sits in a
     * hash-based set or map leaves it unreachable there.
     */
    @Override
    public int hashCode() {
        return orderId;
    }
}
