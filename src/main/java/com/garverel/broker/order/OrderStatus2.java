/*
 * Order lifecycle statuses, each carrying an int code, an open flag and a cancellable flag, plus a
 * display color chosen against a background. Codes do not follow declaration order, e.g. INITIATED
 * is -1, PENDING_CANCEL 1 and FILLED 5, so ordinal() is not the code. PREPARED is open but not
 * cancellable, while PENDING_CANCEL and RESERVED are cancellable without being open. Exactly five
 * statuses are open: PREPARED, PRE_SUBMITTED, SUBMITTED, ACQUITE and PARTLY_FILLED.
 */
package com.garverel.broker.order;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.commun.ui.ColorUtils;

import java.awt.Color;

public enum OrderStatus2 {
    INITIATED(-1, false, false),
    PREPARED(0, true, false),
    PRE_SUBMITTED(2, true, true),
    SUBMITTED(3, true, true),
    ACQUITE(11, true, true),
    PARTLY_FILLED(10, true, true),
    FILLED(5, false, false),
    PENDING_CANCEL(1, false, true),
    CANCELLED(4, false, false),
    INACTIVE(6, false, false),
    SAISI(7, false, false),
    REJECTED(8, false, false),
    COMPTABILISE(9, false, false),
    ERRONEOUS(12, false, false),
    RESERVED(13, false, true),
    FROZEN(14, false, false),
    OST(15, false, false);

    private int code;
    private boolean open;
    private boolean cancellable;

    OrderStatus2(int code, boolean open, boolean cancellable) {
        this.code = code;
        this.open = open;
        this.cancellable = cancellable;
    }

    public int getCode() {
        return code;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    /**
     * Only SUBMITTED looks at the background, choosing between two fixed RGB colors by
     * ColorUtils.isLight; INITIATED, the one constant without a case, falls to default and gets
     * black.
     */
    public Color colorFor(Color background) {
        switch (this) {
            case PREPARED:
                return Color.LIGHT_GRAY;
            case PRE_SUBMITTED:
                return Color.CYAN;
            case SUBMITTED:
                return ColorUtils.isLight(background)
                        ? new Color(0x005675)
                        : new Color(0x69D7FF);
            case PENDING_CANCEL:
                return Color.MAGENTA;
            case CANCELLED:
                return Color.RED;
            case ACQUITE:
                return ColorPalette.getBrightGreen();
            case FILLED:
                return ColorPalette.getPositiveText();
            case PARTLY_FILLED:
                return ColorPalette.getPositiveText();
            case INACTIVE:
                return Color.GRAY;
            case ERRONEOUS:
                return Color.RED;
            case REJECTED:
                return Color.RED;
            case COMPTABILISE:
                return Color.BLACK;
            case SAISI:
                return Color.CYAN;
            case RESERVED:
            case FROZEN:
                return Color.BLUE;
            case OST:
                return ColorPalette.getPositiveText();
            default:
                return Color.BLACK;
        }
    }
}
