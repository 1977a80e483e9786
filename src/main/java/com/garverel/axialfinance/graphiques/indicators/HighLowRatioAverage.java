/*
 * Averages the high/low ratio of another market, chosen by the "Marché" parameter, over a rolling
 * period, and aligns it to the chart's bars by date. calculate clears ticks and then appends
 * exactly one value per chart bar. This happens only on daily charts; otherwise, or when the
 * chosen market has no data, it appends the zero series. The result series is hidden by default
 * (setVisible(false)).
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.Date;
import java.util.List;

public class HighLowRatioAverage extends AccumulatorBase {

  public HighLowRatioAverage() {
    code = "ADRA";
    seriesData = (List[]) new List<?>[] {ticks};
  }

  @Override
  public Parameter[] getParameters() {
    Parameter per = new Parameter("param1", ParamType.INT);
    per.setKey("Periode");
    per.setMinimum(1);
    per.setNumber(5);
    Parameter market = new Parameter("param3", ParamType.MARKET);
    market.setKey("Marché");
    market.setValue("I1");
    return new Parameter[] {per, market};
  }

  @Override
  public GraphIndicatorFormat getDrawingStyle() {
    super.getDrawingStyle();
    plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
    plotSettings.setTitle("double");
    plotSettings.setDecimals(5);
    plotSettings.setVisible(false);
    return plotSettings;
  }


  @Override
  public void calculate(ChartPanel chart, Parametres ip) {
    super.calculate(chart, ip);
    ticks.clear();
    int samples = ip.getInt("Periode");
    // The legend shows the target market name and the period count, e.g. "I1 - 5 periods" with the
    // defaults.
    label = getTargetName() + " - " + samples + " " + Messages.getLocalizedString("word.periods");
    if (chart.getPeriodicite().isDaily()) {
      computeRatios(samples, ip);
    } else {
      ticks.addAll(getZeroValues());
    }

  }

  private void computeRatios(int samples, Parametres ip) {
    String symb = ip.getString("Marché");
    loadTicks(symb);
    // build a list of ratios
    if (sourceTicks.size() == 0) {
      ticks.addAll(getZeroValues());
      return;
    }
    // Bars dated before the source's first tick get 0, and shift ends at the index of the last
    // such bar. Chart bar i then reads source tick i − shift − 1. For example, if bars 0–2 precede
    // the source, shift = 2 and bar 3 reads source tick 0. If no bar precedes it, shift stays −1
    // and bar i reads source tick i.
    Date firstdate = sourceTicks.get(0).getDate();
    int shift = -1;
    for (int i = 0; i < priceData.tickCount(); i++) {
      Tick tick = priceData.tickAt(i);
      if (tick.getDate().before(firstdate)) {
        ticks.add(0d);
        shift = i;
      } else {
        // If any ratio in the window cannot be read, such as the first bars whose window reaches
        // before the source start, the bar gets 0 instead of a partial average.
        try {
          double mavg = averageRatio(i, samples, shift);
          ticks.add(mavg);
        } catch (Exception e) {
          ticks.add(0d);
        }
      }

    }


  }

  /**
   * Sums the ratios of the per bars ending at pos and divides by per. For example, per = 5 and pos
   * = 10 average bars 6 through 10.
   */
  private double averageRatio(int pos, int per, int shift) {
    double sum = 0;
    for (int i = pos - per + 1; i <= pos; i++) {
      double v = ratioAt(i, shift);
      sum += v;
    }
    return sum / per;
  }

  private double ratioAt(int i, int shift) {
    Tick t = sourceTicks.get(i - shift - 1);
    if (t != null) {
      // A zero or negative low is replaced by 1, so the ratio never divides by zero. For example,
      // high 12.5 with low 0.4 gives 12.5 / 0.4 = 31.25.
      double low = t.getLow() > 0 ? t.getLow() : 1;
      return (1.0 * t.getHigh()) / low;
    }
    // A null source tick adds 0 to the sum but still counts in the divisor of averageRatio.
    return 0;
  }

}
