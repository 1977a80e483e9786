package com.garverel.axialfinance.trading.indicateurs.technical;

/**
 * Ecart des bandes de Bollinger divisée par la moyenne mobile centrale.
 */
public class BollingerBandWidth extends AbstractBandIndicator {

    @Override
    public String getCode() {
        return "BBW"; 
    }

    @Override
    protected double bandAt(double factor) {
        // Full band width relative to the middle line, e.g. factor 2, deviation 1 and middle 50
        // give 2 * 2 * 1 / 50 = 0.08.
        return 2.0 * factor * stdDev / this.middle;
    }
    
}
