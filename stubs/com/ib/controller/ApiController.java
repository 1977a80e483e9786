package com.ib.controller;

import com.ib.client.Contract;
import com.ib.client.EClientSocket;
import com.ib.client.Order;
import com.ib.client.OrderState;
import com.ib.client.OrderStatus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.controller.ApiController (not served by
 * any registry). The trading workstation (TWS or IB Gateway) is a host program that is not rebuilt
 * here, and this stand-in does not speak its protocol: {@link #connect} only checks whether
 * something listens on the port and then reports, through the connection handler, that no
 * connection could be made (code 502, as the real client does). Every request made without a
 * connection is answered with code 504, "Not connected". The client is therefore never connected.
 */
public class ApiController {

    /** Code of the API message "Couldn't connect to TWS". */
    private static final int CONNECT_FAIL = 502;
    /** Code of the API message "Not connected". */
    private static final int NOT_CONNECTED = 504;
    private static final int CONNECT_TIMEOUT_MS = 2000;

    public interface IConnectionHandler {
        void connected();

        void disconnected();

        void accountList(List<String> list);

        void error(Exception e);

        void message(int id, int errorCode, String errorMsg);

        void show(String string);
    }

    @FunctionalInterface
    public interface ILogger {
        void log(String valueOf);
    }

    @FunctionalInterface
    public interface ITimeHandler {
        void currentTime(long time);
    }

    public interface IAccountHandler {
        void accountValue(String account, String key, String value, String currency);

        void accountTime(String timeStamp);

        void accountDownloadEnd(String account);

        void updatePortfolio(Position position);
    }

    public interface ILiveOrderHandler {
        void openOrder(Contract contract, Order order, OrderState orderState);

        void openOrderEnd();

        void orderStatus(int orderId, OrderStatus status, double filled, double remaining, double avgFillPrice,
                int permId, int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice);

        void handle(int orderId, int errorCode, String errorMsg);
    }

    public interface IOrderHandler {
        void orderState(OrderState orderState);

        void orderStatus(OrderStatus status, double filled, double remaining, double avgFillPrice, int permId,
                int parentId, double lastFillPrice, int clientId, String whyHeld, double mktCapPrice);

        void handle(int errorCode, String errorMsg);
    }

    private final IConnectionHandler connectionHandler;
    private final ILogger inLogger;
    private final ILogger outLogger;
    private final EClientSocket client = new EClientSocket();

    public ApiController(IConnectionHandler handler, ILogger inLogger, ILogger outLogger) {
        this.connectionHandler = handler;
        this.inLogger = inLogger;
        this.outLogger = outLogger;
    }

    public EClientSocket client() {
        return client;
    }

    /**
     * Looks for a workstation on the host (the local machine when the host is empty) and port,
     * then reports through the connection handler that no connection was made.
     */
    public void connect(String host, int port, int clientId, String connectionOpts) {
        String target = host == null || host.isEmpty() ? "127.0.0.1" : host;
        outLogger.log("connect " + target + ":" + port + " clientId=" + clientId);
        String reason;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(target, port), CONNECT_TIMEOUT_MS);
            reason = "Couldn't connect to TWS: the API stand-in does not speak the workstation protocol";
        } catch (IOException e) {
            reason = "Couldn't connect to TWS: " + e.getMessage();
        }
        inLogger.log(reason);
        connectionHandler.message(-1, CONNECT_FAIL, reason);
    }

    /** Nothing is open, so only the handler is told. */
    public void disconnect() {
        if (client.isConnected()) {
            connectionHandler.disconnected();
        }
    }

    public void reqCurrentTime(ITimeHandler handler) {
        notConnected(-1);
    }

    public void reqAccountUpdates(boolean subscribe, String account, IAccountHandler handler) {
        notConnected(-1);
    }

    public void reqLiveOrders(ILiveOrderHandler handler) {
        notConnected(-1);
    }

    /**
     * The real controller reports 504 to the connection handler. This stub tells the order handler
     * instead when one is given.
     */
    public void placeOrModifyOrder(Contract contract, Order order, IOrderHandler handler) {
        if (handler != null) {
            handler.handle(NOT_CONNECTED, "Not connected");
        } else {
            notConnected(order.orderId());
        }
    }

    public void cancelOrder(int orderId) {
        notConnected(orderId);
    }

    private void notConnected(int id) {
        connectionHandler.message(id, NOT_CONNECTED, "Not connected");
    }
}
