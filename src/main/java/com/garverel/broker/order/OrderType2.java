/*
 * Order types described by limit, stop and pegged flags, with an int code derived from declaration
 * position.
 */
package com.garverel.broker.order;

public enum OrderType2 {
    MKT(false, false, false),
    LMT(true, false, false),
    ASD(true, false, false),
    CONDITION(false, false, false),
    STP(false, true, false),
    STP_LMT(true, true, false),
    AML(true, false, false),
    TRAIL(false, true, false),
    TRAIL_LIMIT(true, true, false),
    REL(true, false, false),
    LIT(true, true, false),
    MIT(false, true, false),
    LOC(true, false, false),
    MOC(false, false, false),
    MKT_PRT(false, true, false),
    MTL(false, false, false),
    PEG_MKT(false, false, true),
    PEG_STK(false, false, true),
    PEG_PRM(false, false, true),
    VWAP(false, false, false),
    ATP(false, false, false),
    MOO(false, false, false);

    private boolean hasLimit;
    private boolean hasStop;
    private boolean isPegged;

    OrderType2(boolean hasLimit, boolean hasStop, boolean isPegged) {
        this.hasLimit = hasLimit;
        this.hasStop = hasStop;
        this.isPegged = isPegged;
    }

    public static OrderType2 fromCode(int code) {
        if (code > 0 && code <= OrderType2.values().length) {
            return OrderType2.values()[code - 1];
        }
        return null;
    }

    /**
     * MKT is 1 and MOO is 22; inserting or reordering constants shifts every later code, and
     * fromCode inverts this, returning null for 0 or for 23 and above.
     */
    public int getCode() {
        return ordinal() + 1;
    }

    public boolean hasLimit() {
        return hasLimit;
    }

    public boolean hasStop() {
        return hasStop;
    }

    public boolean isPeggedType() {
        return isPegged;
    }

    /**
     * True unless both limit and stop are set, so exactly the negation of isStopLimit; only
     * STP_LMT, TRAIL_LIMIT and LIT are not simple, and the pegged types carry neither flag and
     * count as simple.
     */
    public boolean isSimple() {
        return (!hasLimit && !hasStop) || (hasLimit && !hasStop) || (!hasLimit && hasStop);
    }

    public boolean isStopLimit() {
        return hasLimit && hasStop;
    }
}
