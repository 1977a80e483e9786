/*
 * Stands for no indicator: it has no parameters, and calculateFrom does nothing, so ticks, its
 * only series, is left as it was.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

import java.util.List;

public class NoneIndicator extends BaseIndicator {

    public NoneIndicator() {
        this.code = "NONE";
        this.seriesData = new List[]{ticks};
    }

    @Override
    public int getPrecision() {
        return 30;
    }

    @Override
    public Parameter[] getParameters() {
        return new Parameter[]{};
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param,int startIndex) {}
}
