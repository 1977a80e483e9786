/*
 * Upper band: middle plus coef standard deviations, for example 50 + 2*2 = 54.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

public class UpperBollingerBand extends AbstractBandIndicator {
    @Override
    public String getCode() {
        return "BBH";
    }

    @Override
    protected double bandAt(double coef) {
        return middle + (coef * stdDev);
    }
}
