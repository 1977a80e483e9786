/*
 * Paints the legend of the Forex chart: one entry for each root indicator of the panes that
 * supports the current periodicity. Each entry is labelled with the name of its MetaIndex, looked
 * up in the registry. The inherited visibleEntries, cursorX and row are reset at the start of each
 * paint, so entries from an earlier paint do not remain.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorLegend;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.trading.Parametres;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.List;

/**
 * {@link IndicatorLegend} a la sauce index Forex.
 */
public class IndexLegendPainter extends IndicatorLegend {

	public IndexLegendPainter(BaseChartPanel chart) {
		super(chart);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void paintLegend(Graphics2D g2) {
		visibleEntries.clear();
		
		g2.setFont(settings.getFont());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, 
    		com.garverel.commun.ui.WindowPlacement.getTextAntialiasingHint());
		
		// Layout restarts on row 0, 10 pixels from the left edge, at every paint.
		cursorX = 10;
		row = 0;
		List<IndicatorWrapper> indicators = settings.getPanes().getRootIndicators();
		for (int indicatorIndex = 0; indicatorIndex < indicators.size(); indicatorIndex++) {
			IndicatorWrapper indicator = indicators.get(indicatorIndex);
			// A null entry ends the legend: no indicator after it is painted.
			if (indicator == null) {
				break;
			}
			// The list index is passed even when indicators are skipped, so the indices of painted
			// entries can have gaps.
			if (indicator.supportsPeriodicity(settings.getPeriodicite())) {
				paintIndicatorEntry(g2, indicator, indicatorIndex);
			}
		}
        // Text antialiasing is switched off again so later drawing on g2 does not inherit the hint
        // set above.
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}
	
	/**
	 * Calcule le libelle d'un indicateur : le nom de son MetaIndex.
	 */
	@Override
	protected String labelOf(IndicatorWrapper indicatorWrapper) {
    	Parametres params = indicatorWrapper.getParamValues();

    	// The indicator's "MetaIndex" parameter holds the id; an id the registry does not know
    	// gives the label "?".
    	MetaIndex mi = MetaIndexRegistry.getInstance().findById(params.getLong("MetaIndex"));
    	if (mi != null) {
    		return mi.getName();
    	}
		return "?";
	}

	
}
