/*
 * Returns the opening price of the trading day containing the bar at offset "n", for the context
 * stock or for another stock chosen by the "Code" parameter. In real-time or screening mode the
 * open comes from the stock's daily recap. With daily bars it is the bar's own open. Otherwise the
 * intraday bars are searched back to the start of that day.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.commons.BoundarySearch;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.TickSeries;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.Date;
import java.util.TimeZone;

/**
 * Valeur du cours à l'ouverture du jour (calculé en fonction de la
 * périodicitié utilisée).
 */
public class DayOpen extends AbstractStockIndicator {
    
    @Override
    public String getCode() {
        return "DAY_OPEN";
    }

    @Override
    public double evaluate(int i, Parametres p) {
        int offset = p.getInt("n");
        long valeurId = p.getLong("Code", 0L);
        Stock stock = context().getStock();
        Tick tick = tickAccess().tickAt(offset);
        if (tick == null) {
            return undefined(i);
        }
        Stock stock2;
        Tick tickJour;
        TickSeries serie;
        // A "Code" of 0 (the default) or the context stock's own id keeps the current stock and
        // its tick series. Any other id is looked up in the repository, and its ticks are read
        // through the two-argument tickAt with a date from advanceDate.
        if (valeurId == 0 || valeurId == stock.getId()) {
            stock2 = stock;
            tickJour = tick;
            serie = tickAccess()::tickAt;
        } else {
            Stock autreValeur = StockRepository.getInstance().getStockById(valeurId);
            stock2 = autreValeur;
            tickJour = tickAccess().tickAt(valeurId, advanceDate(stock2, context().getDate(), offset));
            serie = index -> tickAccess().tickAt(valeurId, advanceDate(autreValeur, context().getDate(), index));
        }
        if (stock2 != null && tickJour != null) {
            // The recap is used only when its daily tick falls on today's date in the stock's own
            // time zone; a recap from an earlier day gives undefined rather than an old open.
            if (context().isStrategyRealTime() || context().isModeScreening()) {
                // Cas temps réel : recap tick
                Recap recap = RecapRepository.getInstance().getRecap(stock2);
                if (recap == null) {
                    return undefinedWithReason(i, "Pas de recap pour " + context().getStock() + " (" + i + ")");
                }
                TimeZone timeZone = recap.getStock().getCurrentSchedule().getTimeZone();
                Date dateScreening = DateHelper.startOfDayIn(recap.getDailyTick(timeZone).getDate(), timeZone);
                Date aujourdHui = DateHelper.startOfDayIn(new Date(), timeZone);
                if (dateScreening.equals(aujourdHui)) {
                    return recap.getDailyTick(timeZone).getOpen();
                }
                return undefinedWithReason(i, "Pas de recap ce jour pour " + context().getStock() + " (" + i + ")");   
            }
            if (context().getPeriodicite().isDaily()) {
                return tickJour.getOpen();
            }
            // Cas analyse des données historiques
            Date d2 = DateHelper.startOfDayIn(tickJour.getDate(), stock2.getCurrentSchedule().getTimeZone());
            // Minutes since local midnight minus getDureeOuverture(0); e.g. a bar at 11:30 gives
            // 690, and if that call returned 540, min is 150.
            int min = (int) ((tickJour.getDate().getTime() - d2.getTime()) / 60000L - stock2.getCurrentSchedule().getDureeOuverture(0));
            // Caps how many bars back the search may go: with min 150 and 30-minute bars, max is
            // 150 / 30 + 1 = 6.
            int max = min / context().getPeriodicite().getMinutes() + 1;
            TickSeries serieJour = serie;
            // The search covers indices 0 to max with a predicate that is true for a missing bar
            // or one dated before d2, the start of the day. The bar at the returned index supplies
            // the open, and NaN is returned when no bar exists there.
            int index = BoundarySearch.lowerBound(i2 -> {
                Tick tick2 = serieJour.tickAt(i2);
                if (tick2 == null) {
                    return true;
                }
                return tick2.getDate().before(d2);
            }, 0, max);
            Tick tick2 = serie.tickAt(index);
            if (tick2 == null) {
                return Double.NaN;
            }
            return tick2.getOpen();           
        }
        return undefinedWithReason(i, "Pas de valeur ni tick pour " + valeurId + " (" + i + ")");
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }

}
