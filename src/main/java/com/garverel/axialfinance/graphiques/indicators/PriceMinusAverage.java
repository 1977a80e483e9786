/*
 * Plots, per bar, how far the close sits from the end value of a regression fitted over the last
 * Periode values of the chosen price field. The result is positive when the close lies above that
 * fitted value.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.RegressionEndValue;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.List;

public class PriceMinusAverage extends BaseIndicator {

    public PriceMinusAverage() {
        code = "ORL";
        seriesData = new List[] {ticks};
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public Parameter[] getParameters() {
        // Periode sets the regression length, and Prix picks the price field the regression is
        // fitted to, with the median as its default.
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1);
        param1.setNumber(10.0);
        Parameter param2 = new Parameter("param3", ParamType.PRIX);
        param2.setKey("Prix");
        param2.setValue(PriceField.MEDIAN);
        return new Parameter[] {param1, param2};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
                new LineStyle(Messages.getLocalizedString("word.style"), ChartType.MOUNTAIN_UNI, this.getDefaultColor(),
                        getLineWidth(), LineStyle.DASH0),
        };
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param, int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int periods = param.getInt("Periode");
        // The price field is handled as an int index, turned into a name for the label via
        // PriceField.fromIndex.
        int prix = param.getInt("Prix");
        resetTicks();

        // Only the regression uses the chosen price field; the value it is subtracted from is
        // always the close.
        RegressionEndValue moy = new RegressionEndValue(new TickPriceSeries(priceData::getTick, prix), periods);
        // With a close of 105 and a regression end value of 102, the stored value is 3.
        Series orl = i -> priceData.getTick(i).getClose() - moy.valueAt(i);
        for (int i = startIndex; i < priceData.size(); i++) {
            // A bar whose regression cannot be computed throws and is stored as null.
            try {
                this.ticks.set(i, orl.valueAt(i));
            } catch (Exception ex) {
                if (i >= 0 && i < this.ticks.size()) {
                    this.ticks.set(i, null);
                }
            }
        }
        // Set label
        label = getLabel() + " " + periods + " " + Messages.getLocalizedString("word.periods") + " - "
                + PriceField.fromIndex(prix).getDisplayName();
    }
}
