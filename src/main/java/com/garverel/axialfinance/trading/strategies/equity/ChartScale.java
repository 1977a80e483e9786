package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Horizontal model of the equity chart: the dates of the axis, the window from startIndex to
 * lastIndex chosen with the cursor panel, and the width in pixels of one bar of that window.
 * Intraday charts also count in trading days, listed newest first in the day starts.
 */
public class ChartScale {

	private final EquityPanel screen;
	private EquityCursorPanel cursor;
	private EquityChartPanel chart;

	private List<Date> dates = new ArrayList<>();
	private final List<Date> dayStarts = new ArrayList<>();
	private int startIndex;
	private int lastIndex;
	private double barWidth;

	public ChartScale(EquityPanel screen) {
		this.screen = screen;
	}

	/**
	 * The cursor panel sets the window, the chart panel gives the width the bars share.
	 */
	public void attach(EquityCursorPanel cursor, EquityChartPanel chart) {
		this.cursor = cursor;
		this.chart = chart;
	}

	/**
	 * The whole axis becomes visible and the cursor is laid out again on the new dates.
	 */
	public void setDates(List<Date> dates) {
		this.dates = dates;
		dayStarts.clear();
		// Walking from the last date backward lists the days newest first. With dates sorted
		// ascending, each day is added once: Mon 9:00, Mon 9:05 and Tue 9:00 give Tue, Mon.
		for (int i = dates.size() - 1; i >= 0; i--) {
			Date day = DateHelper.startOfDay(dates.get(i));
			if (dayStarts.isEmpty() || !dayStarts.get(dayStarts.size() - 1).equals(day))
				dayStarts.add(day);
		}
		startIndex = 0;
		// An empty axis keeps lastIndex at 0 instead of -1.
		lastIndex = Math.max(0, dates.size() - 1);
		recomputeScale();
		updateCursor();
	}

	public void reset() {
		dates = new ArrayList<>();
		dayStarts.clear();
		startIndex = 0;
		lastIndex = 0;
		// The width is cleared directly, since there are no dates left to divide it over.
		barWidth = 0;
		updateCursor();
	}

	private void updateCursor() {
		if (cursor != null) {
			cursor.updateBounds();
			cursor.repaint();
		}
	}

	/** Called once the cursor has moved the window. */
	public void refresh() {
		recomputeScale();
	}

	/**
	 * Daily charts share the width among the bars of the window; intraday ones among the periods
	 * of the selected duration, since bars are placed by time.
	 */
	public void recomputeScale() {
		double bars;
		if (screen.getPeriodicity().isIntraday() && cursor != null)
			bars = cursor.selectedDuration();
		else
			bars = lastIndex - startIndex + 1;
		// With zero bars the division would give infinity, so the width is set to 0 instead.
		if (chart == null || bars <= 0 || dates.isEmpty()) {
			barWidth = 0;
			return;
		}
		// For example, 600 pixels left after the margins over a window of 60 bars gives 10 pixels
		// per bar.
		barWidth = (chart.getWidth() - EquityChartPanel.leftMargin - EquityChartPanel.labelSpacing) / bars;
	}

	public double getBarWidth() {
		return barWidth;
	}

	public List<Date> getDates() {
		return dates;
	}

	/** Start of each trading day of the axis, the most recent first. */
	public List<Date> getDayStarts() {
		return dayStarts;
	}

	public int getIntradayCount() {
		return dayStarts.size();
	}

	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Neither setter checks bounds or recomputes the width; refresh does the recomputing after the
	 * window moves.
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	public Date getFirstDate() {
		return dates.isEmpty() ? null : dates.get(0);
	}

	/** Month (1 to 12) of the first date. */
	public int getStartMonth() {
		return field(getFirstDate(), Calendar.MONTH) + 1;
	}

	/** Month (1 to 12) of the last date, i.e. the months shown in the last year. */
	public int getEndMonth() {
		return dates.isEmpty() ? 0 : field(dates.get(dates.size() - 1), Calendar.MONTH) + 1;
	}

	public int getStartYear() {
		return field(getFirstDate(), Calendar.YEAR);
	}

	/**
	 * Units of the cursor scale: months spanned by the dates on daily charts, trading days on
	 * intraday ones.
	 */
	public int getTotalUnits() {
		if (dates.isEmpty())
			return 0;
		if (screen.getPeriodicity().isIntraday())
			return dayStarts.size();
		Date last = dates.get(dates.size() - 1);
		// From November 2020 to February 2021 this gives 1 * 12 + 2 - 11 + 1 = 4 months.
		return (field(last, Calendar.YEAR) - getStartYear()) * 12 + getEndMonth() - getStartMonth() + 1;
	}

	/** Part of the first month elapsed before the first date, e.g. 0.5 on the 16th of April. */
	public double getStartFraction() {
		if (dates.isEmpty())
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTime(getFirstDate());
		// On the 1st this gives 0. On the 16th of a 30-day month it gives 15 / 30 = 0.5.
		return (c.get(Calendar.DAY_OF_MONTH) - 1) / (double) c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Day (index in the day starts) under the given cursor handle, "G" left or "D" right. */
	public int translateLabel(String handle) {
		// Without a cursor panel, this falls back to 0, the newest day.
		return cursor != null ? cursor.indexForHandle(handle) : 0;
	}

	/** Minute of the day under the given cursor handle. */
	public int translateTitle(String handle) {
		return cursor != null ? cursor.timeForHandle(handle) : 0;
	}

	/** First index of the dates at or after the day's given minute, rounded up to a period. */
	public int indexAtTime(Date day, int minuteOfDay) {
		return cursor != null ? cursor.indexAtTime(day, minuteOfDay) : 0;
	}

	private static int field(Date date, int field) {
		// A null date gives 0 for every field, so on an empty axis the start month reads as 1.
		if (date == null)
			return 0;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(field);
	}
}
