/*
 * Computes an oscillator as the difference between a short and a long exponential average of an
 * accumulation line. That line is built from each session's volume, close, open, high and low.
 * evaluate rebuilds the whole series on every call over min(10*PeriodeLt, 150)+1 sessions, oldest
 * first, and picks the entry for day n counted from the end. Missing sessions become null entries
 * that carry through both averages and the difference, and a null or out-of-range entry makes
 * evaluate return undefined.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class ChaikinOscillator extends BaseIndicator {
    @Override
    public String getCode() {
        return "COS";
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("PeriodeCt", ParamType.INT);
        p2.setKey("PeriodeCt");
        p2.setMinimum(1);
        p2.setNumber(5);

        Parameter p3 = new Parameter("PeriodeLt", ParamType.INT);
        p3.setKey("PeriodeLt");
        p3.setMinimum(1);
        p3.setNumber(10);

        return (new Parameter[] { p1, p2, p3 });
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    @Override
    public double evaluate(int i, Parametres p) {
        // Récupération des paramètres
        int nbJour = p.getInt("n");
        int periodeCt = p.getInt("PeriodeCt");
        int periodeLt = p.getInt("PeriodeLt");

        double value = 0;

        // Si n n'est pas renseigné, on sort immédiatement
        if (tickAccess().getTick(nbJour) == null) {
            return undefined(i);
        }

        // With PeriodeLt 10 the window is 100, giving 101 entries, where index 100 is offset 0.
        // Offsets above the window give a negative index and an exception.
        List coss = oscillatorSeries(periodeCt, periodeLt, Math.min(10 * periodeLt,150));

        try {
            // A null entry fails when unboxed to double and is caught below, like an out-of-range
            // index.
            value = (Double) coss.get(coss.size() - 1 - nbJour);
        } catch (Exception e) {
            return undefinedWithCause(i, e);
        }

        return value;
    }

    //--------------------------------------------------------------------------
    // METHODES PRIVEES
    //--------------------------------------------------------------------------
    private List<Double> oscillatorSeries(int periodeCt, int periodeLt, int nbJoursExport) {
        List<Double> oscillateur = new ArrayList<>();

        List<Double> lineAD = adLineSeries(nbJoursExport);

        // Both averages run over the same list, so their entries stay aligned by index.
        List<Double> ematAD1 = emaSeries(periodeCt, lineAD);
        List<Double> ematAD2 = emaSeries(periodeLt, lineAD);

        for (int k = 0; k < ematAD1.size(); k++) {
            try {
                oscillateur.add(ematAD1.get(k) - ematAD2.get(k));
            } catch (Exception e) {
                oscillateur.add(null);
            }
        }

        return oscillateur;
    }

    private List<Double> emaSeries(int periode, List<Double> listeValeurs) {
        List<Double> liste = new ArrayList<>();
        // The smoothing factor is 2/(periode+1), for example 1/3 for periode 5. The average starts
        // from 0, so the first non-null value yields k times that value.
        double k = 2 / (double) (periode + 1);
        double ema = 0;

        for (Double value : listeValeurs) {
            if (value != null) {
                // EMA = k(C - P) + P
                ema = (k * (value - ema)) + ema;
                liste.add(ema);
            } else {
                liste.add(null);
            }
        }

        return liste;
    }

    private List<Double> adLineSeries(int nbJoursExport) {
        List<Double> liste = new ArrayList<>();
        double ad = 0;

        for (int dt = nbJoursExport; dt >= 0; dt--) {
            Tick tick = tickAccess().getTick(dt);

            if (tick != null) {
                double percent = (tick.getHigh() - tick.getLow());
                // A session whose high equals its low adds nothing and keeps the previous
                // accumulation, which avoids dividing by zero.
                if (percent != 0) {
                    ad = ad + ((tick.getVolume() * (tick.getClose() -
                            tick.getOpen())) / percent);
                }

                liste.add(ad);
            } else {
                liste.add(null);
            }
        }

        return liste;
    }
}
