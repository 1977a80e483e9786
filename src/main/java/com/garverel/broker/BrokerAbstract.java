/*
 * Base broker that stores the five identity settings in fields and answers many capability queries
 * with fixed defaults. Its lookups return null, the isStockTradable, isConnectable, supportsSrd
 * and isRealTime flags return false, and confirmation is required. Subclasses must still supply
 * the controller, the three order-type lists and the time-in-force and order-type labels. They
 * must also override any default that their broker handles differently.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.broker.order.Exchange2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class BrokerAbstract implements Broker {

    private int brokerNumber;
    private String label;
    private String user;
    private String accountNumber;
    private String server;
    /**
     * These are connection state codes; no code 3 is defined between CLOSED and FAILED.
     */
    public static final int STATE_INIT=0;
    public static final int STATE_CONNECTED=1;
    public static final int STATE_CLOSED=2;
    public static final int STATE_FAILED=4;
    public static final int STATE_DATA=5;

    /**
     * The logger is named after the runtime subclass, so log records show which broker wrote them.
     */
    protected Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public abstract BrokerController getController();

    @Override
    public int getBrokerNumber() {
        return brokerNumber;
    }

    @Override
    public void setBrokerNumber(int brokerNumber) {
        this.brokerNumber = brokerNumber;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String getAccountNumber() {
        return accountNumber;
    }

    @Override
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public List<BrokerAccount> getConnectionListeners() {
        // A new empty list is returned on every call, so anything added to it is not kept by this
        // default.
        return new ArrayList<>();
    }

    @Override
    public OrderType2 findStockByName(String name) {
        // In this lookup and the ones that follow, null rather than an empty array or value is the
        // default answer, so callers must check for null before use.
        return null;
    }

    @Override
    public OrderType2[] getContracts(Stock stock) {
        return null;
    }

    @Override
    public String getContractLabel(OrderType2 orderType) {
        return null;
    }

    @Override
    public String getNotificationLabel(OrderAction orderAction) {
        return null;
    }

    @Override
    public TimeInForce[] getStocks(Stock stock) {
        return null;
    }

    @Override
    public TimeInForce[] getTimeInForces() {
        return null;
    }

    @Override
    public Exchange2[] getOptions(Stock stock) {
        return null;
    }

    @Override
    public String getOptionLabel(Exchange2 exchange) {
        return null;
    }

    @Override
    public String getOptionName(Exchange2 exchange) {
        return null;
    }

    @Override
    public String getStatusLabel(OrderStatus2 orderStatus) {
        return null;
    }

    @Override
    public boolean isStockTradable(TimeInForce tif) {
        return false;
    }

    @Override
    public boolean isConfirmationRequired() {
        // Defaults to true, so orders ask for confirmation unless a subclass returns false.
        return true;
    }

    @Override
    public boolean isTradable(Stock stock) {
        // By default index stocks and rolling stocks are not tradable, and every other stock is.
        return !StockClassifier.isIndexStock(stock) && !stock.isRolling();
    }

    @Override
    public boolean isConnectable() {
        return false;
    }

    @Override
    public boolean supportsSrd() {
        return false;
    }

    @Override
    public boolean isRealTime() {
        return false;
    }
}
