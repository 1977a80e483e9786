/*
 * Paints the main price pane. With no ticks it shows only a notice; otherwise it draws the
 * indicators, the crosshair, footer notices and, for intraday data, daily open lines.
 * drawIndicators first recalculates visible indicators according to the redraw mode. It then draws
 * the main-pane indicators, the secondary panes, the levels, and the secondary, auxiliary and
 * strategy indicators. Comparison curves go to the renderer so the price range covers them.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.commons.TimeAxis;
import com.garverel.axialfinance.graphiques.commons.TimeAxisGridPainter;
import com.garverel.axialfinance.graphiques.commons.TimeScale;
import com.garverel.axialfinance.graphiques.indicators.BaseIndicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorViewFactory;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.renderers.DailyOpenLines;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

public class MainGraphPanel extends ChartPainter {
	/**
	 * Set by drawIndicators and read right after it by drawContent, which leaves out the
	 * delayed-data notice when a secondary indicator was painted.
	 */
	private boolean secondaryDrawn = false;
	/** Whether the last paint widened the range to the curves, which the ruler then painted. */
	private boolean widened = false;

	public MainGraphPanel(BaseChartPanel chartPanel) {
		this.chartPanel = chartPanel;
		chart = chartPanel.getSettings();
		dailyGrid = new TimeAxisGridPainter(chart);
		intradayGrid = new TimeAxis(chart);
		tickGrid = new TimeScale(chart);
	}

	@Override
	protected void drawMainPanel(Graphics2D g, int mode) {
		super.drawMainPanel(g, mode);
	}
	
        @Override
	protected void drawContent(Graphics2D g, int mode) {
		if (chart.getTicks().size() == 0) {
			drawNoQuotes(g);
			return;
		}
		drawIndicators(g, mode);
		if (chart.hasCrosshair())
			chartPanel.getChartArea().getCrosshair().paint(g);
		if (chartIndex == ChartPanel.altIndex)
			drawCopyright(g);
		// Outside platform and commodities modes, the delayed notice is drawn only on
		// non-alternate charts that have no secondary indicator. In those two modes a footer is
		// drawn instead.
		if (!PlatformInfo.isPlatform() && !PlatformInfo.isCommodities()) {
			if (chartIndex != ChartPanel.altIndex && !secondaryDrawn)
				drawDelayedNotice(g);
		} else {
			drawFooter(g);
		}
		if (chart.getPeriodicite().isIntraday())
			new DailyOpenLines().draw(g, chart);
	}
	protected void drawIndicators(Graphics2D g, int mode) {
		secondaryDrawn = false;
		// Sorted by form kind, then label. Two indicators equal on both are kept only once, so
		// only one of them is calculated and drawn.
		Set<IndicatorWrapper> indicators = new TreeSet<>(Comparator
				.comparing(IndicatorWrapper::getFormKind).thenComparing(IndicatorWrapper::getLabel));
		indicators.addAll(chart.getPanes().getAllIndicators());
		// Must run before both loops: it removes EPC indicators from the set and overrides the
		// tick series with their values.
		drawEpcIndicators(indicators);
		for (IndicatorWrapper i : indicators) {
			try {
				if (!i.supportsPeriodicity(chart.getPeriodicite())
						|| "OSR".equals(i.getCode()) || "DBD".equals(i.getCode())
						|| !i.isVisible())
					continue;
				synchronized (i.getIndicator()) {
					// FULL recalculates from the last index: RENKO and LINEBREAK use the last
					// tick, the others use the last of their own values. PARTIAL, or an indicator
					// that needsRedraw flags, gets a plain calculate. Any other mode reuses the
					// existing series.
					if (mode == RedrawMode.FULL) {
						if ("RENKO".equals(i.getCode()) || "LINEBREAK".equals(i.getCode())) {
							i.calculateFrom(chart, i.getParamValues(), chart.getTicks().size()-1);
						} else {
							i.calculateFrom(chart, i.getParamValues(),
									i.getIndicator().getValues().size() - 1);
						}
						i.setSeriesLists(i.getIndicator().getSeries());
					} else if(mode == RedrawMode.PARTIAL || needsRedraw((BaseIndicator)i.getIndicator(), chart)) {
						i.calculate(chart, i.getParamValues());
						i.setSeriesLists(i.getIndicator().getSeries());
					}
				}
			} catch (Exception ex) {
				// Failures are logged per indicator, so the remaining ones are still calculated.
				logger.log(Level.WARNING,
						"Erreur pendant le calcul de l'indicateur " + i.getCode(), ex);
			}
		}
		List<IndicatorWrapper> filteredList = filterIndicators(indicators);
		if (!filteredList.isEmpty())
			chart.getRenderer().setCustomBarIndicators(filteredList);
		// the ruler, painted before the chart, paints the widened range again, and the prices-only
		// range once the curves are gone
		if ((widened || !filteredList.isEmpty()) && chartPanel.getRuler() != null)
			chartPanel.getRuler().repaint();
		widened = !filteredList.isEmpty();
		drawHorizontalLines(g);
		// The secondary panes' indicators are computed above with the others but drawn in their
		// own panes (ChartPainter.drawSecondaryPanes, below), not on the price scale.
		List<IndicatorWrapper> paneIndicators = chart.getPanes().getSecondaryIndicators();
		// Leaves out secondary-pane indicators, OSR, DBD and hidden ones. Each draw is wrapped
		// separately, so one failure does not stop the others.
		for (IndicatorWrapper i : indicators) {
                        try {
                            if (!i.supportsPeriodicity(chart.getPeriodicite())
                                            || "OSR".equals(i.getCode()) || "DBD".equals(i.getCode())
                                            || paneIndicators.contains(i))
                                    continue;
                            if (i.isVisible()) {
                                    synchronized (i.getIndicator()) {
                                        i.draw(chart, g);
                                    }
                            }
                        } catch (Exception e) {
                            logger.log(Level.WARNING,"Erreur pendant le trac\u00e9 de l'indicateur " + i.getCode(), e);
                        }
		}
		drawSecondaryPanes(g);
		// Supports/resistances (or DBD levels) are drawn over the main pane's other indicators.
		IndicatorWrapper levels = chart.getPanes().getMainPane().getOsrOrDbdIndicator();
		if (levels != null && levels.isVisible())
			levels.draw(chart, g);
		if (chart.getPanes().hasSecondaryIndicator()) {
			IndicatorWrapper i = chart.getPanes().getSecondaryIndicator();
			synchronized (i.getIndicator()) {
				// Only PARTIAL and FULL recalculate this indicator. In other modes it is drawn
				// from its last values.
				if (mode == RedrawMode.PARTIAL || mode == RedrawMode.FULL)
					i.calculate(chart, i.getParamValues());
				i.draw(chart, g);
				secondaryDrawn = true;
			}
		}
		if (chart.getPanes().hasAuxiliaryIndicator()) {
			IndicatorWrapper i = chart.getPanes().getAuxiliaryIndicator();
			synchronized (i.getIndicator()) {
				if (mode == RedrawMode.PARTIAL || mode == RedrawMode.FULL)
					i.calculate(chart, i.getParamValues());
				i.draw(chart, g);
			}
		}
		// The strategy box is drawn unless the preference is set to false; a missing key counts as
		// true.
		if (chart.getPanes().hasStrategy() && config.getBoolean("strategy.graph.main.boxActive", true)) {
			IndicatorWrapper i = ((IndicatorViewFactory) ContexteBourse
					.getIndicateurViewFactory()).getStrategyBoxIndicator();
			synchronized (i.getIndicator()) {
				if (mode == RedrawMode.PARTIAL || mode == RedrawMode.FULL)
					i.calculate(chart, i.getParamValues());
				i.draw(chart, g);
			}
		}
		// the comparison curves fill the values the range is taken from as they are drawn: a range
		// those values move is painted again, the whole chart
		if (!filteredList.isEmpty()) {
			// Example: a range of 80 to 120 that becomes 80 to 125 once the curves are set again
			// triggers a full repaint. An unchanged range does not.
			double top = chart.getRenderer().getMaxValue(), bottom = chart.getRenderer().getMinValue();
			chart.getRenderer().setCustomBarIndicators(filteredList);
			if (top != chart.getRenderer().getMaxValue() || bottom != chart.getRenderer().getMinValue())
				repaint();
		}
	}

	@Override
	protected List<IndicatorWrapper> filterIndicators(Collection<IndicatorWrapper> input) {
		// Keeps CPR, FR, STKM and custom-bar indicators in a new list; the input collection is
		// left unchanged.
		List<IndicatorWrapper> output = new ArrayList<>(input);
		output.removeIf(x -> !"CPR".equals(x.getCode()) && !"FR".equals(x.getCode()) &&
				!x.usesCustomBars() && !"STKM".equals(x.getCode()));
		return output;
	}
	private void drawEpcIndicators(Set<IndicatorWrapper> indicators) {
		// Cleared on every paint, so removing the EPC indicator restores the real ticks. With
		// several EPC indicators, the last one in sort order wins.
		chart.getTicks().setOverridden(false);
		Iterator<IndicatorWrapper> iterator = indicators.iterator();
		while (iterator.hasNext()) {
			IndicatorWrapper i = iterator.next();
			if ("EPC".equals(i.getCode())) {
				// The EPC indicator's values replace the chart's tick series
				iterator.remove();
				i.calculate(chart, i.getParamValues());
				chart.getTicks().setOverridden(true);
				chart.getTicks().setOverrideValues(i.getIndicator().getValues());
			}
		}
	}
}
