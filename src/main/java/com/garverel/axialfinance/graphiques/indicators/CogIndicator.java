/*
 * Computes the Center of Gravity oscillator over a chosen price field, plus a simple moving
 * average of it used as a trigger line. calculateFrom wraps centerOfGravity in a lazy Series and
 * feeds that Series to SimpleMovingAverage. It fills ticks and signalValues from the given index
 * to the last bar, then builds the label from the same parameters.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Center of Gravity
 *
 */
public class CogIndicator extends BaseIndicator {

	/**
	 * Holds the trigger line values. The constructor registers this list with ticks in seriesData,
	 * so it is updated in place.
	 */
	private List<Double> signalValues = new ArrayList<>();
	
	public CogIndicator() {
		code = "COG";
		seriesData = new List[] {ticks, signalValues};
		lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
    public boolean isOscillator() {
        return true;
    }

	/**
	 * Defaults are 10 bars, the close price and a 5-bar trigger. The "Prix" value is read back as
	 * an int and used as a PriceField index.
	 */
	@Override
	public Parameter[] getParameters() {
		Parameter param = new Parameter("param1", ParamType.INT);
		param.setKey("Periode");
		param.setMinimum(1.0);
		param.setNumber(10.0);
    Parameter param3 = new Parameter("param3", ParamType.PRIX);
    param3.setKey("Prix");
    param3.setValue(PriceField.CLOSE);
    Parameter param2 = new Parameter("param2", ParamType.INT);
    param2.setKey("PeriodeTr");
    param2.setMinimum(1.0);
    param2.setNumber(5.0);
		return new Parameter[] {param, param3, param2};
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
	    super.getDrawingStyle();
	    plotSettings.setAlignment(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("double");
        plotSettings.setDecimals(4);
        plotSettings.setVisible(true);
        plotSettings.setReversed(true);
        return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
          new LineStyle(code, ChartType.LINE_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
          new LineStyle("MM", ChartType.LINE_UNI, GraphColorPalette.getDefaultContrastColor(), 1.0F, LineStyle.DASH2, true)};
	}


	@Override
	public void calculateFrom(ChartPanel chart, Parametres paramOptions, int index) {
		this.chart = chart;
		priceData = chart.getTicks();
		int period = paramOptions.getInt("Periode");
		int priceMethod = paramOptions.getInt("Prix");
		int triggerPeriod = paramOptions.getInt("PeriodeTr");
    
    resetTicks();
    resize(signalValues);
    
    Series cogValues = index1 -> centerOfGravity(index1, period, priceMethod);
    Series mmValues = new SimpleMovingAverage(cogValues, triggerPeriod);
    
    // When a lookup throws, such as for a window reaching before the first tick, null is stored at
    // that index. The bounds check keeps the catch from throwing itself.
    for (int current = index; current < priceData.getSize(); current++) {
        try {
          ticks.set(current, cogValues.valueAt(current));
        } catch (Exception e) {
          if (current >= 0 && current < ticks.size())
            ticks.set(current, null);
        }
        try {
            signalValues.set(current, mmValues.valueAt(current));
        } catch (Exception e) {
          if (current >= 0 && current < signalValues.size())
            signalValues.set(current, null);
        }
      }
    
		this.label = getLabel()+" " 
	    +period
	    + " " + Messages.getLocalizedString("word.periods") + " - "
	    + PriceField.fromIndex(priceMethod).getLabel()
      + " - Trigger  "
      +triggerPeriod
      + " " + Messages.getLocalizedString("word.periods");

	}
  
  /**
   * Weights each price by its age, with the newest bar weighted 1 and the oldest weighted period.
   * The weighted centre is compared with the midpoint (period+1)/2 and the difference is scaled by
   * period-1. Flat prices give 0: with period 3 the ratio is 6p/3p = 2, which equals the midpoint.
   * Rising prices 10, 11, 12 give 64/33 ≈ 1.939, so the result is (2 - 1.939)/2 ≈ 0.030.
   */
  private double centerOfGravity(int currentIndex, int period, int priceMethod) {
    double sumPriceFactor = 0;
    double sumPrice = 0;
    for (int i = currentIndex - period + 1; i <= currentIndex; i++) {
      Tick item = priceData.getTick(i);
      sumPriceFactor += (currentIndex - i + 1) * item.getPrix(priceMethod);
      sumPrice += item.getPrix(priceMethod);
    }
    return (((double) period+1d)/2d - sumPriceFactor / sumPrice) / (double)(period - 1);
  }

}
