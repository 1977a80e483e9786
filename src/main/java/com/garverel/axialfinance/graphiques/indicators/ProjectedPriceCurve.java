/*
 * Appends Periode flat ticks after the last chart tick, each priced at the previous close × (1 +
 * var) and dated one chart period later. fillProjection chains projectTick from the last tick.
 * shiftDate advances the date in the stock's schedule time zone and skips weekends on plain daily
 * charts. The result goes in its own pane with no line types and is not offered on one-tick
 * charts.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProjectedPriceCurve extends BaseIndicator {

	public ProjectedPriceCurve() {
		super();
		code = "EPC";
		seriesData = new List[] { ticks };
		color = GraphColorPalette.getDefaultContrastColor();
		lineStyles = getLineStyles();

	}

	@Override
	public int getPrecision() {
		return 6;
	}

	@Override
	public Parameter[] getParameters() {
		var nb = new Parameter("param1", ParamType.INT);
		nb.setKey("Periode");
		nb.setMinimum(1);
		nb.setNumber(3.0);

		var v = new Parameter("param4", ParamType.DOUBLE);
		v.setKey("Variation(%)");
		// Hidden and allowed to be negative. Its default of 0 makes every projected tick repeat
		// the last close.
		v.setVisible(false);
		v.setMinimum(-Double.MAX_VALUE);
		v.setNumber(0.0);

		return new Parameter[] { nb, v };
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		return plotSettings;
	}

	@Override
	public boolean isSeparatePane() {
		return true;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] {
				new LineStyle("", ChartType.NONE, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int series) {
		return new ChartType[0];
	}

	@Override
	public boolean isAvailableFor(Periodicite periodicite) {
		return periodicite != Periodicite.UN_TICK;
	}

	@Override
	public void calculate(ChartPanel chartPanel, Parametres values) {
		chart = chartPanel;
		priceData = chartPanel.getTicks();
		int nb = values.getInt("Periode");
		var var = values.getDouble("Variation(%)");
		fillProjection(nb, var);

		label = getLabel() + " " + nb + " " + Messages.getLocalizedString("word.periods");
	}

	private void fillProjection(int nb, double var) {
		ticks.clear();
		// An empty chart has no last tick to project from.
		if (priceData.size() == 0) {
			return;
		}
		var tick = this.priceData.get(priceData.size() - 1);
		if (tick != null) {
			for (int i = 0; i < nb; i++) {
				// Each tick is projected from the one before, so the changes compound: var 0.01
				// and a close of 100 give 101, then 102.01.
				tick = projectTick(tick, var);
				ticks.add(tick);
			}
		}
	}

	private Tick projectTick(Tick prec, double var) {
		var tick = new Tick();
		// With a negative period unit no date shift is made, and every projected tick reuses the
		// last chart tick's date.
		if (chart.getPeriodicite().getUnite() >= 0) {
			var dt = shiftDate(prec.getDate());
			tick.setDate(dt);
		} else {
			tick.setDate(priceData.get(priceData.size() - 1).getDate());
		}

		// Open, high, low and close all get the same price, and volume is copied unchanged.
		var c = prec.getClose() * (1 + var);
		tick.setClose(c);
		tick.setHigh(c);
		tick.setOpen(c);
		tick.setLow(c);
		tick.setVolume(prec.getVolume());
		return tick;
	}

	private Date shiftDate(Date dt) {
		var cal = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
		cal.setTime(dt);
		var periodicite = chart.getPeriodicite();
		// getUnite serves as the Calendar field and getDuree as the amount added.
		cal.add(periodicite.getUnite(), periodicite.getDuree());
		if (periodicite.isDaily()) {
			// Only plain DAILY moves a weekend result forward: Saturday plus 2 and Sunday plus 1
			// both land on Monday.
			if (periodicite == Periodicite.DAILY) {
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
					cal.add(Calendar.DAY_OF_YEAR, 2);
				} else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					cal.add(Calendar.DAY_OF_YEAR, 1);
				}
			}

		} else if (periodicite.isIntraday()) {

		}
		return cal.getTime();
	}
}
