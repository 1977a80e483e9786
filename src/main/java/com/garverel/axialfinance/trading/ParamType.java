/*
 * Enumerates the kinds of value a signal parameter can take, each with a short code and a display
 * label. Some labels are localized through Messages; others are fixed strings such as "Mode" or
 * "?". fromCode maps a code back to its constant and also accepts two extra codes that no constant
 * carries.
 */
package com.garverel.axialfinance.trading;

import com.garverel.commun.i18n.Messages;

public enum ParamType {
    INT("I", Messages.getLocalizedString("word.integer")),
    DOUBLE("D", Messages.getLocalizedString("word.real")),
    STOCK("K", Messages.getLocalizedString("word.stock")),
    META_INDEX("U", "?"),
    PRIX("R", Messages.getLocalizedString("word.price")),
    MOVAVER("M", Messages.getLocalizedString("word.movavg")),
    MARKET("H", Messages.getLocalizedString("word.market")),
    DATE("T", Messages.getLocalizedString("word.date")),
    UNITE("O", "Mode"),
    SYNTH("Y", "?"),
    TREND("W", "?"),
    TWO_STATE("Z", Messages.getLocalizedString("word.sens")),
    COMBO("C", Messages.getLocalizedString("word.list")),
    PIVOT("PP", "?"),
    PIVOT_TF("P", "?"),
    /**
     * This constant shares the code "I" with INT, so fromCode, which scans in declaration order,
     * resolves "I" to INT and never to this constant.
     */
    PIVOT_NBTF("I", "?");

    public static ParamType[] commonTypes = new ParamType[]{INT, DOUBLE, PRIX, MOVAVER, STOCK, UNITE};
    private String code;
    private String label;

    ParamType(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isNumeric() {
        return this == INT || this == DOUBLE;
    }

    public boolean isMovingAverage() {
        return this == MOVAVER;
    }

    public boolean isPrice() {
        return this == PRIX;
    }

    /**
     * UNITE and MARKET count as stock-like along with STOCK; Parameter.getDisplayValue handles
     * each of the three differently.
     */
    public boolean isStockLike() {
        return this == STOCK || this == UNITE || this == MARKET;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * The first constant whose code matches wins, for example "D" gives DOUBLE. "F" and "E" are
     * then accepted as extra spellings for DOUBLE and INT, and any other input, null included,
     * returns null.
     */
    public static ParamType fromCode(String type) {
        for (ParamType p : ParamType.values()) {
            if (p.getCode().equals(type)) {
                return p;
            }
        }
        if ("F".equals(type)) {
            return DOUBLE;
        }
        if ("E".equals(type)) {
            return INT;
        }
        return null;
    }
}
