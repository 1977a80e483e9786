package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.client.Order (not served by any
 * registry): an order's fields, with the accessors that Axial Finance calls.
 */
public class Order {

    private int orderId;
    private int permId;
    private String account;
    private Types.Action action;
    private double totalQuantity;
    private OrderType orderType;
    /**
     * Defaults to 0 here, as auxPrice does, while the TWS API's Order constructor sets both to
     * Double.MAX_VALUE to mark an unset price.
     */
    private double lmtPrice;
    private double auxPrice;
    private Types.TimeInForce tif;
    private String goodTillDate;
    private boolean whatIf;

    public int orderId() {
        return orderId;
    }

    public int permId() {
        return permId;
    }

    public String account() {
        return account;
    }

    public Types.Action action() {
        return action;
    }

    public void action(Types.Action action) {
        this.action = action;
    }

    public double totalQuantity() {
        return totalQuantity;
    }

    public void totalQuantity(double totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public OrderType orderType() {
        return orderType;
    }

    public void orderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public double lmtPrice() {
        return lmtPrice;
    }

    public void lmtPrice(double lmtPrice) {
        this.lmtPrice = lmtPrice;
    }

    public double auxPrice() {
        return auxPrice;
    }

    public void auxPrice(double auxPrice) {
        this.auxPrice = auxPrice;
    }

    public Types.TimeInForce tif() {
        return tif;
    }

    public void tif(Types.TimeInForce tif) {
        this.tif = tif;
    }

    public String goodTillDate() {
        return goodTillDate;
    }

    public void goodTillDate(String goodTillDate) {
        this.goodTillDate = goodTillDate;
    }

    public boolean whatIf() {
        return whatIf;
    }

    public void whatIf(boolean whatIf) {
        this.whatIf = whatIf;
    }
}
