package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.AxisScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.SyntheticTickCache;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Draws the values of a stored synthetic rule series as an up/down ratio<br/>
 * with its moving average as a secondary curve
 *
 */
public class RuleMovingAverageIndicator extends BaseIndicator{
	
	private List<Double> averages = new ArrayList<>();

	public RuleMovingAverageIndicator() {
		super();
		this.code = "SYD";
	
		this.seriesData = new List[] { ticks,averages };
		this.lineStyles = getLineStyles();
	}
	
	/**
	 * set code of this formula
	 */
	public void setTitle(String code) {
		this.code = code;
	}

	@Override
	public int getPrecision() {
		return 4;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter p1 = new Parameter("param1",ParamType.INT);
		p1.setKey("Periode");
		p1.setMinimum(1.0);
		p1.setNumber(10.0);
		
		Parameter p3 = new Parameter("param3",ParamType.SYNTH);
		p3.setKey("Règle");
		p3.setValue("0&1&FRCAC 40");

		return new Parameter[]{p1,p3};
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		this.plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
		this.plotSettings.setTitle("double");
		this.plotSettings.setDecimals(5);
		this.plotSettings.setVisible(true);
		this.plotSettings.setThickness(1);

		return plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		// second curve is the moving average
		return new LineStyle[] {  
				new LineStyle(code, ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0),
				new LineStyle("MM", ChartType.LINE_UNI, new Color(0xff0033), getLineWidth(), LineStyle.DASH2)
		};
	}

	/**
	 * Calculate synthetic and averages
	 * @param panel
	 * @param parametres
	 */
	@Override
	public void calculate(ChartPanel panel, Parametres parametres) {
		priceData = panel.getTicks();
		chart = panel;
		// fill value for each date from synth value
		fillRuleValues(parametres);
		computeAverages(parametres);
		
		label = IndicatorLabels.describeFormula(this, parametres);
	}
	
	/**
	 * Aligns the stored rule values on the dates of the price series,<br/>
	 * repeating the last older value when a date is missing
	 * @param parametres
	 */
	private void fillRuleValues(Parametres parametres){
		
		ticks.clear();
		int size = priceData.size();
		if(size == 0)
			return;
		double max = -Double.MAX_VALUE; 
		Date start = priceData.getTick(0).getDate();
		Date end = priceData.getTick(size-1).getDate();
		
		String formula = parametres.getString("Règle");
		List<Tick> syntheticTicks =  SyntheticTickCache.getInstance().loadTicks(formula, chart.getPeriodicite(), start, end);
		int rows = syntheticTicks.size();
		int row = 0;
		Tick rule = null;
		for(int i = 0;i < priceData.size();i++) {
			Tick candle = priceData.getTick(i);
			// Once the stored rows run out, every later price date gets null rather than the last
			// value.
			if(row >= rows) {
				ticks.add(null);
				continue;
			}
			Tick sr = syntheticTicks.get(row);
			if(sr.getDate().before(candle.getDate())) {
				row++;
				// An older stored row only moves the cursor forward; i-- checks the same price
				// date again against the next row.
				i--;
				rule = sr;
			}
			else if(sr.getDate().equals(candle.getDate())) {
				Number v = ruleValue(sr);
				ticks.add(v);
				max = Math.max(max, v.doubleValue());
				row++;
				rule = sr;
			} else if(sr.getDate().after(candle.getDate())) {
				// fill with an older value
				if(rule != null) {
					Number v = ruleValue(rule);
					ticks.add(v);
					max = Math.max(max, v.doubleValue());
				} else
					ticks.add(null);
			}
		}

		try{
			axisScale = new AxisScale();
			axisScale.setPercent(plotSettings.isVisible());
			// The axis runs from 0 to the largest value seen; if no value was set, max stays at
			// -Double.MAX_VALUE.
			axisScale.setRange(max,0);
			maxValue = axisScale.getMax();
			minValue = axisScale.getMin();		
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Convert a tick with high and low values into a ratio</br>
	 * 1 means up 100% , 0 means down 100%
	 * @param t tick
	 * @return Double ratio
	 */
	private Number ruleValue(Tick t) {
		// return ratio as number of up comapared to down
		double sum = t.getHigh()+t.getLow();
		// Up share of the days that moved, e.g. 30 up and 10 down gives 0.75; unchanged counts are
		// ignored and 0 moves gives 0.
		double ratio = sum > 0 ? t.getHigh() / (sum) : 0; 
		return ratio;
	}
	
	
	
	/**
	 * Compute the moving average of the rule values over the period
	 */
	private void computeAverages(Parametres p) {
		int n = p.getInt("Periode");
		averages.clear();
		for(int i = 0;i < ticks.size();i++) {
			double value = 0;
			try {
				// A window that reaches before index 0 or over a null value throws, so the first
				// n-1 averages and any window touching a gap become null.
				for(int j=i-n+1;j <= i;j++) {
					value += getValueOf(ticks, j);
				}
				value /= n;
				averages.add(Double.valueOf(value));
			}catch(Exception ex) {
				averages.add(null);
			}
		}
	}

}
