/*
 * Draws two RSI lines with different periods on one panel, using the RSI series built by the
 * inherited createRsi. calculateFrom reads "Periode1" and "Periode2", resets both value lists,
 * copies each Series into its list from startindex onward, and rebuilds the label from both
 * periods. The two lists are the only series exposed, and each is styled as a peak area.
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
import com.garverel.commun.indicators.Series;

import java.util.ArrayList;
import java.util.List;

public class RsiIndicator extends RsiIndicator2 {
    private List<Double> rsi2Values = new ArrayList<Double>();

    /**
     * The second seriesData assignment is the one that stays, so the series are ticks for the
     * first period and rsi2Values for the second.
     */
    public RsiIndicator() {
        super();
        code = "DRS";
        seriesData = new List[]{ticks};
        seriesData = new List[]{ticks, rsi2Values};
    }

    @Override
    public int getPrecision() {
        return 1;
    }

    @Override
    public boolean isOscillator() {
        return false;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter p1 = new Parameter("param1", ParamType.INT);
        p1.setKey("Periode1");
        p1.setMinimum(1d);
        p1.setNumber(5);
        Parameter p2 = new Parameter("param2", ParamType.INT);
        p2.setKey("Periode2");
        p2.setMinimum(1d);
        p2.setNumber(21);
        return new Parameter[]{p1, p2};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("entier");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        return plotSettings;
    }

    /**
     * The first style applies to ticks (first period) and the second to rsi2Values (second
     * period); the two differ only in dash pattern.
     */
    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{new LineStyle("RSI 1", ChartType.PEAK_AREA,
                    GraphColorPalette.getAccentColor(), this.getLineWidth(),
                    LineStyle.DASH0), new LineStyle("RSI 2", ChartType.PEAK_AREA,
                    GraphColorPalette.getAccentColor(), this.getLineWidth(),
                    LineStyle.DASH1)};
    }

    @Override
    public ChartType[] getLineTypes(int type) {
        return new ChartType[]{ChartType.LINE_UNI, ChartType.LINE_BI, ChartType.HISTO_UNI,
            ChartType.HISTO_UNI_VAR_PRICE, ChartType.HISTO_BI_VAR_PRICE, ChartType.HISTO_BI_SIGN,
            ChartType.HISTO_BI_SIGN_VAR, ChartType.DOT_UNI, ChartType.MOUNTAIN_UNI,
            ChartType.PEAK_AREA};
    }

    @Override
    public double[] getLevels() {
        return new double[]{60, 40};
    }

    /**
     * Both lists are reset before writing, and only indexes from startindex to the last bar are
     * overwritten. Slots before startindex keep whatever resetTicks and resize left there.
     */
    @Override
    public void calculateFrom(ChartPanel chartPanel, Parametres p, int startindex) {
        this.chart = chartPanel;
        this.priceData = chartPanel.getTicks();
        int n1 = p.getInt("Periode1");
        int n2 = p.getInt("Periode2");
        resetTicks();
        resize(rsi2Values);

        Series rs1 = createRsi(n1);
        Series rs2 = createRsi(n2);

        // Première rsi
        for (int i = startindex; i < priceData.size(); i++) {
            double value = rs1.valueAt(i);

            // NaN or infinite values are stored as null, so those bars show a gap rather than a
            // point.
            ticks.set(i, Double.isFinite(value) ? value : null);
        }
        
        // Seconde rsi
        for (int i = startindex; i < priceData.size(); i++) {
            double value = rs2.valueAt(i);

            rsi2Values.set(i, Double.isFinite(value) ? value : null);
        }

        // Example: with the defaults 5 and 21, the label ends in " 5-21".
        label = getLabel() + " " + n1 + "-" + n2;
    }

}
