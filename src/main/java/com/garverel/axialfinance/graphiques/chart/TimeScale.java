package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.commons.Tick;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Échelle horizontale d'un graphe : la plage d'index de barres visible, déduite des dates de début
 * et de fin du modèle, et la conversion entre index de barre et abscisse en pixels. Les barres sont
 * régulièrement espacées ; un décalage fractionnaire du début décale toute l'échelle.
 */
public class TimeScale {

	/** Place réservée à droite de la dernière barre. */
	private static final int RIGHT_MARGIN = 4;

	private final ChartPanel chart;
	/** Premier et dernier index de la plage affichée ; ils peuvent sortir de la liste des barres. */
	private int minIndex;
	private int maxIndex;
	/** Largeur d'une barre en pixels. */
	private double barSpacing = 1.0;
	private double startOffset;

	public TimeScale(ChartPanel chart) {
		this.chart = chart;
	}

	/**
	 * Oublie la plage : plus aucune barre n'est visible.
	 */
	public void clear() {
		minIndex = 0;
		maxIndex = -1;
		barSpacing = 1.0;
		startOffset = 0.0;
	}

	/**
	 * Recalcule la plage d'index depuis les dates du modèle, puis la largeur des barres.
	 */
	public void update() {
		Periodicite periodicite = chart.getPeriodicite();
		if (periodicite.isTickByTick()) {
			// en tick par tick, les dates portent directement des index
			minIndex = (int) chart.getStartDate().getTime();
			maxIndex = (int) chart.getEndDate().getTime();
		} else {
			minIndex = indexOf(chart.getStartDate(), true);
			maxIndex = indexOf(chart.getEndDate(), false);
		}
		// An inverted or empty range shrinks to one bar at minIndex, so resize never counts fewer
		// than one bar before offsets.
		if (maxIndex < minIndex) {
			maxIndex = minIndex;
		}
		startOffset = chart.getStartOffset();
		resize();
	}

	/**
	 * Recalcule la largeur des barres pour la largeur courante du graphe.
	 */
	public void resize() {
		// For example, with minIndex 10, maxIndex 19, startOffset 0.5, endOffset 0 and a width of
		// 400, bars = 19 - 10.5 + 1 = 9.5 and barSpacing = 396 / 9.5 ≈ 41.7.
		double bars = (maxIndex + chart.getEndOffset()) - (minIndex + startOffset) + 1.0;
		int width = Math.max(1, chart.getGraphWidth() - RIGHT_MARGIN);
		// With zero or negative bars, one bar takes the whole width so the spacing stays positive.
		barSpacing = bars > 0.0 ? width / bars : width;
	}

	/**
	 * Index de la barre à la date donnée. Au-delà de la dernière barre, l'index se prolonge d'une
	 * barre par période écoulée, pour la zone libre à droite des cours.
	 */
	public int indexOf(Date date, boolean upper) {
		List<Tick> ticks = getTicks();
		// With no bars, every date maps to index 0.
		if (ticks.isEmpty()) {
			return 0;
		}
		Tick last = ticks.get(ticks.size() - 1);
		if (date.after(last.getDate())) {
			long period = getPeriodMillis();
			// Integer division truncates. For example, with a period of 60000 ms, the last bar at
			// index 99 and a date 150 s later, the index is 99 + 2 = 101.
			return ticks.size() - 1 + (int) ((date.getTime() - last.getDate().getTime()) / period);
		}
		return TickResampler.indexOfDate(ticks, date, upper);
	}

	@SuppressWarnings("unchecked")
	private List<Tick> getTicks() {
		return chart.getTicks().getTicks(chart.getPeriodicite());
	}

	private long getPeriodMillis() {
		Periodicite periodicite = chart.getPeriodicite();
		if (periodicite.isDaily()) {
			return chart.getStepMillis() * periodicite.getDuree();
		}
		// At least one second, so the division in indexOf never divides by zero for non-daily
		// periods.
		return Math.max(1000L, periodicite.getSecondes() * 1000L);
	}

