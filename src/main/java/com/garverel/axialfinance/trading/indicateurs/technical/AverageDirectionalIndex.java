/*
 * Computes an average directional index at the tick n bars back by rebuilding its whole history
 * window on each call. evaluate sizes the window from the period. fillRawValues collects each
 * bar's upward move, downward move and true range from oldest to newest. smoothValues runs a
 * recursive average over each list, and computeAdx turns the smoothed lists into directional
 * indicators and averages their normalized spread. Every evaluate call clears and refills the
 * seven instance lists in that order, and each step reads what the step before it left.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TrueRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Indice de mouvement directionnel moyen.
 */
public class AverageDirectionalIndex extends BaseIndicator {
    /**
     * Filled oldest first: position 0 holds the bar maxtemps back and the last position holds tick
     * 0; null marks a value whose computation threw.
     */
    private List<Double> rawUpMoves = new ArrayList<>();
    private List<Double> rawDownMoves = new ArrayList<>();
    private List<Double> rawTrueRanges = new ArrayList<>();
    /**
     * Positions match the raw lists, and a null raw entry stays null here.
     */
    private List<Double> smoothedUpMoves = new ArrayList<>();
    private List<Double> smoothedDownMoves = new ArrayList<>();
    private List<Double> smoothedTrueRanges = new ArrayList<>();
    private List<Double> adxValues = new ArrayList<>();

    public AverageDirectionalIndex() {
    }

    @Override
    public String getCode() {
        return "ADX";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Periode", ParamType.INT);
        p2.setKey("Periode");
        p2.setMinimum(1);
        p2.setNumber(10);

        return new Parameter[]{p1, p2};
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat gr = new GraphIndicatorFormat();
        gr.setThickness(1);
        return gr;
    }

    @Override
    public double evaluate(int index, Parametres params) {

        int n = params.getInt("n");
        int period = params.getInt("Periode");


        Tick tick  = tickAccess().getTick(n);
        if (tick == null) return undefined(index);

        // Period 10 gives 2 * min(100, 150) = 200, so 201 bars are read; from period 15 on, the
        // window stays at 300.
        int maxtemps = 2 * Math.min(10 * period, 150);
        fillRawValues(maxtemps);
        smoothValues(period);
        computeAdx(period);

        try {
            // Counting n back from the last entry, which is tick 0, reaches tick n; an n past the
            // window or a null entry throws and becomes undefined.
            return adxValues.get(adxValues.size() - 1 - n).doubleValue();
        }catch (Exception e) {
            return undefinedWithCause(index, e);
        }
    }


    protected void fillRawValues(int maxtemps)  {
        rawUpMoves.clear();
        rawDownMoves.clear();
        rawTrueRanges.clear();
        Series series  =  new TrueRange(tickAccess()::getTick).setForward();
        for (int i=maxtemps;i>=0;i--) {
            try {
                // Each value is caught on its own, so one failure still leaves the other two
                // values for that bar.
                rawUpMoves.add(positiveDirectionalMove(i));
            }catch (Exception ee) {
                rawUpMoves.add(null);
            }
            try {
                rawDownMoves.add(negativeDirectionalMove(i));
            }catch (Exception ee) {
                rawDownMoves.add(null);
            }
            try {
                rawTrueRanges.add(series.valueAt(i));
            }catch (Exception ee) {
                rawTrueRanges.add(null);
            }
        }
    }


    private double positiveDirectionalMove(int n) {
        Tick tick  = tickAccess().getTick(n);
        // A missing bar or missing previous bar counts as no move.
        if (tick == null) return 0.;
        Tick prev  = tickAccess().getTick(n + 1);
        if (prev == null) return 0.;
        double m = tick.getHigh() - prev.getHigh();
        double m2 = prev.getLow() - tick.getLow();
        // Only the larger of the rise in high and the fall in low counts, and only if positive:
        // high up 2 and low up 1 give m = 2 and m2 = -1, so 2 here and 0 for the downward move.
        return  m > m2 ? Math.max(0, m) : 0.;
    }

    private double negativeDirectionalMove(int n) {
        Tick tick  = tickAccess().getTick(n);
        if (tick == null) return 0.;
        Tick prev  = tickAccess().getTick(n + 1);
        if (prev == null) return 0.;
        double m = tick.getHigh() - prev.getHigh();
        double m2 = prev.getLow() - tick.getLow();
        return  m2 > m ? Math.max(0, m2) : 0.;
    }


    protected void smoothValues(int period) {
        smoothedUpMoves.clear();
        smoothedDownMoves.clear();
        smoothedTrueRanges.clear();

        int nb  = rawUpMoves.size();
        double vUp = 0, vDown = 0, vtr = 0;

        for (int i=0;i<nb;i++) {
            Double v = rawUpMoves.get(i);
            if (v != null) {
                // Seeded at 0: with period 10 and a first move of 5, vUp becomes (9 * 0 + 5) / 10
                // = 0.5, so early values lean toward zero.
                vUp = ((period - 1) * vUp + v) / period;
                smoothedUpMoves.add(vUp);
            }else{
                // A null leaves the running value as it was for the next bar.
                smoothedUpMoves.add(null);
            }

            v = rawDownMoves.get(i);
            if (v != null) {
                vDown = ((period - 1) * vDown + v) / period;
                smoothedDownMoves.add(vDown);
            }else{
                smoothedDownMoves.add(null);
            }

            v = rawTrueRanges.get(i);
            if (v != null) {
                vtr = ((period - 1) * vtr + v) / period;
                smoothedTrueRanges.add(vtr);
            }else{
                smoothedTrueRanges.add(null);
            }
        }
    }


    private void computeAdx(int period) {
        adxValues.clear();
        int nb  = smoothedUpMoves.size();
        double adx = 0.;
        for (int i=0;i<nb;i++) {
            try {
                // A null smoothed value throws on unboxing; null is then stored and adx keeps its
                // last value.
                adx = ((period - 1) * adx + directionalIndexDifference(i)) / period;
                adxValues.add(adx);
            }catch (Exception e) {
                adxValues.add(null);
            }
        }

    }

    private double directionalIndexDifference(int n) {

        double plusDi = plusDirectionalIndicator(n);
        double minusDi = minusDirectionalIndicator(n);
        double value  = 0.;
        // +DI 30 and -DI 10 give 100 * 20 / 40 = 50; a zero sum leaves the value at 0.
        if (plusDi + minusDi != 0.)
            value  = 100. * Math.abs(plusDi - minusDi) / Math.abs(plusDi + minusDi);
        return value;
    }

    private double plusDirectionalIndicator(int n) {
        return 100. * smoothedUpMoves.get(n) / smoothedTrueRanges.get(n);
    }

    private double minusDirectionalIndicator(int n) {
        return 100. * smoothedDownMoves.get(n) / smoothedTrueRanges.get(n);
    }

}
