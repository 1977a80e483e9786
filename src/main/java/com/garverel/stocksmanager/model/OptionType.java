package com.garverel.stocksmanager.model;

/**
 * Type d'option. DERIV_TYPE stores the ordinal, so CALL must stay 0 and PUT 1.
 */
public enum OptionType {
    CALL("C"),
    PUT("P");

    private final String symbol;

    OptionType(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Lettre du type dans les symboles d'options : C ou P.
     */
    public String getSymbol() {
        return symbol;
    }

    /**
     * Returns the type whose symbol is the given letter, or null for any other value.
     */
    public static OptionType getOptionType(String symbol) {
        // Case-sensitive: "c" or a null symbol gives null, since equals(null) is false.
        for (OptionType type : values()) {
            if (type.symbol.equals(symbol)) {
                return type;
            }
        }
        return null;
    }
}
