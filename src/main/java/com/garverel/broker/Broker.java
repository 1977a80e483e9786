/*
 * Describes a broker: its identity settings (number, label, user, account, server), the controller
 * that carries out connections and orders, lookups of time-in-force values, order types and
 * options along with their display labels, and flags that say what the broker allows.
 * BrokerAbstract supplies stored fields for the identity settings and defaults for many of the
 * lookups.
 */
package com.garverel.broker;

import com.garverel.broker.order.Exchange2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.stocksmanager.model.Stock;

import java.util.List;

public interface Broker {

    int getBrokerNumber();

    void setBrokerNumber(int brokerNumber);

    String getLabel();

    void setLabel(String label);

    String getUser();

    void setUser(String user);

    String getAccountNumber();

    void setAccountNumber(String accountNumber);

    String getServer();

    void setServer(String server);

    List<BrokerAccount> getConnectionListeners();

    /**
     * Connection and order calls go through the returned controller; the identity methods only
     * hold configuration values.
     */
    BrokerController getController();

    TimeInForce[] getTimeInForces();

    TimeInForce[] getStocks(Stock stock);

    String getTimeInForceLabel(TimeInForce timeInForce);

    OrderType2[] getOrderTypes();

    OrderType2[] getSupportedOrderTypes();

    OrderType2[] getOtherOrderTypes();

    OrderType2[] getContracts(Stock stock);

    String getContractLabel(OrderType2 orderType);

    OrderType2 findStockByName(String name);

    String getOrderTypeLabel(OrderType2 orderType);

    String getNotificationLabel(OrderAction action);

    Exchange2[] getOptions(Stock stock);

    String getOptionLabel(Exchange2 exchange);

    String getOptionName(Exchange2 exchange);

    String getStatusLabel(OrderStatus2 status);

    boolean isStockTradable(TimeInForce timeInForce);

    boolean isConfirmationRequired();

    /** Tells whether orders may use the deferred settlement (SRD) of the Paris market. */
    boolean supportsSrd();

    boolean isTradable(Stock stock);

    boolean isConnectable();

    boolean isRealTime();
}
