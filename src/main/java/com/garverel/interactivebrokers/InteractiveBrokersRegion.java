/*
 * Defines five geographic region codes, each paired with a display name that getDescription
 * returns.
 */
package com.garverel.interactivebrokers;

public enum InteractiveBrokersRegion {
    AF("Africa"),
    AS("Asia/Pacific"),
    EU("Europe"),
    NA("North America"),
    SA("South America");

    private final String description;

    InteractiveBrokersRegion(final String description) {
        this.description = description;
    }

    /**
     * For example, NA returns "North America".
     */
    public String getDescription() {
        return description;
    }
}
