/*
 * Builds a weekly bar around the tick at n and returns one of its prices, chosen by the "Prix"
 * parameter (CLOSE by default). The bar starts as a copy of tick n. The code then scans toward
 * lower indices for the close and toward higher indices for the open, widening high and low with
 * each tick of the same WEEK_OF_YEAR in the stock's schedule time zone. Each scan stops at a week
 * change, a missing tick, a Friday (close) or Monday (open), or after six ticks.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.commons.Tick;

import java.util.Calendar;

public class WeeklyBarIndicator extends BaseIndicator {
  public WeeklyBarIndicator() {
  }

  @Override
  public String getCode() {
    return "TKWE";
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public Parameter[] getArrayParams() {
    Parameter p1 = new Parameter("n", ParamType.INT);
    p1.setKey("n");
    p1.setMinimum(0);
    p1.setNumber(0);

    Parameter p2 = new Parameter("Prix", ParamType.PRIX);
    p2.setKey("Prix");
    p2.setValue(PriceField.CLOSE);

    return new Parameter[]{p1, p2};
  }

  @Override
  public GraphIndicatorFormat getFormatGrapheIndic() {
    GraphIndicatorFormat gif = new GraphIndicatorFormat();
    gif.setThickness(1);
    return gif;
  }

  @Override
  public double evaluate(int iteration, Parametres args) {

    Tick tTickDebut = tickAccess().getTick(args.getInt("n"));
    if (tTickDebut == null) {
      return undefined(iteration);
    }

    Calendar cal = Calendar.getInstance(context().getStock().getCurrentSchedule().getTimeZone());
    cal.setTime(tTickDebut.getDate());
    // Every scanned tick is compared with this week number. Since only a time zone is given, week
    // numbering follows the default locale's rules.
    int tWeek = cal.get(Calendar.WEEK_OF_YEAR);
    Tick tObtick = new Tick();
    tObtick.setDate(tTickDebut.getDate());
    tObtick.setOpen(tTickDebut.getOpen());
    tObtick.setHigh(tTickDebut.getHigh());
    tObtick.setLow(tTickDebut.getLow());
    tObtick.setClose(tTickDebut.getClose());

    // Offset 0 re-reads tick n, so a Friday tick at n closes the bar on its own close. If a
    // neighbour is missing or in another week, the close comes from the last same-week tick at
    // n-t+1. After six ticks without stopping, the close stays that of tick n. Example: Wednesday
    // at n, Thursday at n-1 and Friday at n-2 give Friday's close.
    for (int t = 0; t <= 5; t++) {
      Tick tNextTick = tickAccess().getTick(args.getInt("n") - t);
      if (tNextTick == null) {
        tNextTick = tickAccess().getTick(args.getInt("n") - t + 1);
        tObtick.setClose(tNextTick.getClose());
        break;
      } else {
        cal.setTime(tNextTick.getDate());
        if (tWeek != cal.get(Calendar.WEEK_OF_YEAR)) {
          tNextTick = tickAccess().getTick(args.getInt("n") - t + 1);
          tObtick.setClose(tNextTick.getClose());
          break;
        } else {
          tObtick.setHigh(Math.max(tObtick.getHigh(), tNextTick.getHigh()));
          tObtick.setLow(Math.min(tObtick.getLow(), tNextTick.getLow()));
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
          tObtick.setClose(tNextTick.getClose());
          break;
        }
      }
    }

    // Mirrors the close scan toward higher indices. The open and the bar's date come from a Monday
    // tick or from the last same-week tick at n+t-1, and the high/low merge continues.
    for (int t = 0; t <= 5; t++) {
      Tick tNextTick = tickAccess().getTick(args.getInt("n") + t);
      if (tNextTick == null) {
        tNextTick = tickAccess().getTick(args.getInt("n") + t - 1);
        tObtick.setOpen(tNextTick.getOpen());
        tObtick.setDate(tNextTick.getDate());
        break;
      } else {
        cal.setTime(tNextTick.getDate());
        if (tWeek != cal.get(Calendar.WEEK_OF_YEAR)) {
          tNextTick = tickAccess().getTick(args.getInt("n") + t - 1);
          tObtick.setOpen(tNextTick.getOpen());
          tObtick.setDate(tNextTick.getDate());
          break;
        } else {
          tObtick.setHigh(Math.max(tObtick.getHigh(), tNextTick.getHigh()));
          tObtick.setLow(Math.min(tObtick.getLow(), tNextTick.getLow()));
        }
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
          tObtick.setOpen(tNextTick.getOpen());
          tObtick.setDate(tNextTick.getDate());
          break;
        }
      }
    }

    // getPrix reads the field whose code the "Prix" parameter holds.
    double tPrix = tObtick.getPrix(args.getInt("Prix"));

    return tPrix;
  }

  @Override
  public boolean isHotListUsable() {
    return false;
  }
}
