/*
 * Draws the name of the rule being backtested as a coloured text label on the chart. It reuses the
 * OrderOverlay painting and replaces only the background drawing.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartRenderer;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.BackTestResult;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

public class RuleLabelRenderer extends OrderOverlay {

	@Override
	public void paint(ChartPanel chart, Graphics2D g, Parametres parameters, GraphIndicatorFormat format) {
		// The rule backtest result must be set before the parent paint runs, since drawing there
		// reads it.
		result = chart.getPanes().getProgressResult();
		super.paint(chart, g, parameters, format);
	}

	@Override
	protected void drawBackground(Graphics2D g, BackTestResult execution, int y) {
		String label = Messages.getLocalizedString("word.rule") + " : " + execution.getLabel();
		g.setFont(chart.getFont());
		// Shape antialiasing is switched off here, while the text hint comes from the window
		// settings.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		TextLayout textLayout = new TextLayout(label, g.getFont(), g.getFontRenderContext());
		// The colour follows the strategy's kind, so execution.getValue() must hold a Strategy2;
		// any other value throws ClassCastException.
		g.setColor(ChartRenderer.getSeriesColor(((Strategy2) execution.getValue()).getKind()));
		// The text is right-aligned 10 pixels inside the graph width, with its baseline set 3
		// pixels higher than y minus the chart's font margin.
		textLayout.draw(g, chart.getGraphWidth() - 10 - (int) textLayout.getBounds().getWidth(),
				y - chart.getFontMargin() - 3);
	}
}
