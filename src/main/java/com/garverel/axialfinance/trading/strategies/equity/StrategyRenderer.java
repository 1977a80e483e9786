package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.trading.strategies.StrategyRun;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.List;

public abstract class StrategyRenderer {

	protected ChartScale	series;
	protected AxisScale		axisPanel;
	protected List<PositionSummary>	positionBeans;
	protected boolean		active;
	protected boolean		areRetrossectionsShown;
	protected Color			color;

	/** Dash pattern for dashed lines */
	final float dashIntervals[] = { 2.0f };

	final BasicStroke dashedStroke =  new BasicStroke(1.5f, BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER, 5.0f
			, dashIntervals, 0.0f);

	protected StrategyRenderer() {
		super();
	}

	abstract public void paint( Graphics2D g2, Dimension preferredDrawingSize, StrategyRun run, int actualSize );

	protected StrategyRenderer( AxisScale panel, ChartScale series ) {
		this.series = series;
		this.axisPanel = panel;
	}

	/**
	 * Renvoie en pixels une grandeur z en vue externe en l'adaptant à la taille actuelle du canvas.
	 * Renvoie 0 si le résultat dépasse 10 000 en valeur absolue.
	 *
	 * @param heightInUsedValue
	 * @param top
	 * @param bottom
	 * @param panelRows
	 * @return
	 */
	protected int scaleToPixels( int heightInUsedValue, double top, double bottom, double panelRows ) {
		// Scales by (bottom - top) / (bottom - panelRows); equal bottom and panelRows divides by
		// zero and the result falls to the 10 000 guard or NaN rounding.
		int y = (int) Math.round( heightInUsedValue * ((bottom - top) / (bottom - panelRows)));
		// Values of 10 000 or more in magnitude are treated as off-canvas and drawn at 0.
		y = Math.abs( y ) < 10_000 ? y : 0;
		return y;
	}

	/**
	 * Offset of the renderer, none by default
	 * @return
	 */
	public double getOffset()
	{
		return 0.0;
	}
}
