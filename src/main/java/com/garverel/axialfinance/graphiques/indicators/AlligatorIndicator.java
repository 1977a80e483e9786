/*
 * Computes the three Alligator lines (Jaw, Teeth, Lips) from each tick's median price, each as a
 * Wilder average with its own period, then shifts each line forward by a fixed number of slots.
 * calculateFrom reads the three periods and fills the inherited ticks list (Jaw), teeth and lips,
 * in that order, through fillSmoothedLine.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.indicators.Series;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.WilderAverage;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class AlligatorIndicator extends BaseIndicator {
	
	private List<Double> teeth = new ArrayList<>(); // Red line
	private List<Double> lips = new ArrayList<>();
	/**
	 * These are the forward shifts in slots for Jaw, Teeth and Lips. They are static, so every
	 * instance uses the same values.
	 */
	private static int jawOffset = 8;
	private static int teethOffset = 5;
	private static int lipsOffset = 3;
	
	public AlligatorIndicator() {
		super();
		code = "ALG"; //$NON-NLS-1$
		// The order Jaw, Teeth, Lips must match the order of the styles returned by getLineStyles.
		seriesData = new List[] { this.ticks, teeth, lips };
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();
	}
	
	@Override
	public int getPrecision() {
		return 6;
	}
	
	@Override
	public Parameter[] getParameters() {
		// The defaults are 13, 8 and 5, each with a minimum of 1. The keys set here are the names
		// calculateFrom reads back.
		Parameter p0 = new Parameter("param1", ParamType.INT);
		p0.setKey("PeriodeJaw");
		p0.setMinimum(1.);
		p0.setNumber(13.);
		Parameter p1 = new Parameter("param2", ParamType.INT);
		p1.setKey("PeriodeTeeth");
		p1.setMinimum(1.);
		p1.setNumber(8.);
		Parameter p2 = new Parameter("param4", ParamType.INT);
		p2.setKey("PeriodeLips");
		p2.setMinimum(1.);
		p2.setNumber(5.);
		return new Parameter[] { p0, p1, p2 };
	}
	
	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {new LineStyle("Jaw", ChartType.LINE_UNI, Color.BLUE, getLineWidth(), LineStyle.DASH0), 
								new LineStyle("Teeth", ChartType.LINE_UNI, Color.RED, getLineWidth(), LineStyle.DASH0),
								new LineStyle("Lips", ChartType.LINE_UNI, ColorPalette.getPositiveText(), getLineWidth(), LineStyle.DASH0) };
	}
	
	@Override
	public ChartType[] getLineTypes(int i) {
		return new ChartType[] { ChartType.LINE_UNI };
	}
	
	@Override
	public void calculateFrom(ChartPanel chartPanel, Parametres p, int from) {
		this.chart = chartPanel;
		priceData = chartPanel.getTicks();
		int prdJ = p.getInt("PeriodeJaw"); // averaging period for Jaw
		int prdT = p.getInt("PeriodeTeeth"); // averaging period for Teeth
		int prdL = p.getInt("PeriodeLips"); // averaging period for Lips

		fillSmoothedLine(ticks, prdJ, jawOffset);
		fillSmoothedLine(teeth, prdT, teethOffset);
		fillSmoothedLine(lips, prdL, lipsOffset);
	}

	private void fillSmoothedLine(List<Double> output, int prdJ, int offset) {
		// Clearing first lets each recalculation rebuild the whole line. The leading nulls push
		// every value offset slots right: with offset 8 and 100 ticks the list holds 108 entries,
		// and tick 0's average sits at index 8.
		output.clear();
		for (int t = 0; t < offset; t++) {
			output.add(null);
		}
		TickPriceSeries ser = new TickPriceSeries(priceData::tickAt, PriceField.MEDIAN.getType());
		Series sma = new WilderAverage(ser, prdJ);
		for (int t = 0; t < priceData.size(); t++) {
			try {
				// The list size is always t + offset here, so this indexed add appends. Any
				// exception from valueAt leaves a null gap, which is not drawn.
				output.add(t + offset, sma.valueAt(t));
			} catch (Exception e) {
				// Do not display
				output.add(t + offset, null);
			}
		}
	}
		
}
