/*
 * Fixed set of trading venues, each tied to an int code from 1 to 8 that fromCode maps back by
 * scanning every constant.
 */
package com.garverel.broker.order;

public enum Exchange2 {
    EURONEXT_PAR(1),
    EURONEXT_BRU(2),
    EURONEXT_AMS(3),
    NYSE(4),
    NASDAQ(5),
    AMEX(6),
    TRADE_GATE(7),
    BEST_EXEC(8);

    private int code;

    Exchange2(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for any code no venue carries, such as 0 or 9.
     */
    public static Exchange2 fromCode(int code) {
        for (Exchange2 value : Exchange2.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }
}
