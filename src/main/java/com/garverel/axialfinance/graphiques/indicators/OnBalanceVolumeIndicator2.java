/*
 * Builds a volume-weighted price-change oscillator. For each bar it multiplies the volume by the
 * change in close from the previous bar, then smooths that raw flow with an exponential window
 * average over the chosen period. The result holds one value per price bar, stored in the
 * inherited ticks list, and its axis is kept hidden.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.ExponentialWindowAverage;

import java.util.List;

public class OnBalanceVolumeIndicator2 extends BaseIndicator {

    /**
     * The inherited ticks list is the one output series, and it is rebuilt on each calculate call.
     */
    public OnBalanceVolumeIndicator2() {
        this.code = "FIX";
        this.seriesData = new List[]{this.ticks};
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
        final Parameter period = new Parameter("param1",
                ParamType.INT);
        period.setKey("Periode");
        period.setMinimum(1.0);
        period.setNumber(14.);
        return new Parameter[] { period };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
        // The super call prepares the inherited plotSettings, and the lines after it override the
        // alignment, title, decimals and visibility.
        super.getDrawingStyle();
        plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT); // Alignement de la graduation par rapport au graphique
        plotSettings.setTitle("double"); // titre
        plotSettings.setDecimals(5); // Nb decimales de la graduation de l'axe des y
        plotSettings.setVisible(false);
        return plotSettings;
    }

    @Override
    public void calculate(final ChartPanel panel, final Parametres params) {
        this.priceData = panel.getTicks();
        final int period = params.getInt("Periode");
        this.fillVolumeFlow(period);

        // The label is built after the fill and shows the period followed by the localized word
        // for periods.
        this.label = this.getLabel() + " " + period + " " + Messages.getLocalizedString("word.periods");
    }

    private void fillVolumeFlow(final int period) {
        this.ticks.clear();
        // The raw flow is the volume times the change in close. For example, a volume of 1000 with
        // a close going from 10.0 to 10.5 gives 500. Bar 0 and any bar with a missing neighbour
        // give NaN instead of throwing.
        final CachedSeries calculator1 = new CachedSeries(j -> {
            final Tick tick  = this.priceData.getTick(j);
            final Tick tick0 = this.priceData.getTick(j - 1);
            if (tick == null || tick0 == null) {
                return Double.NaN;
            }
            return tick.getVolume() * (tick.getClose() - tick0.getClose());
        });

        // The period is passed as both numeric arguments of the average.
        final Series calculator = new ExponentialWindowAverage(calculator1, period, period);

        for (int i = 0; i < this.priceData.size(); ++i) {
            try {
                // This appends one entry per price bar, null when the average throws, so the
                // output stays aligned with the bars by index.
                this.ticks.add(calculator.valueAt(i));
            } catch (final Exception e) {
                this.ticks.add(null);
            }
        }
    }
}
