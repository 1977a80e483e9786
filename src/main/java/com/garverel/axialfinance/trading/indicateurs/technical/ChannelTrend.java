/*
 * Signals the trend of price against a channel built from ticks older than the one examined. The
 * channel centre is a linearly weighted average of the Prix price, and its half-width is Ratio
 * times a weighted average of half ranges, both over Periode ticks. trendDirection searches back
 * for the latest tick that closed outside its own channel, giving 1 above or -1 below. bandSignal
 * turns that into 2 or -2 when tick n reaches the opposite band.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

/**
 * Tendance dans le canal.
 */
public class ChannelTrend extends BaseIndicator {

    @Override
    public String getCode() {
        return "SPTR";
    }

    /**
     * Type, 1 to 6 in priceBySource with 2 (median) by default, picks the price tested against the
     * bands; Prix, median by default, picks the price averaged into the centre; Ratio scales the
     * half-width in steps of 0.1.
     */
    @Override
    public Parameter[] getArrayParams() {
        Parameter n = new Parameter("n",ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);
        Parameter per = new Parameter("Periode",ParamType.INT);
        per.setKey("Periode");
        per.setMinimum(1);
        per.setNumber(10);
        Parameter typeMm = new Parameter("Type",ParamType.INT);
        typeMm.setKey("Type");
        typeMm.setMinimum(1);
        typeMm.setNumber(2);
        Parameter tickPark = new Parameter("Prix",ParamType.PRIX);
        tickPark.setKey("Prix");
        tickPark.setValue(PriceField.MEDIAN);
        Parameter ratio = new Parameter("Ratio",ParamType.DOUBLE);
        ratio.setKey("Ratio");
        ratio.setStep(0.1);
        ratio.setNumber(1.8);
        return new Parameter[]{n,per,typeMm,tickPark,ratio};
    }

    @Override
    public double evaluate(int i, Parametres prm) {
        int n = prm.getInt("n");
        int period = prm.getInt("Periode");
        int type = prm.getInt("Type");
        int prix = prm.getInt("Prix");
        double ratio = prm.getDouble("Ratio");
        // Only tick n is checked here; older ticks missing from a window are skipped by the
        // averages and end the trend search.
        if (tickAccess().getTick(n) == null) {
            return undefined(i);
        }
        return bandSignal(n, period, type, prix, ratio);
    }

    @Override
    public String getDate() {
        return "17-10-2008";
    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {

        GraphIndicatorFormat graph = new GraphIndicatorFormat();
        graph.setThickness(0);
        return graph;
    }

    /** Tendance courante (1 ou -1), ou -2 / 2 si le prix franchit la bande opposee. */
    protected double bandSignal(int n, int period, int type, int prix, double ratio) {
        // Larger indexes are older ticks, so with period 10 and n 0 the channel comes from ticks 1
        // to 10 and never includes the tick tested against it.
        double moy = weightedAverage(n + 1, period, prix);
        double mic = averageRange(n + 1, period);

        // Example: ratio 1.8, centre 100 and average half range 2 give bands 96.4 and 103.6; in an
        // up trend, a price at n of 96 or less returns -2.
        double upper = moy + ratio * mic;
        double lower = moy - ratio * mic;

        double lastClose = priceBySource(n, type);

        int tendence = trendDirection(n, period, prix, type, ratio);

        if (tendence == 1) {
            if (lastClose <= lower)
                return -2;
        } else if (tendence == -1) {
            if (lastClose >= upper)
                return 2;
        }

        return tendence;
    }

    /** Sens de la derniere sortie du canal sur au plus 250 periodes, 1 par defaut. */
    private int trendDirection(int n, int period, int prix, int type, double ratio) {
        // Starting at 1 means that an up trend is reported when no exit is found in ticks n+1 to
        // n+249, or when history runs out first.
        int tendence = 1;
        int limit = 250;
        int loopCount = 1;
        while (loopCount < limit) {
            // The search stops at the first missing tick because priceBySource would throw on a
            // null tick.
            if (tickAccess().getTick(n + loopCount) == null) {
                break;
            }
            double moy = weightedAverage(n + loopCount + 1, period, prix);
            double mic = averageRange(n + loopCount + 1, period);

            double upper = moy + ratio * mic;
            double lower = moy - ratio * mic;

            double lastClose = priceBySource(n + loopCount, type);

            int tendenceI = 0;
            if (lastClose >= upper) {
                tendenceI = 1;
                return tendenceI;
            } else if (lastClose <= lower) {
                tendenceI = -1;
                return tendenceI;
            }
            loopCount += 1;
        }

        return tendence;
    }

    /** Weighted average of half ranges */
    private double averageRange(int n, int period) {
        // Walks from the oldest tick n+period-1 to the newest n, so the weights run 1, 2, 3 and
        // the newest tick weighs most. Example: half ranges 1, 2, 3 from oldest to newest give
        // (1+4+9)/6 ≈ 2.33. If every tick is missing, somme is 0 and the result is NaN.
        double total = 0;
        int poids = 1;
        int somme = 0;
        for (int i = n + period - 1; i >= n; i--) {
            Tick t = tickAccess().getTick(i);
            if (t == null) {
                continue;
            }
            total += poids * ((t.getHigh() - t.getLow()) / (double) 2);
            somme += poids;
            poids += 1;
        }
        return total / somme;
    }

    /** Averge of prices with weight */
    private double weightedAverage(int n, int period, int type) {
        // Uses the same weighting and gap skipping as averageRange, applied to Tick.getPrix for
        // type.
        double moy = 0;
        int poids = 1;
        int somme = 0;
        for (int i = n + period - 1; i >= n; i--) {
            Tick t = tickAccess().getTick(i);
            if (t == null) {
                continue;
            }
            moy += poids * t.getPrix(type);
            somme += poids;
            poids += 1;
        }
        return moy / somme;
    }

    /**
     * Tick n must exist. Codes 5 and 6 use the close of tick n+1 when it is present, and codes
     * outside 1 to 6 fall back to median. Example for code 4: high 12, low 8 and close 11 give
     * (12+8+22)/4 = 10.5.
     */
    private double priceBySource(int n, int type) {
        Tick t = tickAccess().getTick(n);
        switch (type) {
            case 1://cours de cloture
                return t.getClose();
            case 2://median
                return (t.getHigh() + t.getLow()) / (double) 2;
            case 3://typique
                return (t.getHigh() + t.getLow() + t.getClose()) / (double) 3;
            case 4://pondere
                return (t.getHigh() + t.getLow() + (2.0 * t.getClose())) / (double) 4;
            case 5: {//typique 2
                Tick t2 = tickAccess().getTick(n + 1);
                if (t2 != null)
                    return (t.getHigh() + t.getLow() + t2.getClose()) / (double) 3;
                else
                    return (t.getHigh() + t.getLow() + t.getClose()) / (double) 3;
            }
            case 6: {//pondere 2
                Tick t2 = tickAccess().getTick(n + 1);
                if (t2 != null)
                    return (t.getHigh() + t.getLow() + (2.0 * t2.getClose())) / (double) 4;
                else
                    return (t.getHigh() + t.getLow() + (2.0 * t.getClose())) / (double) 4;
            }
            default://median
                return (t.getHigh() + t.getLow()) / (double) 2;
        }
    }
}
