/*
 * Computes 1 minus the ratio between a reference price and the price at offset n, both read from
 * the Prix field. The reference is the first tick of the chart in the selected graph frame, so the
 * result depends on the user interface state as well as on the ticks. evaluate returns undefined
 * when the tick at n is missing.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Computes the profit relative to the first tick of the selected chart.
 */
public class PrfIndicator extends BaseIndicator {

    public PrfIndicator() {
        super();
    }

    @Override
    public String getCode() {
        return "PRF";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0.0);
        param1.setNumber(0.0);

        Parameter param2 = new Parameter("Prix", ParamType.PRIX);
        param2.setKey("Prix");
        param2.setValue(PriceField.CLOSE);

        return new Parameter[] { param1, param2 };
    }

    @Override
    public double evaluate(int idx, Parametres params) {
        int n = params.getInt("n");
        int prix = params.getInt("Prix");
        if (tickAccess().getTick(n) == null) {
            return undefined(idx);
        }

        try {
            return computePrf(n, prix);
        } catch (Exception e) {
            return undefinedWithCause(idx, e);
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    /**
     * A reference of 50 and a current price of 40 give 1 - 50 / 40 = -0.25.
     */
    private double computePrf(int n, int prix) {
        double tick0p = 0.0;
        try {
            DetachableFrame currentFrameDetachable = ContexteBourse.getSelectedFrameDetachable(FrameType.GRAPHE);
            // When no frame is selected or its settings are not a ChartPanel, tick0p stays 0.0 and
            // the result is 1.
            if (currentFrameDetachable != null) {
                FrameModel settings1 = currentFrameDetachable.getFrameSettings();
                if (settings1 instanceof ChartPanel) {
                    ChartPanel cp = (ChartPanel) settings1;
                    Tick tick0 = cp.getTicks().tickAt(0);
                    tick0p = tick0.getPrix(prix);
                }
            }
        } catch (Exception e) {
            // No usable chart: fall back to the current tick
            Tick tick1 = tickAccess().getTick(n);
            // When the chart lookup throws, the reference becomes the current price, so the result
            // is 1 - 1 = 0.
            tick0p = tick1.getPrix(prix);
        }

        // The tick is read again here because the earlier tick1 exists only inside the catch
        // block.
        Tick tick1 = tickAccess().getTick(n);
        double tick1p = tick1.getPrix(prix);

        return 1 - tick0p / tick1p;
    }

}
