/*
 * Computes the Commodity Channel Index and a simple moving average of it, drawn as an oscillator
 * with reference levels at -100 and 100. calculateFrom builds lazy Series objects through buildCci
 * and SimpleMovingAverage. It then evaluates them bar by bar, from the requested index, into the
 * inherited ticks list and the mmValues list. The constructor registers both lists together as
 * seriesData. The parameter keys declared in getParameters are the same strings that calculateFrom
 * and buildTitle read back.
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
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.ArrayList;
import java.util.List;

/**
 * Commodity Channel Index
 *
 */
public class CciIndicator extends BaseIndicator {

	/**
	 * Second plotted series, the moving average of the CCI. This exact list object sits in
	 * seriesData, so it is updated in place rather than replaced.
	 */
	private List<Double> mmValues = new ArrayList<>();
	
	public CciIndicator() {
		code = "CCI";
		seriesData = new List[] {ticks, mmValues};
		color = GraphColorPalette.getDefaultContrastColor();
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
	 * The keys "Periode" (default 14) and "Periode MM" (default 5) must match the strings read in
	 * calculateFrom and buildTitle.
	 */
	@Override
	public Parameter[] getParameters() {
		Parameter param = new Parameter("param1", ParamType.INT);
		param.setKey("Periode");
		param.setMinimum(1.0);
		param.setNumber(14.0);
		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey("Periode MM");
		param2.setMinimum(1.0);
		param2.setNumber(5.0);
		return new Parameter[] {param, param2};
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
	    super.getDrawingStyle();
	    plotSettings.setAlignment(GraphIndicatorFormat.ALIGN_RIGHT);
        plotSettings.setTitle("entier");
        plotSettings.setDecimals(5);
        plotSettings.setVisible(false);
        plotSettings.setReversed(true);
        return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
          new LineStyle(code, ChartType.LINE_BI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
          new LineStyle("MM", ChartType.LINE_UNI, getDefaultColor(), 1.0F, LineStyle.DASH2, true)};
	}
	
	@Override
	public double[] getLevels() {
        return new double[] { -100, 100 };
    }


	@Override
	public void calculateFrom(ChartPanel chart, Parametres paramOptions, int index) {
		this.chart = chart;
		priceData = chart.getTicks();
    int period = paramOptions.getInt("Periode");
    int mmPeriod = paramOptions.getInt("Periode MM");
		buildTitle(paramOptions);
    
    resetTicks();
    resize(mmValues);
    
    // Series
    Series cciValues = buildCci(period);
    // This local shadows the mmValues field, so the loop reaches the field through this.mmValues.
    Series mmValues = new SimpleMovingAverage(cciValues, mmPeriod);
    
    // Values are computed on demand. When a lookup throws, for example because a window reaches
    // before the data, the catch stores null. The bounds check comes first because set on an index
    // outside the list would throw again.
    for (int current = index; current < priceData.getSize(); current++) {
      try {
        ticks.set(current, cciValues.valueAt(current));
      } catch (Exception e) {
    	  if (current >= 0 && current < ticks.size())
    		  ticks.set(current, null);
      }
      try {
          this.mmValues.set(current, mmValues.valueAt(current));
        } catch (Exception e) {
      	  if (current >= 0 && current < this.mmValues.size())
      		this.mmValues.set(current, null);
        }
    }
}

	private void buildTitle(Parametres paramOptions) {
    int period = paramOptions.getInt("Periode");
    int mmPeriod = paramOptions.getInt("Periode MM");
    label = getLabel()+" " +period+ " " + Messages.getLocalizedString("word.periods") + " - MM  " +mmPeriod+ " " + Messages.getLocalizedString("word.periods");
	}
	
  /**
   * Everything here is lazy, and nothing is computed until valueAt is called. For example, with
   * period 3 and typical prices 10, 11, 12, the SMA is 11 and the mean deviation is (1+0+1)/3 ≈
   * 0.667. The CCI at the last bar is then 1 / (0.015 × 0.667) = 100.
   */
  private Series buildCci(int period) {
    //TP = (H + L + C) / 3
    TickPriceSeries priceSeries = new TickPriceSeries(priceData::getTick, PriceField.TYPIC.getIndex());
    SimpleMovingAverage smaTypicalPrice = new SimpleMovingAverage(priceSeries, period);
    
    //MD = SUM(ABS(Typical Price – Moving Average), Periods) / Days in Period
    Series smaDispersion = index -> {
      // The sum of period terms is recomputed on every call. Each term is measured against the SMA
      // at index, not against each bar's own SMA.
      double sumValue = 0;
      double smaValue = smaTypicalPrice.valueAt(index);
      for (int i = index - period + 1; i <= index; i++) {
        sumValue += Math.abs(priceSeries.valueAt(i) - smaValue);
      }
      return sumValue / period;
    };
    
    //CCI = (Typical Price – Moving Average) / (.015 * Mean Deviation)
    Series cci = index -> {
      return (priceSeries.valueAt(index) - smaTypicalPrice.valueAt(index)) / (0.015 * smaDispersion.valueAt(index));
    };
    
    return cci;
	}
}
