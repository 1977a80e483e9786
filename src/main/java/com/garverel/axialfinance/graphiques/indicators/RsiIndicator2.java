/*
 * Fills ticks with a relative strength index of the chart's prices over "Periode" bars, drawn as
 * an oscillator with fixed reference levels at 70 and 30. calculateFrom resets ticks, builds the
 * index series through createRsi, writes values from startIndex onward, then updates the label.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.RelativeStrengthIndex;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

import java.util.List;

public class RsiIndicator2 extends BaseIndicator {

    public RsiIndicator2() {
        this.code = "RSI";
        this.seriesData = new List[]{ticks};
    }

    @Override
    public int getPrecision() {
        return 1;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode");
        param1.setMinimum(1.0);
        param1.setNumber(12.0);
        return new Parameter[]{param1};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("entier");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{
            new LineStyle(
            Messages.getLocalizedString("word.style"),
            ChartType.LINE_BI,
            GraphColorPalette.getAccentColor(),
            getLineWidth(),
            LineStyle.DASH0)
        };
    }

    @Override
    public ChartType[] getLineTypes(int ligne) {
        // Chart types offered for the line; the list is the same for any line index.
        return new ChartType[]{
            ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI,
            ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE,
            ChartType.HISTO_BI_SIGN,
            ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI,
            ChartType.MOUNTAIN_UNI, ChartType.PEAK_AREA
        };
    }

    @Override
    public double[] getLevels() {
        return new double[]{70, 30};
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param,int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        int midPeriod = param.getInt("Periode");

        // Reset des ticks
        resetTicks();

        Series rsi = createRsi(midPeriod);

        // Calcul depuis startIndex
        for (int i = startIndex; i < priceData.size(); i++) {
            // An exception from valueAt isn't caught here, unlike the per-bar loops of the other
            // indicators, and it stops calculateFrom before the label is set.
            double value = rsi.valueAt(i);
            // NaN and infinite values are stored as null. set replaces entries rather than
            // appending, so ticks must already have an entry at each index up to priceData.size()
            // - 1, and indexes below startIndex keep what resetTicks left there.
            ticks.set(i, Double.isFinite(value) ? value : null);
        }

        this.label = getLabel() + " " + midPeriod + " " + Messages.getLocalizedString("word.periods");
    }

    /**
     * The only place the RSI series is built; it reads priceData, so calculateFrom must assign
     * priceData before calling it.
     */
    protected Series createRsi(int midPeriod) {
        return new RelativeStrengthIndex(new TickPriceSeries(priceData::getTick), midPeriod);
    }
}
