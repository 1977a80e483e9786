/*
 * Produces two series per chart bar: a volume oscillator and its trigger line. Each bar's volume
 * is signed by the direction of its typical price against the previous bar. The signed volume is
 * smoothed by a short and a long exponential window average, and the oscillator is short minus
 * long. The trigger is a further exponential window average of that oscillator, and ticks and
 * triggerValues fill seriesData in that order.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.ArrayList;
import java.util.List;

public class KloIndicator extends BaseIndicator {
    /**
     * Second output series, filled index for index alongside ticks.
     */
    private List<Double> triggerValues = new ArrayList<>();

    public KloIndicator() {
        this.code = "KLO";
        this.seriesData = new List[]{ticks, triggerValues};
        this.lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 2;
    }

    @Override
    public boolean isOscillator() {
        return true;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("PeriodeCt");
        param1.setMinimum(1.0);
        param1.setNumber(34.0);
        Parameter param2 = new Parameter("param2", ParamType.INT);
        param2.setKey("PeriodeLt");
        param2.setMinimum(1.0);
        param2.setRequired(true);
        param2.setNumber(55.0);
        Parameter param4 = new Parameter("param4", ParamType.INT);
        param4.setKey("PeriodeTr");
        param4.setMinimum(1.0);
        param4.setRequired(true);
        param4.setNumber(13.0);
        return new Parameter[]{param1, param2, param4};
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        super.getDrawingStyle();
        this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
        this.plotSettings.setTitle("double");
        this.plotSettings.setDecimals(5);
        this.plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{
                new LineStyle(code, ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
                new LineStyle("Trg", ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH2, true)
        };
    }

    @Override
    public void calculate(ChartPanel chart, Parametres param) {
        priceData = chart.getTicks();
        int periodeCt = param.getInt("PeriodeCt");
        int periodeLt = param.getInt("PeriodeLt");
        int periodeTrigger = param.getInt("PeriodeTr");

        fillKlo(periodeCt, periodeLt, periodeTrigger);

        this.label = getLabel() + " " + periodeCt + "-" + periodeLt + "   Trigger " + periodeTrigger + " " + Messages.getLocalizedString("word.periods");
    }

    private void fillKlo(int periodeCt, int periodeLt, int periodeTrigger) {
        ticks.clear();
        triggerValues.clear();
        // A missing tick yields NaN here rather than an exception.
        Series volforce = (int i) -> {
            Tick tick = priceData.getTick(i);
			return tick == null ? Double.NaN : tick.getVolume() * trendSign(i);
        };

        CachedSeries src = new CachedSeries(volforce);
        Series m12 = new ExponentialWindowAverage(src, periodeCt, periodeCt);
        Series m34 = new ExponentialWindowAverage(src, periodeLt, periodeLt);
        Series x = new CachedSeries((int i) -> {
            double force = m12.valueAt(i) - m34.valueAt(i);

			return force;
        });
        Series trigger = new ExponentialWindowAverage(x, periodeTrigger, periodeTrigger);

        // Each of the two loops adds exactly one entry per bar, so ticks and triggerValues end up
        // as long as priceData. A bar whose value throws gets null.
        for (int i = 0; i < priceData.size(); i++) {
            try {
                ticks.add(x.valueAt(i));
            } catch (Exception e) {
                ticks.add(null);
            }
        }

        for (int i = 0; i < priceData.size(); i++) {
            try {
                triggerValues.add(trigger.valueAt(i));
            } catch (Exception e) {
                triggerValues.add(null);
            }
        }
    }

	// prix typique
	private double typicalPrice(int i) {
		Tick tick = priceData.getTick(i);
		// Mean of high, low and close; only the sign of its change from one bar to the next is
		// used.
		return (tick.getHigh() + tick.getLow() + tick.getClose()) / 3;
	}

	// sign du trend
	private int trendSign(int i) {

		// Walks back through bars with equal typical price until one differs, so a flat bar
		// inherits the last direction; typical prices 10, 11, 11 give +1 at bar 2, taken from bar
		// 1. Bar 0, and any flat run reaching back to it, counts as rising.
		if (i <= 0) return 1;

		double diff = typicalPrice(i) - typicalPrice(i - 1);

		if (diff > 0) return 1;
		if (diff < 0) return -1;

		// egal → propager le signe precedent
		return trendSign(i - 1);
	}
}
