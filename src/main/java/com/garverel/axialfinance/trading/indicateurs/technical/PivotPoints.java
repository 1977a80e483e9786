/*
 * Computes a pivot point and three resistance and three support levels from the high, low and
 * previous close of a reference range, returning the level chosen by Rang. For daily periodicity
 * the range is the Periode bars older than bar n and the close comes from bar n + 1. For intraday
 * periodicity the range is the ticks whose dates lie between the start of a day rolled back
 * Periode trading days and the end of a day rolled back one day, from a reference date taken from
 * the context or, in screening mode, from tick n. For any other periodicity neither branch runs,
 * min keeps its start value and the result is undefined.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PivotPoints extends BaseIndicator {

    @Override
    public String getCode() {
        return "PIV";
    }

    @Override
    public int getType() {
        return 6;
    }


    @Override
    public Parameter[] getArrayParams() {
        List<Parameter> a = new ArrayList<Parameter>();
        Parameter p = new Parameter("n", ParamType.INT);
        p.setLabel("n");
        p.setMinValue(0.0);
        p.setDefaultValue(0.0);

        a.add(p);

        p = new Parameter("Periode", ParamType.INT);
        p.setLabel("Periode");
        p.setMinValue(1);
        p.setDefaultValue(10.0);
        a.add(p);

        p = new Parameter("Rang", ParamType.INT);
        p.setLabel("Rang");
        p.setMinValue(0);
        p.setDefaultValue(0);
        a.add(p);

        return a.toArray(new Parameter[]{});
    }


    /**
     * renvoi le format de dessin du graphe  de l'indicateur.
     */
    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        GraphIndicatorFormat f = new GraphIndicatorFormat();
        f.setThickness(0);
        return f;
    }


    @Override
    public double evaluate(int index, Parametres params) {

        int rang;

        int n = params.getInt("n");
        int daysBack = params.getInt("Periode");
        rang = params.getInt("Rang");

        // Double.MIN_VALUE is the smallest positive double, so max starts just above zero; min
        // starts at the largest double and keeps it only when no tick was folded in, which the
        // check after the branches tests.
        double max = Double.MIN_VALUE;
        double min = Double.MAX_VALUE;
        // Stays 0 only when no intraday tick matched, in which case min is also unchanged and the
        // result is undefined.
        double prevClose = 0;

        Tick t = tickAccess().getTick(n);
        if (t == null)
            return undefined(index);

        // The reference date is read only by the intraday branch.
        Date d;
        if (context().isModeScreening()) {
            // in screening mode, the reference date is the start of the tick's day
            d = DateHelper.startOfDay(t.getDate());
        } else {
            d = context().getDate();
        }

        if (context().getPeriodicite().isDaily()) {
            // Starts at 1 so bar n itself is left out; missing bars are skipped, not counted as
            // zero.
            for (int i = 1; i <= daysBack; i++) {

                Tick prev = tickAccess().getTick(n + i);
                if (prev == null)
                    continue;
                max = Math.max(max, prev.getHigh());
                min = Math.min(min, prev.getLow());
            }
            // Without a tick n+1 there is no previous close, so the value is undefined.
            Tick prevTick = tickAccess().getTick(n + 1);
            if (prevTick == null)
                return undefined(index);
            prevClose = prevTick.getClose();
        } else if (context().getPeriodicite().isIntraday()) {
            // Window start: midnight of the reference day, moved back daysBack days through
            // TradingCalendar for the stock.
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            DateHelper.truncateToDay(cal);
            // The stock comes from ContexteEvaluation.getInstance() here, not from context().
            TradingCalendar.rollBackDays(ContexteEvaluation.getInstance().getStock(), cal, daysBack);

            // Window end: 23:59:59 of the reference day moved back one day, so with daysBack 1
            // start and end fall on the same day.
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(d);
            cal1.set(Calendar.HOUR_OF_DAY, 23);
            cal1.set(Calendar.MINUTE, 59);
            cal1.set(Calendar.SECOND, 59);

            TradingCalendar.rollBackDays(ContexteEvaluation.getInstance().getStock(), cal1, 1);

            boolean gotClose = false;
            // Scans at most 3600 ticks from n toward older ones, stopping at the first missing
            // tick or the first tick older than the window start; ticks newer than the window end
            // are passed over. If more than 3600 ticks lie after the window, none are found and
            // the result is undefined.
            for (int i = 0; i < 60 * 60; i++) {
                Tick prev = tickAccess().getTick(n + i);
                if (prev == null)
                    break;

                if (!prev.getDate().before(cal.getTime()) && !prev.getDate().after(cal1.getTime())) {
                    max = Math.max(max, prev.getHigh());
                    min = Math.min(min, prev.getLow());
                    // The first matching tick is the one nearest n, that is the newest in the
                    // window, so its close is the close of the window's last bar.
                    if (!gotClose) {
                        prevClose = prev.getClose();
                        gotClose = true;
                    }
                } else {
                    if (prev.getDate().before(cal.getTime()))
                        break;
                }
            }
        }
        if (min == Double.MAX_VALUE)
            return undefined(index);
        // Example with high 110, low 100 and close 105: pivot 105, levels 1 to 3 give 110, 115,
        // 120 and levels 4 to 6 give 100, 95, 90.
        double pivot = (max + min + prevClose) / 3;
        // rang 0: pivot, 1 to 3: resistances, 4 to 6: supports
        switch (rang) {
            case 0:
                return pivot;
            case 1:
                return pivot * 2 - min;
            case 2:
                return pivot + (max - min);
            case 3:
                return max + 2 * (pivot - min);
            case 4:
                return 2 * pivot - max;
            case 5:
                return pivot - (max - min);
            case 6:
                return min - 2 * (max - pivot);
        }
        // Any Rang outside 0 to 6 yields 0, not an undefined value.
        return 0;
    }


}
