/*
 * Order sides, each the opening or closing of a long or short position; sign is 1 for long and -1
 * for short, and labels are looked up from localized message keys.
 */
package com.garverel.broker.order;

import com.garverel.commun.i18n.Messages;

public enum OrderAction {
    OPEN_LONG(1, "lib.open.buy"),
    CLOSE_LONG(1, "lib.close.buy"),
    OPEN_SHORT(-1, "lib.open.sell"),
    CLOSE_SHORT(-1, "lib.close.sell");

    private int sign;
    private String labelKey;

    OrderAction(int sign, String labelKey) {
        this.sign = sign;
        this.labelKey = labelKey;
    }

    public int getSign() {
        return sign;
    }

    /**
     * Swaps open and close while keeping the side, e.g. OPEN_SHORT gives CLOSE_SHORT; each
     * constant has a case, so the trailing null is never returned.
     */
    public OrderAction opposite() {
        switch (this) {
            case OPEN_LONG:
                return CLOSE_LONG;
            case CLOSE_LONG:
                return OPEN_LONG;
            case OPEN_SHORT:
                return CLOSE_SHORT;
            case CLOSE_SHORT:
                return OPEN_SHORT;
        }
        return null;
    }

    public String getLabel() {
        return Messages.getLocalizedString(labelKey);
    }

    public boolean isOpening() {
        return this == OPEN_LONG || this == OPEN_SHORT;
    }

    public boolean isClosing() {
        return this == CLOSE_LONG || this == CLOSE_SHORT;
    }

    public boolean isLong() {
        return sign == 1;
    }

    public boolean isShort() {
        return sign == -1;
    }

    /**
     * Buy and sell describe trade direction, not position side: CLOSE_SHORT has sign -1 and is
     * short, yet counts as a buy, and CLOSE_LONG counts as a sell.
     */
    public boolean isBuy() {
        return this == OPEN_LONG || this == CLOSE_SHORT;
    }

    public boolean isSell() {
        return this == CLOSE_LONG || this == OPEN_SHORT;
    }
}
