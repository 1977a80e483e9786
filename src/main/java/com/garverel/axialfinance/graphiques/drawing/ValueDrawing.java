/*
 * A channel drawing whose offset is the regression's standard deviation.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.commun.indicators.LinearRegression;

import java.awt.Graphics2D;

public class ValueDrawing extends StdDevChannel {
    public ValueDrawing(Graphics2D graphics, ObjetGraphique graphique, ChartPanel chart) {
        super(graphics, graphique, chart);
    }

    @Override
    protected double computeOffset(int startIndex, int endIndex, LinearRegression linearRegression) {
        return linearRegression.stdDev();
    }
}
