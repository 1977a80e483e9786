package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.commons.Tick;

/**
 * Indicateur Pourcentage B de Bollinger.
 */
public class BollingerPercentB extends AbstractBandIndicator {

    private double closePrice;

    @Override
    public String getCode() {
        return "BPB";
    }

    /**
     * Calculer les bandes et le prix de fermeture au temps t.
     */
    @Override
    protected void computeBands(int t, int n, int source) {

        // The bands must be computed first, because bandAt reads middle and stdDev from them.
        super.computeBands(t, n, source);

        //Tick close price
        Tick tick = tickAccess().getTick(t);
        closePrice = tick.getClose();
    }

    @Override
    protected double bandAt(double ndev) {

        // 0 when the close is on the lower band, 1 when it is on the upper band. A zero stdDev or
        // ndev divides by zero.
        return (closePrice - middle + (ndev * stdDev)) / (2.0 * ndev * stdDev);
    }
}
