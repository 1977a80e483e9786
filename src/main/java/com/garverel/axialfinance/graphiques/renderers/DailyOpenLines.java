/*
 * Draws a dashed horizontal segment at each day boundary found in the chart's tick series, at the
 * close of the last bar of that earlier day. draw stores the panel, then stops unless the
 * intra-close option is selected. Next, collectDailyOpens rebuilds the date-to-close map from
 * this.chart, so the panel must be set before collecting. Each entry becomes one segment that
 * starts at its bar's x position and spans the width given by PointMapper.pixelOffset.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickSeries;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.commons.Tick;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Draw a dashed horizontal line at the last close of each previous day
 */
public class DailyOpenLines {
	private ChartPanel chart;
	/**
	 * Keyed by the tick date of the last bar of each earlier day and cleared on every collection;
	 * HashMap iteration order does not matter because each segment is drawn on its own.
	 */
	private Map<Date, Double> dailyOpens = new HashMap<Date, Double>();;
	private static final Stroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
			new float[] { 5.0f }, 0.0f);

	public void draw(Graphics2D g, ChartPanel theChart) {
		this.chart = theChart;
		if (!GraphColorPalette.isIntraCloseSelected(theChart)) {
			return;
		}
		collectDailyOpens(theChart.getPeriodicite());
		if (this.dailyOpens.isEmpty()) {
			return;
		}
		int width = (int) PointMapper.pixelOffset(chart);
		int yOffset = 0;
		g.setStroke(dashStroke);
		g.setColor(GraphColorPalette.getIntraCloseColor(theChart));

		Iterator<Date> it = dailyOpens.keySet().iterator();
		while (it.hasNext()) {
			Date date = it.next();
			double dailyOpen = dailyOpens.get(date);
			int x1 = PointMapper.dateToX(theChart, date, 0, theChart.getPeriodicite());
			int x2 = x1 + width;
			int y1 = yOffset + (int) Math.round(theChart.getRenderer().toY(dailyOpen));
			g.drawLine(x1, y1, x2, y1);
		}
		// Restores a default solid stroke so later drawing on the same Graphics2D is not dashed.
		g.setStroke(new BasicStroke());
	}

	private void collectDailyOpens(Periodicite periodicite) {
		Calendar lastDateCal = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
		TickSeries ticks = chart.getTicks().getHistory().getSeries(periodicite);
		int count = ticks.size();

		// Cleared before the count check, so an empty series also leaves no segments from a
		// previous draw.
		dailyOpens.clear();
		if (count > 0) {
			// The newest bar's day is the reference, and the scan starts one bar earlier, so the
			// current day never gets a segment.
			lastDateCal.setTime(ticks.getTick(count - 1).getDate());
			DateHelper.truncateToDay(lastDateCal);
			Calendar currentDateCal = Calendar
					.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
			int openedSeconds = chart.getStock().getCurrentSchedule().getDureeOuverture(2);
			int maxBarCountPerDay = openedSeconds / chart.getPeriodicite().getMinutes();
			// Sessions dans le sens retour
			for (int i = ticks.size() - 2; i >= ticks.getRevision() - maxBarCountPerDay; i--) {
				Tick tick = ticks.getTick(i);
				if (tick == null) {
					// A missing tick ends the backward scan, so days older than the gap get no
					// segment.
					break;
				}
				currentDateCal.setTime(tick.getDate());
				// Change ?
				if (currentDateCal.get(Calendar.DAY_OF_YEAR) != lastDateCal.get(Calendar.DAY_OF_YEAR)) {
					// Scanning backward, the first tick on a different day is the last bar of that
					// earlier day, and moving the reference to it skips the rest of that day; e.g.
					// with Mon 17:25, Mon 17:30 and Tue 09:00 newest, Mon 17:30 is recorded with
					// its close and Mon 17:25 is not.
					DateHelper.truncateToDay(currentDateCal);
					lastDateCal.setTime(currentDateCal.getTime());
					dailyOpens.put(tick.getDate(), tick.getClose());
				}
			}
		}
	}
}
