/*
 * Returns a daily closing price n days back, for the context's stock or for another stock chosen
 * by the Code parameter. Outside real-time and screening it reads ticks. With n = 0 it takes the
 * close of the tick at index 0; with other n it rolls the date back through the trading calendar
 * and fetches the tick at that day's close time. In real-time or screening it reads the day's
 * Recap instead, which serves only n = 0 and n = 1. A missing stock, tick or recap gives an
 * undefined value with a reason.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.TickSeries;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.Calendar;
import java.util.Date;

public class DayCloseIndicator extends AbstractStockIndicator {

    @Override
    public String getCode() {
        return "DAY_CLOSE";
    }

    @Override
    public double evaluate(int cur, final Parametres pp) {
        int n = pp.getInt("n");
        long ucode=pp.getLong("Code",0L);
        Stock s=context().getStock();
        TickSeries tickSeries;
        Stock uStock =null;
        Tick cours = tickAccess().getTick(0);
        // The context's own tick at index 0 is checked first, whichever stock Code selects.
        if (cours == null) {
            return undefined(cur);
        }
        // Code 0 or the context stock's own id reads the context's ticks directly. Any other id
        // looks the stock up and maps each index to a date with advanceDate before fetching that
        // stock's tick.
        if(ucode==0L || ucode==s.getId())
        {
            tickSeries=tickAccess()::getTick; //Same stock
            uStock=s;
        }
        else {
            uStock =StockRepository.getInstance().getStockById(ucode);  //Another Stock
            final Stock finalUStock = uStock;
            tickSeries=(a)->tickAccess().getStockTick(ucode,this.advanceDate(finalUStock,context().getDate(),a));
        }
        cours = tickSeries.tickAt(0);
        if (uStock == null || cours == null) {
            return undefinedWithReason(cur, "Pas de valeur pour " + ucode+" ("+cur+")");
        }
        //Cas hors temps réel et hors screening
        if (!context().isStrategyRealTime() && !context().isModeScreening()) {
            if (n == 0) {
                return cours.getClose();
            } else {
                // Example: n = 2 rolls the calendar back two trading days from the date of cours
                // and looks up the tick at that day's scheduled close.
                Tick tick= tickAtOffset(uStock, cours.getDate(), n);
                if(tick!=null) {
                    return tick.getClose();
                } else {
                    return undefinedWithReason(cur, "Pas de cours pour " + ucode + " (" + cur + ")");
                }
            }
        }
        //Cas temps réel ou screening : on utilise le récapitulatif du jour
        else {
            Recap recap = RecapRepository.getInstance().getRecap(uStock);
            if (recap != null) {
                if (n == 0) {
                    return recap.getDailyTick().getClose();
                } else if (n == 1) {
                    // n = 1 maps to the recap's previous close; any n above 1 falls through to
                    // undefined.
                    return recap.getPreviousClose();
                }
                return undefinedWithReason(cur, "Pas de cours pour " + ucode + " (" + cur + ")");
            }
            else {
                // A missing recap gives an undefined value.
                return undefinedWithReason(cur, "Pas de cours pour " + ucode + " (" + cur + ")");
            }
        }
    }

    private Tick tickAtOffset(final Stock uStock, final Date date, final int n) {
        // The calendar uses the stock's schedule time zone, so the day rolled back and its close
        // time follow that market's day.
        Calendar calendar = Calendar.getInstance(uStock.getCurrentSchedule().getTimeZone());
        calendar.setTime(date);
        TradingCalendar.rollBackDays(uStock, calendar, n);
        Date djour = uStock.getCurrentSchedule().getDateClose(calendar.getTime());
        return tickAccess().getStockTick(uStock.getId(), djour);
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }

}
