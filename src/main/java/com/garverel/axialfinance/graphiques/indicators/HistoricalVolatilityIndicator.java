/*
 * Computes a historical volatility series for the chart from the log returns of consecutive
 * closes. An unbiased standard deviation of those returns over the chosen period is multiplied by
 * the square root of the trading days in the chosen horizon. calculate reads the "Periode" and
 * "Liste" parameters, refills ticks through computeVolatility, and then builds the label. Any bar
 * whose value throws gets a null entry, so the series stays aligned index by index with the price
 * data.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.CachedSeries;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.UnbiasedStdDev;

import java.util.List;

/**
 * Calculate and draw historical volatility indicator<br/>
 */
public class HistoricalVolatilityIndicator extends BaseIndicator{


	/**
	 * Order matters: the "Liste" combo index selects both the label here and the day count in
	 * tradingDays, so entries 0 to 5 must stay in the same order as its cases.
	 */
	private String[] periodLabels = {Messages.getLocalizedString("word.daily"),
			Messages.getLocalizedString("word.weekly"),
			Messages.getLocalizedString("word.monthly"),
			Messages.getLocalizedString("word.quarterly"),
			Messages.getLocalizedString("word.halfyearly"),
			Messages.getLocalizedString("word.yearly")
	};

	public HistoricalVolatilityIndicator() {
		super();
		this.code = "HIV";
		// seriesData holds the ticks list itself, so refilling ticks in computeVolatility changes
		// what is drawn without reassigning anything.
		this.seriesData = new List[] { ticks };
	}

	@Override
	public int getPrecision() {
		return 3;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter per = new Parameter("param1",ParamType.INT);
		per.setKey("Periode");
		// An unbiased deviation divides by the count minus one, so it needs at least two returns.
		per.setMinimum(2.0);
		per.setNumber(10.0);

		Parameter list = new Parameter("param2",ParamType.COMBO);
		list.setKey("Liste");
		list.setChoices(periodLabels);
		list.setMinimum(0.0);
		// The default index 5 selects the yearly horizon of 252 days.
		list.setNumber(5.0);
		
		return new Parameter[]{per,list};
	}
	
	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		this.plotSettings.setTitle("double");
		this.plotSettings.setDecimals(5);
		this.plotSettings.setVisible(true);

		return plotSettings;
	}

	@Override
	public void calculate(ChartPanel panel, Parametres parametres) {
		priceData = panel.getTicks();
		int period = parametres.getInt("Periode");
		// Negative choices are clamped to daily. Values above 5 act as yearly, through the default
		// case of tradingDays and the cap in periodLabel.
		int list = Math.max(0,parametres.getInt("Liste"));
		
		computeVolatility(period,list);		
		label = getLabel()+" "+periodLabel(list)+" - "+period+" "+Messages.getLocalizedString("word.periods");
	}

	/**
	 * Compute historical volatility<br/>
	 * Standard deviation of the log returns over the period, scaled by the square root
	 * of the trading days of the chosen horizon
	 */
	private void computeVolatility(int period, int list) {
		ticks.clear();
		// Log return at bar j is ln(close_j / close_{j-1}); for example, closes 100 then 102 give
		// ln(1.02), about 0.0198.
		CachedSeries log = new CachedSeries( j -> {
			Tick cur = priceData.getTick(j);
			Tick prev = priceData.getTick(j-1);
			return Math.log(cur.getClose()/prev.getClose());
		});
		
		Series stdDev = new UnbiasedStdDev(log,period);
		// For example, with the yearly horizon the ratio is sqrt(252), about 15.87, so a daily
		// deviation of 0.01 is plotted as about 0.159.
		double ratio = Math.sqrt(tradingDays(list));
		
		for(int i = 0;i < priceData.size();i++) {
			try {
				double sd = ratio * stdDev.valueAt(i);
				ticks.add(Double.valueOf(sd));
			}catch(Exception ex) {
				// A null keeps the bar's slot so later values stay at their own index.
				ticks.add(null);
			}
		}
	}
	
	private int tradingDays(int list) {
		switch(list) {
		case 0 : return 1; // daily
		case 1 : return 5; // weekly
		case 2 : return 21; // monthly
		case 3 : return 63; // quaterly
		case 4 : return 126; // half yearly
		case 5 : return 252; // yearly
		default : return 252;
		}
	}
	
	private String periodLabel(int list) {
		return periodLabels[Math.min(list, 5)];
	}
}
