/*
 * Fits a linear regression to the "Prix" price of the "Periode" bars starting at offset "n". It
 * returns the fitted change across the window as a percentage of the close at the offset.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.LinearRegression;

/**
 * Indicateur de tendance.<br/>
 * Pente d'une régression linéaire sur les derniers prix divisée par le premier.
 */
public class TrendIndicator extends BaseIndicator {
    
    @Override
    public int getType() {
        return 6;
    }

    @Override
    public String getCode() {
        return "Trend";
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter[] resultat = new Parameter[3];
        int i = 0;
        Parameter p = new Parameter("n", ParamType.INT);
        p.setKey("n");
        p.setMinimum(0);
        p.setNumber(0);
        resultat[i++] = p;
        p = new Parameter("Periode", ParamType.INT);
        p.setKey("Periode");
        p.setMinimum(1);
        p.setNumber(10f);
        resultat[i++] = p;
        p = new Parameter("Prix", ParamType.PRIX);
        p.setKey("Prix");
        p.setValue(PriceField.CLOSE);
        resultat[i++] = p;
        return resultat;
    }
    
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
    
    @Override
    public double evaluate(int i, Parametres p) {
        int offset = p.getInt("n");
        int periode = p.getInt("Periode");
        int field = p.getInt("Prix");
        LinearRegression m = new LinearRegression();
        // The bar at offset + j gets x = j + 1, and any missing bar in the window makes the whole
        // result undefined.
        for (int j = 0; j <= periode - 1; j++) {
            Tick tick = tickAccess().tickAt(offset + j);
            if (tick == null) {
                return undefined(i);
            }
            m.add(j + 1, tick.getPrix(field));
        }
        // x rises as the index moves away from the offset, so the sign is flipped to give the
        // change per step toward the offset bar.
        double slope = - m.slope();
        try {
            // Slope times (periode − 1) spans the whole window. E.g. prices 110, 105, 100 at x =
            // 1, 2, 3 give a slope of −5, flipped to 5, so 100 × 2 × 5 / 110 ≈ 9.09. The divisor
            // is the close whatever field was regressed.
            return 100 * (periode - 1) * slope / tickAccess().tickAt(offset).getClose();
        } catch (Exception ex) {
            return undefinedWithCause(i, ex);
        }
    }

}
