/*
 * Builds up to five price series from daily ticks, one for each past window of a configurable
 * number of months, counted back from the last tick. The constructor registers the five lists in
 * seriesData, so calculateFrom clears them in place rather than replacing them. calculateFrom
 * first stops with an explanatory label when there are fewer than three ticks or the chart is not
 * daily. Otherwise it builds window boundaries in startDates and endDates and then walks the ticks
 * once, giving each enabled series exactly one entry per tick.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CprIndicator extends BaseIndicator {
	/**
	 * Each of these lists holds one cycle's prices. The same instances are referenced from
	 * seriesData, so they must only be cleared, never reassigned.
	 */
	private List<Double> l1Data = new ArrayList<Double>();
	private List<Double> l2Data = new ArrayList<Double>();
	private List<Double> l3Data = new ArrayList<Double>();
	private List<Double> l4Data = new ArrayList<Double>();
	private List<Double> l5Data = new ArrayList<Double>();
	/**
	 * Window i runs from endDates[i], the older bound, up to startDates[i], the newer bound. Each
	 * endDates[i] is the same instant as startDates[i + 1].
	 */
	private List<Date> startDates = new ArrayList<Date>();
	private List<Date> endDates = new ArrayList<Date>();
	
	public CprIndicator() {
		code = "CPR";
		// Series order here matches the order of the five line styles, from cycle -1 to cycle -5.
		seriesData = new List[] {l1Data, l2Data, l3Data, l4Data, l5Data};
		lineStyles = getLineStyles();
	}
	
	@Override
	public int getPrecision() {
		return 6;
	}
	
	@Override
	public Parameter[] getParameters() {
		Parameter param1 = new Parameter("param1", ParamType.INT);
		param1.setKey(Messages.getLocalizedString("lib.cycle.month"));
		param1.setMinimum(0);
		param1.setNumber(12);

		Parameter param2 = new Parameter("param2", ParamType.INT);
		param2.setKey(Messages.getLocalizedString("lib.qty.cycle"));
		param2.setMinimum(1);
		param2.setNumber(5);

		Parameter param3 = new Parameter("param3", ParamType.PRIX);
		param3.setKey("Prix");
		param3.setValue(PriceField.CLOSE);

		return new Parameter[] { param1, param2, param3 };
	}

	@Override
	public LineStyle[] getLineStyles() {
		LineStyle[] style = new LineStyle[5];
		style[0] = new LineStyle(Messages.getLocalizedString("word.cycle") + " -1", ChartType.LINE_UNI, GraphColorPalette.getAlertColor(), 1.5f, LineStyle.DASH0);
		style[1] = new LineStyle(Messages.getLocalizedString("word.cycle") + " -2", ChartType.LINE_UNI, Color.BLUE, 1.5f, LineStyle.DASH0);
		style[2] = new LineStyle(Messages.getLocalizedString("word.cycle") + " -3", ChartType.LINE_UNI, GraphColorPalette.getAdaptiveColor(), 1.5f, LineStyle.DASH0);
		style[3] = new LineStyle(Messages.getLocalizedString("word.cycle") + " -4", ChartType.LINE_UNI, new Color(157, 113, 8), 1.5f, LineStyle.DASH0);
		style[4] = new LineStyle(Messages.getLocalizedString("word.cycle") + " -5", ChartType.LINE_UNI, Color.ORANGE, 1.5f, LineStyle.DASH0);
		return style;
	}


	@Override
	public ChartType[] getLineTypes(int indice) {
		return new ChartType[] {ChartType.LINE_UNI,ChartType.DOT_UNI,ChartType.MOUNTAIN_UNI };
	}
	
	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void calculateFrom(ChartPanel panel, Parametres parameters, int startIndex) {
		this.chart = panel;
		priceData = panel.getTicks();
		l1Data.clear();
		l2Data.clear();
		l3Data.clear();
		l4Data.clear();
		l5Data.clear();
		startDates.clear();
		endDates.clear();

		// Both lists were cleared above, so this early return leaves every series empty and only
		// the label explains why.
		if (priceData.size() < 3 || !panel.getPeriodicite().isDaily()) {
			label = getLabel() + " : " + Messages.getLocalizedString("mes.indic.cpr");
			return;
		}
		
		// The lookup keys are the same localized strings that getParameters assigned, so these
		// lookups match only when both use the same message keys.
		int cycleMonths = parameters.getInt(Messages.getLocalizedString("lib.cycle.month"));
		int qty = parameters.getInt(Messages.getLocalizedString("lib.qty.cycle"));
		int field = parameters.getInt("Prix");

		Tick lastTick = priceData.getLastTick(panel.getPeriodicite());
		// The calendar uses the stock's schedule time zone, so month steps fall on that market's
		// calendar.
		Calendar calendar = Calendar.getInstance(panel.getStock().getCurrentSchedule().getTimeZone());
		calendar.setTime(lastTick.getDate());
		// The first window starts one full cycle before the last tick, so the most recent
		// cycleMonths are not in any series. With 12, window 0 is the year ending twelve months
		// before the last tick, and window 1 is the year before that.
		calendar.add(Calendar.MONTH, -cycleMonths);

		// Seven consecutive windows are built, and each iteration moves the calendar back by one
		// more cycle. With cycleMonths 0, every bound is the last tick's instant, so only ticks
		// with exactly that date match.
		for (int i = 0; i <= 6; i++) {
			startDates.add(calendar.getTime());
			calendar.add(Calendar.MONTH, -cycleMonths);
			endDates.add(calendar.getTime());
		}

		// ticks outside a cycle insert a null at the front, shifting that cycle's prices towards the end of the series
		for (int index = 0; index < priceData.size(); index++) {
			Tick tick = priceData.getTick(index);
	
			// qty decides how many series are filled. Values from 1 to 5 fill that many lists in
			// order, and anything above 5 behaves like 5.
			if (qty > 0) {
				// Both bounds are inclusive, so a tick exactly on a shared boundary lands in two
				// adjacent series.
				if (tick != null && !tick.getDate().after(startDates.get(0)) && !tick.getDate().before(endDates.get(0))) {
					l1Data.add(tick.getPrix(field));
				} else {
					l1Data.add(0, null);
				}
			}
			
			// continue skips the remaining, older series for this tick, so their lists stay empty.
			if (qty <= 1) continue;
			if (tick != null && !tick.getDate().after(startDates.get(1)) && !tick.getDate().before(endDates.get(1))) {
				l2Data.add(tick.getPrix(field));
			} else {
				l2Data.add(0, null);
			}
			
			if (qty <= 2) continue;
			if (tick != null && !tick.getDate().after(startDates.get(2)) && !tick.getDate().before(endDates.get(2))) {
				l3Data.add(tick.getPrix(field));
			} else {
				l3Data.add(0, null);
			}
			
			if (qty <= 3) continue;
			if (tick != null && !tick.getDate().after(startDates.get(3)) && !tick.getDate().before(endDates.get(3))) {
				l4Data.add(tick.getPrix(field));
			} else {
				l4Data.add(0, null);
			}

			if (qty <= 4) continue;
			if (tick != null && !tick.getDate().after(startDates.get(4)) && !tick.getDate().before(endDates.get(4))) {
				l5Data.add(tick.getPrix(field));
			} else {
				l5Data.add(0, null);
			}
		}
	}
}
