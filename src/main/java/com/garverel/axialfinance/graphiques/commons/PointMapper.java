package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;

import java.util.Calendar;
import java.util.Date;

/**
 * Conversions entre abscisses en pixels et positions sur l'axe du temps d'un graphe : index de
 * barre, date, ou point d'un objet graphique (une date plus un décalage en barres de la
 * périodicité où l'objet a été tracé).
 */
public final class PointMapper {

	private PointMapper() {
	}

	/** Abscisse du milieu de la barre d'index donné. */
	public static int toX(ChartPanel chart, int index) {
		return chart.getScale().indexToX(index);
	}

	/**
	 * These aliases all go through toX(chart, index).
	 */
	public static int toPixelX(ChartPanel chart, int index) {
		return toX(chart, index);
	}

	public static int indexToX(ChartPanel chart, int index) {
		return toX(chart, index);
	}

	public static int xOfIndex(ChartPanel chart, int index) {
		return toX(chart, index);
	}

	public static int xOf(ChartPanel chart, int index) {
		return toX(chart, index);
	}

	/** Index de la barre sous l'abscisse donnée. */
	public static int toIndex(ChartPanel chart, int x) {
		return chart.getScale().xToIndex(x);
	}

	public static int toBarIndex(ChartPanel chart, int x) {
		return toIndex(chart, x);
	}

	/**
	 * Abscisse d'une date décalée de {@code delta} barres de la périodicité donnée. Dans la
	 * périodicité du graphe, le décalage se compte en largeurs de barre ; dans une autre, il est
	 * d'abord converti en durée.
	 */
	public static int toX(ChartPanel chart, Date date, double delta, Periodicite periodicite) {
		TimeScale scale = chart.getScale();
		// A null periodicity is treated as the chart's own.
		if (periodicite == null || periodicite.equals(chart.getPeriodicite())) {
			// In tick-by-tick data the date's millisecond value, cut to int, is used as the index
			// directly. Otherwise the bar is looked up with indexOf(date, false).
			int index = chart.getPeriodicite().isTickByTick() ? (int) date.getTime() : scale.indexOf(date, false);
			// The fractional delta is kept in pixels. For example, bar at x 200, delta 1.5 and
			// spacing 8 give 212.
			return (int) Math.round(scale.indexToX(index) + delta * scale.getBarSpacing());
		}
		// The delta becomes a duration first. For example, a delta of 2 in a weekly periodicity
		// with duration 1 moves the date 14 days. The result snaps to a bar, so fractions of a bar
		// are lost.
		Date shifted = new Date(date.getTime() + Math.round(delta * periodMillis(periodicite)));
		return scale.indexToX(scale.indexOf(shifted, false));
	}

	public static int toX(ChartPanel chart, Date date, int delta, Periodicite periodicite) {
		return toX(chart, date, (double) delta, periodicite);
	}

	public static int dateToX(ChartPanel chart, Date date, double delta, Periodicite periodicite) {
		return toX(chart, date, delta, periodicite);
	}

	public static int dateToPixel(ChartPanel chart, Date date, double delta, Periodicite periodicite) {
		return toX(chart, date, delta, periodicite);
	}

	public static int xOf(ChartPanel chart, Date date, double delta, Periodicite periodicite) {
		return toX(chart, date, delta, periodicite);
	}

	/** Abscisse d'un point d'objet graphique tracé dans la périodicité donnée. */
	public static int toX(ChartPanel chart, PointObjet point, Periodicite periodicite) {
		return toX(chart, point.getDate(), point.getDelta(), periodicite);
	}

	public static int toPixelX(ChartPanel chart, PointObjet point, Periodicite periodicite) {
		return toX(chart, point, periodicite);
	}

	public static int toScreenX(ChartPanel chart, PointObjet point, Periodicite periodicite) {
		return toX(chart, point, periodicite);
	}

	public static int pixelXOf(ChartPanel chart, PointObjet point, Periodicite periodicite) {
		return toX(chart, point, periodicite);
	}

	/**
	 * Largeur en pixels d'une séance : une barre en données quotidiennes, le nombre de barres de la
	 * séance en intraday.
	 */
	public static double getStepWidth(ChartPanel chart) {
		double spacing = chart.getScale().getBarSpacing();
		Periodicite periodicite = chart.getPeriodicite();
		if (!periodicite.isIntraday() || periodicite.isTickByTick() || chart.getStock() == null) {
			return spacing;
		}
		// Today's session length is used. The value 2 is Calendar.MONDAY, which stands in when
		// today has no session (length zero or less).
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		int minutes = chart.getStock().getCurrentSchedule().getClose(day) - chart.getStock().getCurrentSchedule().getOpen(day);
		if (minutes <= 0) {
			minutes = chart.getStock().getCurrentSchedule().getClose(2) - chart.getStock().getCurrentSchedule().getOpen(2);
		}
		// Example: a 510-minute session in 5-minute bars gives 102 bars, so spacing 4 gives 408
		// px. Math.max guards against a zero duration, and the result is never narrower than one
		// bar.
		double bars = periodicite.isSecond() ? minutes * 60.0 / Math.max(1, periodicite.getDuree()) : minutes / (double) Math.max(1, periodicite.getMinutes());
		return spacing * Math.max(1.0, bars);
	}

	public static double pixelOffset(ChartPanel chart) {
		return getStepWidth(chart);
	}

	private static long periodMillis(Periodicite periodicite) {
		if (periodicite.isDaily()) {
			if (periodicite.getUnite() == Periodicite.WEEKLY.getUnite()) {
				// A week counts 7 days and a month 30 days, both multiplied by the duration.
				return 7L * 86400000L * periodicite.getDuree();
			} else if (periodicite.getUnite() == Periodicite.MONTHLY.getUnite()) {
				return 30L * 86400000L * periodicite.getDuree();
			}
			return 86400000L * periodicite.getDuree();
		}
		// Intraday periods count at least one second.
		return Math.max(1, periodicite.getSecondes()) * 1000L;
	}
}
