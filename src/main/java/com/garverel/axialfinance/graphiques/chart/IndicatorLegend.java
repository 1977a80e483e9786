package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Legende des indicateurs du panneau principal, en haut a gauche du graphe : un libelle par
 * indicateur, dans sa couleur. Un clic sur un libelle selectionne l'indicateur.
 */
public class IndicatorLegend {

	protected BaseChartPanel chart;
	protected ChartPanel settings;
	/** Libelles dessines au dernier passage, avec leur cadre. */
	protected List<FrameState> visibleEntries = new ArrayList<>();
	protected int cursorX;
	protected int row;
	protected FrameState selectedEntry;

	public IndicatorLegend(BaseChartPanel chart) {
		this.chart = chart;
		this.settings = chart.getSettings();
	}

	public void paintLegend(Graphics2D g2) {
		// Entries are rebuilt on each paint, so selectAt hit-tests against the positions last
		// drawn.
		visibleEntries.clear();
		g2.setFont(settings.getFont());
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		cursorX = 10;
		row = 0;
		List<IndicatorWrapper> indicators = settings.getPanes().getRootIndicators();
		for (int i = 0; i < indicators.size(); i++) {
			IndicatorWrapper indicator = indicators.get(i);
			// A null indicator ends the legend; later indicators are not shown.
			if (indicator == null) {
				break;
			}
			// Indicators that do not support the current periodicity get no entry, and their
			// indexes are skipped.
			if (indicator.supportsPeriodicity(settings.getPeriodicite())) {
				paintIndicatorEntry(g2, indicator, i);
			}
		}
		// Text antialiasing is switched off again for the painting that follows.
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	/**
	 * Dessine le libelle d'un indicateur a la suite des precedents, en passant a la ligne quand la
	 * largeur du graphe est atteinte.
	 */
	protected void paintIndicatorEntry(Graphics2D g2, IndicatorWrapper indicator, int index) {
		String label = labelOf(indicator);
		if (label == null || label.isEmpty()) {
			return;
		}
		TextLayout layout = new TextLayout(label, g2.getFont(), g2.getFontRenderContext());
		int width = (int) Math.ceil(layout.getBounds().getWidth());
		int height = (int) Math.ceil(layout.getAscent() + layout.getDescent());
		// Wraps only when the label is not first on its row, so a label wider than the chart still
		// gets its own row.
		if (cursorX > 10 && cursorX + width > settings.getGraphWidth() - 10) {
			cursorX = 10;
			row++;
		}
		// For example, with a text height of 14, row 2 starts at y = 4 + 2 * 16 = 36.
		int y = 4 + row * (height + 2);
		Rectangle bounds = new Rectangle(cursorX - 2, y, width + 4, height);
		FrameState entry = new FrameState(indicator, bounds);
		visibleEntries.add(entry);
		// Indicators are compared by reference.
		if (entry.getIndicator() == getSelectedIndicator() || indicator.isSelected()) {
			g2.setColor(settings.getGridColor());
			g2.fill(bounds);
		}
		g2.setColor(colorOf(indicator));
		layout.draw(g2, cursorX, y + layout.getAscent());
		cursorX += width + 12;
	}

	protected Color colorOf(IndicatorWrapper indicator) {
		try {
			Color c = indicator.getIndicator().getDrawingStyle().getMainStyle().getColorMono();
			if (c != null) {
				// A hidden indicator is drawn in a lighter shade of its color.
				return indicator.isVisible() ? c : c.brighter().brighter();
			}
		} catch (RuntimeException ex) {
			// style absent : couleur du texte
		}
		// Used when the indicator has no usable style color.
		return settings.getTextColor();
	}

	/** Libelle d'un indicateur dans la legende. */
	protected String labelOf(IndicatorWrapper indicator) {
		return indicator.getLabel();
	}

	/**
	 * Selectionne le libelle sous la position donnee ; rend vrai si un libelle a ete touche.
	 */
	public boolean selectAt(int x, int y) {
		for (FrameState entry : visibleEntries) {
			if (entry.getBounds().contains(x, y)) {
				selectedEntry = entry;
				return true;
			}
		}
		return false;
	}

	public IndicatorWrapper getSelectedIndicator() {
		return selectedEntry != null ? selectedEntry.getIndicator() : null;
	}

	public FrameState getSelectedEntry() {
		return selectedEntry;
	}
}
