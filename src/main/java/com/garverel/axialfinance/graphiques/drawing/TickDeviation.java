/*
 * Supplies StdDevChannel's offset as the largest distance between the regression prediction and
 * any tick's high or low over a range of indices.
 */
package com.garverel.axialfinance.graphiques.drawing;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.LinearRegression;

import java.awt.Graphics2D;

public class TickDeviation extends StdDevChannel {
	public TickDeviation(Graphics2D g2d, ObjetGraphique og, ChartPanel cp) {
		super(g2d, og, cp);
	}
	
	@Override
	protected double computeOffset(int index1, int index2, LinearRegression lr) {
		double d = 0;
		// The range is inclusive of both ends. Missing ticks are skipped, and 0 is returned when
		// there are none.
		for (int i = index1; i <= index2; i++) {
			Tick tick = chart.getTicks().getTick(i);
			if (tick != null) {
				double newd = lr.predict(i);
				d = Math.max(d, Math.max(Math.abs(newd - tick.getHigh()),
						Math.abs(newd - tick.getLow())));
			}
		}
		return d;
	}
}
