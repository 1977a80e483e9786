/*
 * Returns the day's high for the current stock or, when "Code" names another stock, for that
 * stock's tick at the matching date. In real-time or screening mode it reads today's daily recap.
 * Otherwise it keeps a running day high by storing the tick with the highest high so far in the
 * frame's map of the shared VariableStore, so successive calls must move forward in time. Daily
 * periodicity returns each tick's high, while intraday takes the maximum over ticks of the same
 * calendar day in the stock's time zone.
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

public class DayHighIndicator extends AbstractStockIndicator {

  @Override
  public String getCode() {
    return "DAY_HIGH";
  }

  @Override
  public double evaluate(int iteration, Parametres args) {
    // initialisations des args
    final int cursor = args.getInt("n");
    // 0, the default, and the current stock's own id both mean the current stock.
    final long code = args.getLong("Code", 0);
    final Stock stockTicks = context().getStock();

    // One Day Tick doit etre le meme que celui du cursor
    final Tick ALL_DAY_TICK = tickAccess().getTick(cursor);

    if (ALL_DAY_TICK == null) {
      return undefined(iteration);
    }

    // initialisation de la barre de cotation
    Stock autreAction = stockTicks;
    Tick TICK_demandé = ALL_DAY_TICK;
    if (code != 0 && code != stockTicks.getId()) {
      autreAction = StockRepository.getInstance().getStockById(code);
      // The other stock's tick is looked up at the date that advanceDate derives from the context
      // date and the cursor.
      TICK_demandé = tickAccess().getStockTick(code, advanceDate(autreAction, context().getDate(), cursor));
    }

    if (autreAction == null || TICK_demandé == null) {
      return undefinedWithReason(iteration, "Pas de valeur pour " + code + " (" + iteration + ")");
    }

    // Real-time and screening modes use today's daily recap. With no recap the value is
    // undefined.
    if (context().isStrategyRealTime() || context().isModeScreening()) {
      final Recap recap = RecapRepository.getInstance().getRecap(autreAction);
      if (recap != null) {
        // The recap counts only when its daily tick falls on today, with both dates compared as
        // start of day in the stock's schedule time zone.
        if (DateHelper.startOfDayIn(recap.getDailyTick().getDate(), recap.getStock().getCurrentSchedule().getTimeZone())
            .equals(DateHelper.startOfDayIn(new Date(), recap.getStock().getCurrentSchedule().getTimeZone()))) {
          return recap.getDailyTick().getHigh();
        }
        else {
          return undefinedWithReason(iteration, "Pas de recap ce jour pour " + context().getStock() + " (" + iteration + ")");
        }
      }
      return undefinedWithReason(iteration, "Pas de recap pour " + context().getStock() + " (" + iteration + ")");
    }
    else {
      final VariableStore store = (VariableStore)ContexteBourse.get("VariablesRepository");
      Map variables = store.getMap(context().getIdFrame());

      if (variables == null) {
        variables = new HashMap<String, Object>();
        store.putMap(context().getIdFrame(), variables);
      }

      Tick currentDayTick = null;
      // The key includes the indicator code, which keeps this state apart from other entries in
      // the same frame map.
      if (variables.get("currentDayTick." + getCode()) != null) {
        currentDayTick = (Tick)variables.get("currentDayTick." + getCode());
      }
      // With no stored tick, a new day starts from the requested tick.
      if (currentDayTick == null) {
        variables.put("currentDayTick." + getCode(), TICK_demandé);
        return TICK_demandé.getHigh();
      }

      // A stored tick later than the requested one means evaluation went back in time. The state
      // is cleared so the next call starts over, and this call returns undefined.
      if (currentDayTick.getDate().after(TICK_demandé.getDate())) {
        variables.put("currentDayTick." + getCode(), null);
        return undefinedWithReason(iteration, "Pas de valeur pour " + code + " (" + iteration + ")");
      }
      else {
        if (context().getPeriodicite().isDaily()) {
          variables.put("currentDayTick." + getCode(), TICK_demandé);
          return TICK_demandé.getHigh();
        }
        else if (context().getPeriodicite().isIntraday()) {
          // Within the same day, the tick with the higher or equal high is kept. Example: 10:00
          // high 50 then 10:05 high 48 returns 50; a later tick with high 52 replaces the stored
          // tick and returns 52.
          TimeZone currentTimeZone = autreAction.getCurrentSchedule().getTimeZone();
          if (DateHelper.startOfDayIn(TICK_demandé.getDate(), currentTimeZone).equals(DateHelper.startOfDayIn(currentDayTick.getDate(), currentTimeZone))) {
            if (TICK_demandé.getHigh() >= currentDayTick.getHigh()) {
              variables.put("currentDayTick." + getCode(), TICK_demandé);
              return TICK_demandé.getHigh();
            }
            else {
              return currentDayTick.getHigh();
            }
          }
          else {
            // A new day resets the running high to the requested tick.
            variables.put("currentDayTick." + getCode(), TICK_demandé);
            return TICK_demandé.getHigh();
          }
        }
      }
    }
    // Reached when the periodicity is neither daily nor intraday.
    return 0;
  }

  @Override
  public boolean isHotListUsable() {
    return false;
  }

}
