package com.garverel.axialfinance.commons;

/**
 * Les calculs de dates de DateHelper sous l'autre nom qu'emploient les téléchargements.
 */
public class DateUtils extends DateHelper {

    /**
     * Protected, so only subclasses and classes of this package can create one.
     */
    protected DateUtils() {
    }
}
