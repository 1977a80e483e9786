package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.client.OrderState (not served by any
 * registry): the state and margin figures of an order as the trading workstation reports them.
 * Only the workstation fills it, so with this stand-in it stays empty.
 */
public class OrderState {

    private OrderStatus status;
    private double commission;
    private double minCommission;
    private double maxCommission;
    private String commissionCurrency;
    private String equityWithLoanBefore;
    private String equityWithLoanChange;
    private String equityWithLoanAfter;
    private String initMarginBefore;
    private String initMarginChange;
    private String initMarginAfter;
    private String maintMarginBefore;
    private String maintMarginChange;
    private String maintMarginAfter;

    public OrderStatus status() {
        return status;
    }

    public double commission() {
        return commission;
    }

    public double minCommission() {
        return minCommission;
    }

    public double maxCommission() {
        return maxCommission;
    }

    public String commissionCurrency() {
        return commissionCurrency;
    }

    public String equityWithLoanBefore() {
        return equityWithLoanBefore;
    }

    public String equityWithLoanChange() {
        return equityWithLoanChange;
    }

    public String equityWithLoanAfter() {
        return equityWithLoanAfter;
    }

    public String initMarginBefore() {
        return initMarginBefore;
    }

    public String initMarginChange() {
        return initMarginChange;
    }

    public String initMarginAfter() {
        return initMarginAfter;
    }

    public String maintMarginBefore() {
        return maintMarginBefore;
    }

    public String maintMarginChange() {
        return maintMarginChange;
    }

    public String maintMarginAfter() {
        return maintMarginAfter;
    }
}
