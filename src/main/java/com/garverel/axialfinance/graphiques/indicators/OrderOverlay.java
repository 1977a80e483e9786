/*
 * Draws a backtest's trades over a chart, all during painting, since calculate does nothing. paint
 * stores the panel, its ticks and its renderer in the inherited fields, lets the subclass draw a
 * background, then groups the result's trades by label. Groups labelled with the two signal codes
 * go to a SignalRenderer; every other group is walked bar by bar in drawOrders, which picks a
 * marker, a cross or price and stop lines from each signal's status. The drawing helpers read
 * those inherited fields, so paint must set them before any helper runs.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartRenderer;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.renderers.SignalRenderer;
import com.garverel.axialfinance.trading.BackTestResult;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.commons.Tick;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the trades of a backtest result on the graph.
 */
public abstract class OrderOverlay extends BaseIndicator {

	/**
	 * The backtest whose trades and value paint reads directly; it has to be set before the first
	 * paint.
	 */
	protected BackTestResult result;
	
	public OrderOverlay() {
		this.code = "BKT";
	}
	
	@Override
	public int getPrecision() {
		return -1;
	}
	
	@Override
	public Parameter[] getParameters() {
		return new Parameter[0];
	}
	
	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		this.plotSettings.setThickness(-1);
		return this.plotSettings;
	}
	
	/**
	 * Left empty because nothing is precomputed; every position comes from result at paint time.
	 */
	@Override
	public void calculate(ChartPanel graphPanel, Parametres parametres) {
	}

	@Override
	public void paint(ChartPanel graphPanel, Graphics2D g2, Parametres parametres, GraphIndicatorFormat drawingStyle) {
		// The helpers read chart for the scale, the stock and the palette, so these fields must be
		// set before anything is drawn.
		this.chart = graphPanel;
		this.priceData = graphPanel.getTicks();
		this.priceScale = graphPanel.getRenderer();

		int height = graphPanel.getAvailableHeight();

		// background
		drawBackground(g2, this.result, height);

		List<TradeSignal> trades = this.result.getTrades();
		if (trades == null || trades.isEmpty()) {
		    return;
		}

        // HashMap grouping, so the order in which label groups are drawn is not fixed.
        Map<String, List<TradeSignal>> signalsByLabel = groupByLabel(trades);
        for (Map.Entry<String, List<TradeSignal>> entry : signalsByLabel.entrySet()) {
            if (TradeSignal.SIGNAL_CODE_B.equals(entry.getKey()) || TradeSignal.SIGNAL_CODE_A.equals(entry.getKey())) {
                // signals with these codes are drawn by the SignalRenderer
                SignalRenderer renderer = new SignalRenderer();
                // The renderer gets all of the result's trades, not just this group's, and covers
                // every bar index and the whole graph area.
                renderer.setValues(this.result.getTrades());
                renderer.setChart(graphPanel);
                renderer.setScale(getDrawingStyle());
                renderer.setTimeScale(graphPanel.getScale());
                renderer.setIndexRange(0, graphPanel.getTicks().size() - 1);
                renderer.setParameters(parametres);
                renderer.draw(g2, 0, 0, graphPanel.getGraphWidth(), graphPanel.getAvailableHeight());
            } else {
                drawOrders(graphPanel, g2, entry.getValue());
            }
        }
    }

	/**
	 * Walks the chart's bars and the signals together, expecting both in date order. At each bar
	 * it draws every pending signal dated at or before that bar, all at the bar's x. Example: bars
	 * d0, d1, d2 and signals d1, d1, d2 give nothing at bar 0, two markers at bar 1 and one at bar
	 * 2, then a return. A signal dated between two bars lands on the later bar.
	 */
	private void drawOrders(ChartPanel graphPanel, Graphics2D g2, List<TradeSignal> logger) {
		// draw orders
		List<Tick> ticks = graphPanel.getTicks().ticksFor(graphPanel.getPeriodicite());
		if (ticks.isEmpty()) {
			return;
		}
		Date firstDate = ticks.get(0).getDate();

		// process the first signal within the current time range
		int startCurrent = 0;
		TradeSignal current = null;
		Date currentDate = null;
		// Skips signals dated before the first bar; if every signal is earlier, currentDate stays
		// null.
		for (; startCurrent < logger.size(); ++startCurrent) {
			current = logger.get(startCurrent);
			Date tickDate = current.getTick().getDate();
			if (!tickDate.before(firstDate)) {
				currentDate = tickDate;
				break;
			}
		}

		for (int i = 0; i < ticks.size(); ++i) {
		    try{
    			Tick thisDate = ticks.get(i);
    			// Adds the periodicity's offset so that a position in this tick list maps to the
    			// chart's bar index.
    			int x = PointMapper.xOf(graphPanel, i + graphPanel.getTicks().offsetFor(graphPanel.getPeriodicite()));
    			while (!thisDate.getDate().before(currentDate)) {
    				if (current.getStatus() == TradeSignal.SignalStatus.TOP) {
    				    // Sets the signal's side from the backtest value before drawing the arrow.
    				    drawMarker(g2, this.result.getValue(), current, x);
    				} else if (current.getStatus() == TradeSignal.SignalStatus.FIXED) {
    				    // Long uses the adaptive text color, short the danger color, and any other
    				    // side black.
    				    Color color = colorFor(current.getIndex());
                        drawPriceMarker(g2, current, x, color, Boolean.FALSE);
                        drawStopLevel(g2, x, current, color);
                    } else if (current.getStatus() == TradeSignal.SignalStatus.ORDER) {
                        Color color = colorFor(current.getIndex());
                        drawPriceMarker(g2, current, x, color, Boolean.TRUE);
                    } else if (current.getStatus() == TradeSignal.SignalStatus.INVALID) {
                        Color color = GraphColorPalette.getContrastColorFor(graphPanel);
                        drawPriceMarker(g2, current, x, color, Boolean.FALSE);
                        drawCross(g2, current, x, color);
    				} else if (current.getStatus() == TradeSignal.SignalStatus.STOP) {
                        drawPriceMarker(g2, current, x, Color.BLACK, Boolean.FALSE);
                    }
    				// prepare for the next signal in current time range
    				++startCurrent;
    				if (startCurrent >= logger.size()) {
    					return;
    				}
    				current = logger.get(startCurrent);
    				currentDate = current.getTick().getDate();
    			}
		    }catch(Exception e){}
		}
	}

	/**
	 * Groups the signals by their label, "DEFAULT" for signals without label.
	 * 
	 * @param trades The full list of signals.
	 * @return A Map where keys are signal labels and values are the lists of signals for each label.
	 */
	private Map<String, List<TradeSignal>> groupByLabel(List<TradeSignal> trades) {
		Map<String, List<TradeSignal>> grouped = new HashMap<>();
		
		// Group by label
		for (TradeSignal signal : trades) {
			// Signals without a label are pooled under "DEFAULT", so they are always drawn by
			// drawOrders.
			String label = signal.getLabel() == null ? "DEFAULT" : signal.getLabel();
			grouped.computeIfAbsent(label, k -> new ArrayList<>()).add(signal);
		}
		return grouped;
	}

	/**
     * Draws an arrow for a signal on the graph.
     * The arrow direction and color depend on the kind of the backtest value.
     */
    private void drawMarker(Graphics2D g2, Object r, TradeSignal signal, int x) {
        // Permanently overwrites the signal's side to match the value's type. A Signal2 always
        // becomes long; a Strategy2 of kind 0 or 1 becomes short and one of kind 2 or 3 long. Any
        // other kind or value type draws nothing.
        if (r instanceof Signal2) {
            Color color = GraphColorPalette.getArrowColor(chart);                 
            signal.setIndex(TradeSignal.SIDE_LONG);
            drawPriceMarker(g2, signal, x, color, true);
        } else if (r instanceof Strategy2) {
            Strategy2 strategy = (Strategy2) r;
            Color color = ChartRenderer.getSeriesColor(strategy.getKind());
            if (0 == strategy.getKind() || 1 == strategy.getKind()) {
            	signal.setIndex(TradeSignal.SIDE_SHORT);
            	drawPriceMarker(g2, signal, x, color, true);
            } else if (2 == strategy.getKind() || 3 == strategy.getKind()) {            	
            	 signal.setIndex(TradeSignal.SIDE_LONG);
                 drawPriceMarker(g2, signal, x, color, true);
            }
        }
    }    
    
	private void drawPriceMarker(Graphics2D g2, TradeSignal t, int x, Color color, boolean fill) {
		// AWT y grows downward, so a long arrow sits 4 px above the bar's high and a short one 4
		// px below its low; any other side draws nothing.
		if (t.getIndex() == TradeSignal.SIDE_LONG) {
		    ChartRenderer.drawUpArrow(g2, color, x, toPixel(t.getTick().getHigh()) - 4, fill, false);
		} else if (t.getIndex() == TradeSignal.SIDE_SHORT) {
		    ChartRenderer.drawDownArrow(g2, color, x, toPixel(t.getTick().getLow()) + 4, fill, false);
		} 
	}
	
	private void drawCross(Graphics2D g2, TradeSignal t, int x, Color color) {
        int y = 0;
        if (t.getIndex() == TradeSignal.SIDE_LONG) {
            // 16 px beyond the arrow's 4 px offset, so the cross clears the arrow; for any other
            // side y stays 0, the top edge.
            y = toPixel(t.getTick().getHigh()) - 4 - 16;
        } else if (t.getIndex() == TradeSignal.SIDE_SHORT) {
            y = toPixel(t.getTick().getLow()) + 4 + 16;
        }

        g2.setColor(color);
        // Antialiasing is on only for the two strokes and is then set to off, whatever it was
        // before.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int ofs = 5;
        g2.drawLine(x - ofs, y - ofs, x + ofs, y + ofs);
        g2.drawLine(x + ofs, y - ofs, x - ofs, y + ofs);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
	
	/**
     * Draws the price line and the stop line of a signal with their labels.
     */
    private void drawStopLevel(Graphics2D g2, int x, TradeSignal current, Color color) {
        // The level segments span 3.5 bar widths; with a bar width of 8, tickWidth is 28, the
        // lines run from x+5 to x+23 and the price labels start at x+30.
        double tickWidth = 3.5*chart.getScale().getBarWidth();
        int y = toPixel(current.getPrice());
        g2.setColor(color);
        g2.drawLine(x + 5, y, (int)Math.round(x+tickWidth-5), y);
        g2.setFont(FontFactory.getDefaultFont());
        String sPrice = PriceFormats.formatForStock(chart.getStock()).format(current.getPrice());
        TextLayout render = new TextLayout(sPrice, g2.getFont(), g2.getFontRenderContext());
        // Half the text height is added to the line's y so that the label's baseline puts the text
        // level with the line.
        int radius = (int)(render.getBounds().getHeight()/2);
        render.draw(g2, (int) Math.round(x+tickWidth+2), y+radius);
        int yStop = toPixel(current.getStopLoss());
        g2.setColor(java.awt.Color.BLACK);
        g2.drawLine(x + 5, yStop, (int)Math.round(x+tickWidth-5), yStop);
        TextLayout renderStop = new TextLayout("Stop", g2.getFont(), g2.getFontRenderContext());
        int wStop = (int) renderStop.getBounds().getWidth();
        // Right-aligns the "Stop" caption 2 px to the left of the signal's x.
        renderStop.draw(g2, x-wStop-2, yStop+radius);
        sPrice = PriceFormats.formatForStock(chart.getStock()).format(current.getStopLoss());
        render = new TextLayout(sPrice, g2.getFont(), g2.getFontRenderContext());
        render.draw(g2, (int) Math.round(x+tickWidth+2), yStop+radius);

    }

    protected abstract void drawBackground(Graphics2D g2, BackTestResult r, int height);
	
    private Color colorFor(int side) {
        if (side == TradeSignal.SIDE_LONG) {
            return GraphColorPalette.getAdaptiveTextColor();
        } else if (side == TradeSignal.SIDE_SHORT) {
            return GraphColorPalette.getDangerColor();
        } else
            return Color.BLACK;
    }

}
