/*
 * Gives a triangular moving average of the chosen price field over Periode ticks at tick n.
 * evaluate returns undefined when tick n is absent. Otherwise it builds a TickPriceSeries and a
 * TriangularMovingAverage over it, reads the value at n, and turns any exception from that read
 * into an undefined value carrying its cause.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;

/**
 * MMTR: Moyenne mobile triangulaire.
 */
public class MovingAverageRangeIndicator extends BaseIndicator {

    @Override
    public String getCode() {
        return "MMTR";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {

        Parameter p_n = new Parameter("n", ParamType.INT);
        p_n.setKey("n");
        p_n.setMinimum(0);
        p_n.setNumber(0);

        Parameter p_periode = new Parameter("Periode", ParamType.INT);
        p_periode.setKey("Periode");
        p_periode.setMinimum(1);
        p_periode.setNumber(10);

        Parameter p_prix = new Parameter("Prix", ParamType.PRIX);
        p_prix.setKey("Prix");
        // Prix defaults to close and reaches TickPriceSeries as an int read back from the
        // parameters.
        p_prix.setValue(PriceField.CLOSE);

        return new Parameter[]{p_n, p_periode, p_prix};
    }

    @Override
    public double evaluate(int p_indice, Parametres p_parametres) {
        int l_n = p_parametres.getInt("n");
        int l_periode = p_parametres.getInt("Periode");
        int l_prix = p_parametres.getInt("Prix");
        
        // Only tick n is checked here. Missing ticks further into the window are left to the
        // average, and the catch below absorbs any failure they cause.
        if(this.tickAccess().getTick(l_n) == null) {
			return undefined(p_indice);
		} else {
            TickPriceSeries ts = new TickPriceSeries(this.tickAccess()::getTick, l_prix);
            Series sma = new com.garverel.commun.indicators.averages.TriangularMovingAverage(ts, l_periode).setForward();
            try {
                return sma.valueAt(l_n);
            } catch (Exception e) {
                return undefinedWithCause(p_indice, e);
            } 
        }
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
}
