/*
 * Returns the lowest price of the current day for the current stock, or for the stock whose id is
 * given in Code. In real-time strategy or screening mode it reads the low of today's daily tick
 * from the recap repository. Otherwise it keeps the lowest-low tick of the day under a fixed key
 * in the per-frame map of the shared VariableStore. Bars must therefore be evaluated in ascending
 * date order for that running minimum to hold.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cet indicateur retourne le plus bas atteint par le cours de l'action dans la journée.
 * 
 */
public class DayLow extends AbstractStockIndicator {

	public String getCode() {
		return "DAY_LOW";
	}

	@Override
	public double evaluate(int noBougie, Parametres params) {
        int n = params.getInt("n");
        long idStock = params.getLong("Code", 0L);
        Stock currentStock = context().getStock();
        Tick currentTick = tickAccess().tickFromEnd(n);
        if (currentTick == null)
            return undefined(noBougie);
        Stock stock;
        Tick tick;
        // A Code of 0, or one equal to the current stock's id, selects the current stock and its
        // tick. Another stock is looked up by id, and its tick is read at the context date moved
        // back n bars by advanceDate.
        if (idStock != 0L && idStock != currentStock.getId()) {
            stock = StockRepository.getInstance().getStockById(idStock);
			Date date = advanceDate(stock, context().getDate(), n);
            tick = tickAccess().tickOfStockAt(idStock, date);
        } else {
            stock = currentStock;
            tick = currentTick;
        }

        if (stock == null || tick == null) {
	        	return undefinedWithReason(0, "Pas de valeur pour " + idStock + " (" + noBougie + ")");
        }
        // In these modes the day low comes only from the recap's daily tick, and only when that
        // tick falls on today in the stock's schedule time zone. A stale recap, or no recap at
        // all, is undefined.
        if (context().isStrategyRealTime() || context().isModeScreening()) {
            Recap recap = RecapRepository.getInstance().getRecap(stock);
            // Without a recap the value is undefined.
            if (recap != null) {

                if (DateHelper.startOfDayIn(recap.getDailyTick().getDate(),
										recap.getStock().getCurrentSchedule().getTimeZone()).equals(DateHelper
										.startOfDayIn(new Date(), recap.getStock().getCurrentSchedule().getTimeZone()))) {
                    return recap.getDailyTick().getLow();
                } else {
	                return undefinedWithReason(noBougie, "Pas de recap ce jour pour " + context().getStock() + " (" + noBougie + ")");
                }
            }
            return undefinedWithReason(noBougie, "Pas de recap pour " + context().getStock() + " (" + noBougie + ")");
        } else {
            // The map is keyed by frame id, so each frame keeps its own running tick; the map is
            // created and stored on first use.
            VariableStore store = (VariableStore) ContexteBourse.get("VariablesRepository");
            Map variables = store.getMap(context().getIdFrame());
            if (variables == null) {
                variables = new HashMap();
                store.putMap(context().getIdFrame(), variables);
            }
            Tick previousTick = null;
            if (variables.get("currentDayTick." + getCode()) != null) {
                previousTick = (Tick) variables.get("currentDayTick." + getCode());
            }
            if (previousTick == null) {
                variables.put("currentDayTick." + getCode(), tick);
                return tick.getLow();
            } else {
                // When bars go back in time, the stored tick is cleared so that the next call
                // starts afresh, and this bar is undefined.
                if (previousTick.getDate().after(tick.getDate())) {
                    variables.put("currentDayTick." + getCode(), null);
	                return undefinedWithReason(noBougie, "Pas de valeur pour " + idStock + " (" + noBougie + ")");
                } else {
                    // On daily bars each bar is a whole day, so its own low is the day low.
                    if (context().getPeriodicite().isDaily()) {
                        variables.put("currentDayTick." + getCode(), tick);
                        return tick.getLow();
                    } else if (context().getPeriodicite().isIntraday()) {
                        TimeZone timeZone = stock.getCurrentSchedule().getTimeZone();
                        // On the same calendar day in the stock's time zone, the tick with the
                        // lower low is kept, and a tie goes to the new tick. For example, a stored
                        // low of 10.2 and a new low of 10.5 return 10.2. A new day resets the
                        // stored tick to the new one.
                        if (DateHelper.startOfDayIn(tick.getDate(), timeZone).equals(DateHelper.startOfDayIn(previousTick.getDate(), timeZone))) {
                            if (tick.getLow() <= previousTick.getLow()) {
                                variables.put("currentDayTick." + getCode(), tick);
                                return tick.getLow();
                            } else {
                                variables.put("currentDayTick." + getCode(), previousTick);
                                return previousTick.getLow();
                            }
                        } else {
                            variables.put("currentDayTick." + getCode(), tick);
                            return tick.getLow();
                        }
                    }
                }
            }
        }
        // Reached for a periodicity that is neither daily nor intraday.
        return 0;
    }

    public boolean isHotListUsable() {
        return false;
    }
}
