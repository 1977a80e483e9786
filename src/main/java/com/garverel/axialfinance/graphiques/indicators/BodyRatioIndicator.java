/*
 * Plots a moving average of each bar's body measured against its close. calculate takes the
 * chart's ticks, reads the "Periode" parameter and refills the one output list that the
 * constructor registered. For example, a bar that opens at 100 and closes at 102 adds 2 / 102 ≈
 * 0.0196, and a falling bar adds a negative value.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.List;

public class BodyRatioIndicator extends BaseIndicator {
    public BodyRatioIndicator() {
        this.code = "QSI";
        // seriesData must hold the same list object that computeBodyRatio clears and refills,
        // because that list is never reassigned after construction.
        this.seriesData = new List[]{this.ticks};
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter p0 = new Parameter("param1", ParamType.INT);
        p0.setKey("Periode");
        p0.setMinimum(1.0);
        p0.setNumber(5.0);
        return new Parameter[]{
                p0
        };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(true);
        return this.plotSettings;
    }
    @Override
    public void calculate(ChartPanel c, Parametres p) {
        this.priceData = c.getTicks();
        int periode = p.getInt("Periode");
        this.computeBodyRatio(periode);
        this.label = this.getLabel() + " " + periode + " " + Messages.getLocalizedString("word.periods");
    }

    private void computeBodyRatio(int intervalle) {
        this.ticks.clear();

        // The lambda reads priceData lazily, so the average sees the ticks that calculate stored
        // just before this call.
        Series bodyRatio = new SimpleMovingAverage(index -> {
            Tick b = priceData.getTick(index);
            return (b.getClose()-b.getOpen()) / b.getClose();
        }, intervalle);
        for (int i = 0; i < this.priceData.size(); ++i) {
            try {
                // Writing one entry per bar keeps the output aligned index for index with the
                // ticks. If the average throws for a bar, that bar gets null and shows as a gap.
                this.ticks.add(bodyRatio.valueAt(i));
            } catch (Exception e) {
                this.ticks.add(null);
            }
        }
        return;
    }

}
