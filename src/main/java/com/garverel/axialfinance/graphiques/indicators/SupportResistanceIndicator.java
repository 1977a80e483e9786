/*
 * Draws the chart stock's three resistance levels and three support levels as horizontal lines,
 * each with its name and its percent distance from the last close. calculate does nothing; paint
 * fetches or creates every level from ResSupManager on each repaint. "Epaisseur" sets the line
 * width and "Pointillé" the dash style, while a selected level is drawn 2.0 wide. Levels equal to
 * zero, and levels falling outside the pane, are skipped.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;

/**
 * Calculate and draw 6 resistance and support levels<br/>
 */
public class SupportResistanceIndicator extends BaseIndicator{

	public SupportResistanceIndicator() {
		super();
		this.code = "OSR";
		// Uses the palette's contrast color instead of the base default.
		this.color = GraphColorPalette.getDefaultContrastColor();
	}

	@Override
	public int getPrecision() {
		return 5;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter p1 = new Parameter("param1",ParamType.INT);
		p1.setKey("Epaisseur");
		// A width of 0 is allowed; a selected level still gets 2.0.
		p1.setMinimum(0.0);
		p1.setNumber(1.0);
		Parameter p2 = new Parameter("param2",ParamType.INT);
		p2.setKey("Pointillé");
		p2.setMinimum(0.0);
		p2.setNumber(0.0);
		return new Parameter[]{p1,p2};
	}

	@Override
	public void calculate(ChartPanel panel, Parametres parametres) {
		// nothing to compute, levels are read when painting
	}

	@Override
	public void paint(ChartPanel panel, Graphics2D g, Parametres parametres, GraphIndicatorFormat fmt) {
		chart  = panel;
		priceData = panel.getTicks();
		Stock stock = panel.getStock();
		priceScale = panel.getRenderer();
		// A vertical offset of 0 added to every level's pixel position.
		int pos = 0;

		// Returns before any rendering hints are changed, so nothing needs restoring.
		if(stock == null)
			return;

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		g.setFont(FontFactory.getChartFont());

		// resistances, then supports
		for(int i = 1;i <= 3;i++) {
			// Resistances are drawn in the warning color and supports in the primary color, three
			// of each.
			ResSup res = ResSupManager.getInstance().getOrCreateResSup(stock,ResSup.RESISTANCE,i);
			applyLineStyle(g,parametres,res.isSelected());
			drawLevel(g,res.getName(),pos,res.getValue(),GraphColorPalette.getWarningColor());
		}
		for(int i = 1;i <= 3;i++) {
			ResSup res = ResSupManager.getInstance().getOrCreateResSup(stock,ResSup.SUPPORT,i);
			applyLineStyle(g,parametres,res.isSelected());
			drawLevel(g,res.getName(),pos,res.getValue(),GraphColorPalette.getPrimaryColor());
		}

		// Resets the stroke and turns text antialiasing off so later painting does not inherit the
		// dashed or thick line.
		g.setStroke(new BasicStroke());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	private void drawLevel(Graphics2D g,String levelName, int pos, double level,Color c) {
		// A zero level gets no line or label.
		if(level == 0)
			return;
		// Lines span from a quarter of the width to the right edge; for example, a width of 800
		// gives x from 200 to 799.
		int xmin = (int)(chart.getGraphWidth()*0.25);
		int xmax = chart.getGraphWidth()-1;

		int y = pos+toPixel(level);
		// Levels at or beyond the pane gap or the bottom limit are not drawn.
		if(y <= chart.getPaneGap() || y >= chart.getBottomLimit())
			return;
		g.setColor(c);
		g.drawLine(xmin,y,xmax,y);
		// The name sits 2 pixels above the line at its left end.
		g.drawString(levelName,xmin,y-2);
		String percent = PriceFormats.getPercentTwoDecimals().format(percentFromLast(level));
		TextLayout tl = new TextLayout(percent,g.getFont(),g.getFontRenderContext());
		// The percent text is right-aligned so that it ends 2 pixels before the line's end.
		tl.draw(g,(float)(xmax-2-tl.getBounds().getWidth()),y-2);
	}

	private void applyLineStyle(Graphics2D g, Parametres parametres, boolean selected) {
		// Capped at 8 so the index stays within the dash styles used here.
		int pointille = Math.min(parametres.getInt("Pointillé"),8) ;
		LineStyle bs = new LineStyle(g.getColor(),selected ? 2.0F :parametres.getInt("Epaisseur"),LineStyle.DASH_STYLES[pointille]);
		bs.apply(g);
	}



	/**
	 * For example, a level of 110 against a last close of 100 gives 0.10, shown as 10.00 percent.
	 */
	private double percentFromLast(double level) {
		Tick last = chart.getTicks().getLastTick(chart.getPeriodicite());
		double base = last !=null ? last.getClose() : 0;
		return level/base - 1;
	}
}
