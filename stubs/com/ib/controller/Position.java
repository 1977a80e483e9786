/*
 * Carries one portfolio line: eight values fixed by the constructor and returned unchanged by the
 * getters, with no checks on any of them.
 */
package com.ib.controller;

import com.ib.client.Contract;

/**
 * Stand-in for the Interactive Brokers TWS API class com.ib.controller.Position (not served by any
 * registry): one line of an account's portfolio as the trading workstation reports it.
 */
public class Position {

    private final Contract contract;
    private final String account;
    private final double position;
    private final double marketPrice;
    private final double marketValue;
    private final double averageCost;
    private final double unrealPnl;
    private final double realPnl;

    public Position(Contract contract, String account, double position, double marketPrice, double marketValue,
            double averageCost, double unrealPnl, double realPnl) {
        this.contract = contract;
        this.account = account;
        this.position = position;
        this.marketPrice = marketPrice;
        this.marketValue = marketValue;
        this.averageCost = averageCost;
        this.unrealPnl = unrealPnl;
        this.realPnl = realPnl;
    }

    public Contract contract() {
        return contract;
    }

    public String account() {
        return account;
    }

    public double position() {
        return position;
    }

    public double marketPrice() {
        return marketPrice;
    }

    public double marketValue() {
        return marketValue;
    }

    public double averageCost() {
        return averageCost;
    }

    public double unrealPnl() {
        return unrealPnl;
    }

    public double realPnl() {
        return realPnl;
    }
}
