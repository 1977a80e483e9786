/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * one change of an order book: an operation on an ask or a bid record. In a book by level the
 * market maker field carries the level number.
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.io.Serializable;

public class MarketDepth implements Serializable {

    public enum OPERATION { ADD, DELETE, UPDATE, CLOSE }

    /** The kind of book an event describes. */
    public enum TYPE { BOOK_BY_LEVEL, ORDER_BOOK }

    public static class Record implements Serializable {

        private Double value;
        private Integer size;

        public Record(Double value, Integer size) {
            this.value = value;
            this.size = size;
        }

        public Double getValue() {
            return value;
        }

        public Integer getSize() {
            return size;
        }
    }

    public static class Ask extends Record {

        public Ask(Double value, Integer size) {
            super(value, size);
        }
    }

    public static class Bid extends Record {

        public Bid(Double value, Integer size) {
            super(value, size);
        }
    }

    private OPERATION operation;
    private String marketMaker;
    private Ask ask;
    private Bid bid;

    public MarketDepth(OPERATION operation, String marketMaker, Ask ask, Bid bid) {
        this.operation = operation;
        this.marketMaker = marketMaker;
        this.ask = ask;
        this.bid = bid;
    }

    public OPERATION getOperation() {
        return operation;
    }

    public String getMarketMaker() {
        return marketMaker;
    }

    /** Null when the change is on the bid side. */
    public Ask getAsk() {
        return ask;
    }

    public Bid getBid() {
        return bid;
    }
}
