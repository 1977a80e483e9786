/*
 * Order durations with the short text labels used to read and write them; fromLabel is the inverse
 * of getLabel.
 */
package com.garverel.broker.order;

public enum TimeInForce {
    DAY("DAY"),
    WEEK("WEEK"),
    TWO_WEEK("2_WEEK"),
    MONTH("MONTH"),
    YEAR("YEAR"),
    TILL_DATE("GTD"),
    TILL_CANCEL("GTC");

    private String label;

    TimeInForce(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unknown labels give null, and a null label throws NullPointerException from the string
     * switch; labels such as GTC differ from constant names, so valueOf cannot stand in for this.
     */
    public static TimeInForce fromLabel(String label) {
        switch (label) {
            case "DAY":
                return DAY;
            case "WEEK":
                return WEEK;
            case "2_WEEK":
                return TWO_WEEK;
            case "MONTH":
                return MONTH;
            case "YEAR":
                return YEAR;
            case "GTD":
                return TILL_DATE;
            case "GTC":
                return TILL_CANCEL;
            default:
                return null;
        }
    }
}
