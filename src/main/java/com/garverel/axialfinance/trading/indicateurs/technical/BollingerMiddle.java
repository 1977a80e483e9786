/*
 * Bollinger indicator registered as BMGB; its getValue supplies the base class with the value of
 * the lowerBand field.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

/**
 * Bande Moyenne de Bollinger.
 */
public class BollingerMiddle extends AbstractBollingerBands {

    @Override
    public String getCode() {
        return "BMGB";
    }

    /** {@inheritDoc}  */
    @Override
    protected double getValue() {
        return lowerBand;
    }
}
