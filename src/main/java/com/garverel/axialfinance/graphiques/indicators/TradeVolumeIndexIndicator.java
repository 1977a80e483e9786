/*
 * Builds a running volume total whose sign follows the direction of price moves larger than a
 * threshold. Each bar compares its close with the previous close. A move above the threshold sets
 * the direction up, a move below its negative sets it down, and a smaller move keeps the previous
 * direction. The bar's volume is then added with that sign to the total.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;

import java.util.List;

public class TradeVolumeIndexIndicator extends BaseIndicator {
    /**
     * lastSign carries the direction from one bar to the next. It is 1 or -1 once set, and 0
     * before any direction is known.
     */
    int lastSign;

    public TradeVolumeIndexIndicator() {
        this.code = "TVI";
        this.seriesData = new List[]{this.ticks};
    }

    @Override
    public int getPrecision() {
        return 2;
    }

    @Override
    public Parameter[] getParameters() {
        // The threshold defaults to 0.02 and steps by 0.01. It is read back by the key "Mini
        // (Dev)".
        final Parameter minimum = new Parameter("param4",
                ParamType.DOUBLE);
        minimum.setKey("Mini (Dev)");
        minimum.setStep(0.01);
        minimum.setNumber(0.02);
        return new Parameter[] { minimum };
    }

    @Override
    public GraphIndicatorFormat getDrawingStyle() {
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
        final String currency = panel.getStock().getDevise();
        final double devMini = params.getDouble("Mini (Dev)");

        this.fillTradeVolumeIndex(devMini);

        // The label formats the threshold with a one-decimal percent format, followed by the
        // stock's currency.
        this.label = this.getLabel() + " - Variation minimum " + PriceFormats.getPercentOneDecimal().format(devMini)
                + " " + currency;
    }

    private void fillTradeVolumeIndex(final double minVariation) {
        this.ticks.clear();
        this.lastSign = 0; // on ne peut pas calculer a l'ini
        try {
            // The direction is seeded from the move between bars 0 and 1, and a flat move counts
            // as up. With fewer than two bars the call throws and the direction stays 0.
            this.lastSign = this.trendDirection(0);
        } catch (final Exception e) {
        }
        double trv = 0.;

        for (int i = 0; i < this.priceData.size(); ++i) {
            try {
                // When a bar throws, trv keeps its previous value, so the next bar continues from
                // the last good total while this bar stores null.
                trv = this.accumulateVolume(i, minVariation, trv);

                this.ticks.add(trv);
            } catch (final Exception e) {
                this.ticks.add(null);
            }
        }
    }

    private double accumulateVolume(final int i, final double minVariation, double trv) {
        final double variation = this.priceData.getTick(i).getClose() - this.priceData.getTick(i - 1).getClose();
        // For example, with a threshold of 0.02, a close going from 10.00 to 10.05 sets the
        // direction up and adds the volume. A next move to 10.06 changes the close by only 0.01,
        // keeps the direction up, and adds that bar's volume again.
        if (variation > minVariation) {
            this.lastSign = 1;
        } else if (variation < -minVariation) {
            this.lastSign = -1;
        }
        trv = trv + this.lastSign * this.priceData.getTick(i).getVolume();
        return trv;
    }

    private int trendDirection(final int i) {
        final double devFromPrev = this.priceData.getTick(i + 1).getClose() - this.priceData.getTick(i).getClose();
        return devFromPrev >= 0 ? 1 : -1;
    }
}
