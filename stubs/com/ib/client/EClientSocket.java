package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.client.EClientSocket (not served by
 * any registry). This stand-in does not speak the trading workstation's protocol, so it is never
 * connected, and its requests fail as the real client's do without a connection.
 */
public class EClientSocket {

    public boolean isConnected() {
        return false;
    }

    /** Would bind the workstation's manual orders to this client; needs a connection. */
    public void reqAutoOpenOrders(boolean autoBind) {
        // Here and in reqOpenOrders, the real client reports error 504 through its EWrapper
        // instead of throwing.
        throw new IllegalStateException("Not connected to the trading workstation");
    }

    /** Would ask the workstation for the open orders; needs a connection. */
    public void reqOpenOrders() {
        throw new IllegalStateException("Not connected to the trading workstation");
    }
}
