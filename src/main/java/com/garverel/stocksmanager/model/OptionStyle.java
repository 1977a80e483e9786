package com.garverel.stocksmanager.model;

/**
 * Style d'exercice d'une option : européenne ou américaine.
 */
public enum OptionStyle {
    /**
     * European exercise only at expiry, American on any day up to it.
     */
    EUR,
    US
}