	/** Abscisse du milieu de la barre d'index donné. */
	public int indexToX(int index) {
		// For example, with minIndex 10, startOffset 0.5 and spacing 20, index 12 gives (12 - 10 -
		// 0.5 + 0.5) * 20 = 40.
		return (int) Math.round(getLeftMargin() + (index - minIndex - startOffset + 0.5) * barSpacing);
	}

	/** Index de la barre sous l'abscisse donnée. */
	public int xToIndex(int x) {
		// This is the inverse of indexToX: x = 40 gives floor(40 / 20 + 0.5) = 2, so the index is
		// 12.
		return minIndex + (int) Math.floor((x - getLeftMargin()) / barSpacing + startOffset);
	}

	public int getBarPosition(int index) {
		return indexToX(index);
	}

	public int getX(int index) {
		return indexToX(index);
	}

	public int pixelOf(int index) {
		return indexToX(index);
	}

	public int toPixel(int index) {
		return indexToX(index);
	}

	public int toX(int index) {
		return indexToX(index);
	}

	public int getLeftMargin() {
		return 0;
	}

	/** Décalage en pixels de la première barre dû au début fractionnaire de la plage. */
	public int getXOffset() {
		return (int) Math.round(startOffset * barSpacing);
	}

	public double getBarSpacing() {
		return barSpacing;
	}

	public double getPixelWidth() {
		return barSpacing;
	}

	/** Largeur dessinée d'une barre, un peu moins que l'espacement pour séparer les barres. */
	public double getBarWidth() {
		// 70% of the spacing, and never under one pixel.
		return Math.max(1.0, barSpacing * 0.7);
	}

	public int getMinIndex() {
		return minIndex;
	}

	public int getMaxIndex() {
		return maxIndex;
	}

	public int getStart() {
		return minIndex;
	}

	public int getEnd() {
		return maxIndex;
	}

	public int getInitialIndex() {
		return getFirstIndex();
	}

	/** Premier index visible, ramené dans la liste des barres. */
	public int getFirstIndex() {
		// With no bars, min gives -1 and the result is 0.
		return Math.max(0, Math.min(minIndex, getTicks().size() - 1));
	}

	/** Dernier index visible, ramené dans la liste des barres. */
	public int getLastIndex() {
		return Math.max(0, Math.min(maxIndex, getTicks().size() - 1));
	}

	public int getFirstVisibleIndex() {
		return getFirstIndex();
	}

	public int getLastVisibleIndex() {
		return getLastIndex();
	}

	public Date getStartDate() {
		return chart.getStartDate();
	}

	public Date getEndDate() {
		return chart.getEndDate();
	}

	/**
	 * Fuseau d'affichage des heures : celui de la place de cotation, le fuseau local ou un fuseau
	 * choisi, selon le réglage du graphe ou, à défaut, le réglage général.
	 */
	public TimeZone getTimeZone() {
		// -1 means the graph has no setting of its own, so the general setting applies, with
		// exchange mode as its default.
		int mode = chart.getIntSetting("timezone.intra.mode", -1);
		if (mode == -1) {
			mode = PreferencesStore.getInstance().getDataConfiguration().getInt("timezone.intra.mode", TimezonePanel.MODE_EXCHANGE);
		}
		if (mode == TimezonePanel.MODE_LOCAL) {
			return TimeZone.getDefault();
		} else if (mode == TimezonePanel.MODE_OTHER) {
			String id = chart.getStringSetting("timezone.intra.tz");
			if (id == null) {
				// With neither setting present, the zone is "GMT".
				id = PreferencesStore.getInstance().getDataConfiguration().getString("timezone.intra.tz", "GMT");
			}
			return TimeZone.getTimeZone(id);
		}
		// Exchange mode and any unknown mode land here. Without a stock, the local zone is used.
		return chart.getStock() != null ? chart.getStock().getCurrentSchedule().getTimeZone() : TimeZone.getDefault();
	}
}
