/*
 * Annotates an alert's events on a chart. Each active event without orders gets an arrow and a
 * short letter code for its alert type near its trade's bar. Each active event with orders gets
 * those orders drawn according to their status. When the panel holds a back-test result, its
 * trades are first merged into the first event's order map and the result is cleared, so later
 * draws do not merge it again. Y positions come from the panel's renderer, and x positions come
 * from PointMapper at the bar date.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.SeriesContext;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartRenderer;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.trading.BackTestResult;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

public class OrderAnnotations {
	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Signals text
	 * 
	 * @param g
	 * @param cp
	 * @param source
	 */
	public void drawSignals(Graphics2D g, ChartPanel cp, Alert source) {
		List<SeriesContext> lines = source.getEvents();
		if (lines.isEmpty()) {
			return;
		}
		// Merge back test orders
		if (cp.getPanes().getBackTestResult() != null) {
			// Runs before the loop so the merged back-test orders are drawn with the first event's
			// orders in this same pass.
			mergeOrders(cp, lines);
		}
		// Draw important dates roughly at tick date
		for (SeriesContext next : lines) {
			if (next.getTrade() == null) {
				continue;
			}
			// Events with orders skip the label and are handled by the order block below, so the
			// two blocks never both apply to one event.
			if (next.getState().isActive() && (next.getOrdersByDate() == null || next.getOrdersByDate().isEmpty())) {
				Tick tick = findTick(cp, next.getTrade().getDate());
				// Arrow above the bar unless too close to the top
				boolean desc = true;
				if (tick != null) {
					int y = (int) Math.round(cp.getRenderer().toY(tick.getHigh()));
					// If the bar's high maps within 35 px of the top, the label goes below the bar
					// at its low instead; a high at y = 20, for example, flips it.
					if (y < 35) {
						desc = false;
					}
				}
				Date date;
				int y;
				if (tick == null) {
					// With no matching bar, the trade date is floored to the chart period, y comes
					// from the trade price, and the label stays above.
					date = DateHelper.floorToBar(next.getTrade().getDate(),
							cp.getPeriodicite().getSecondes(), cp.getStock()).getTime();
					y = (int) Math.round(cp.getRenderer().toY(next.getTrade().getCours()));
				} else {
					date = tick.getDate();
					if (desc) {
						y = (int) Math.round(cp.getRenderer().toY(tick.getHigh()));
					} else {
						y = (int) Math.round(cp.getRenderer().toY(tick.getLow()));
					}
				}
				// The same +1 x offset is used for every mark in this class, for labels and orders
				// alike.
				int x = PointMapper.dateToX(cp, date, 0, cp.getPeriodicite()) + 1;
				// Alert types not listed below keep an empty code, so only the arrow is drawn.
				String typeLabel = "";
				if (Alert.AlertType.SIGNAL.equals(source.getAlertType())) {
					typeLabel = "S";
				} else if (Alert.AlertType.REGLE.equals(source.getAlertType())) {
					typeLabel = "R";
				} else if (Alert.AlertType.RES_SUP.equals(source.getAlertType())) {
					typeLabel = "RS";
				} else if (Alert.AlertType.PRICE_REACH.equals(source.getAlertType())) {
					typeLabel = "Pr";
				} else if (Alert.AlertType.PRICE_CROSS.equals(source.getAlertType())) {
					typeLabel = "Pc";
				} else if (Alert.AlertType.VOLUME.equals(source.getAlertType())) {
					typeLabel = "V";
				} else if (Alert.AlertType.VAR_PRIX_ClOSE.equals(source.getAlertType())) {
					typeLabel = "%C";
				} else if (Alert.AlertType.VAR_PRIX_OPEN.equals(source.getAlertType())) {
					typeLabel = "%O";
				}
				drawLabel(g, desc, x, y, next.getState().getColor(), typeLabel);
			}
			// Order ?
			if (next.getState().isActive() ) {
				if ( next.getOrdersByDate()!= null  && !next.getOrdersByDate().isEmpty() ) {
					List<TradeSignal> orders = new ArrayList<TradeSignal>(next.getOrdersByDate().values());
					drawOrders(g, orders, cp);
				}
			}
		}
	}

	private void drawLabel(Graphics2D g, boolean up, int x, int y, Color color, String label) {
		g.setFont(FontFactory.getLabelFont());
		// Half the string width, used to centre the text on x.
		int textWidth = (int) (0.5 * g.getFontMetrics().stringWidth(label));
		int textHeight = g.getFontMetrics().getHeight();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		if (up) {
			// The arrow sits 4 px above y and the text baseline 32 px above y; the other branch
			// puts the arrow 4 px below y and the baseline 32 px plus one line height below, so
			// the text sits under the arrow.
			ChartRenderer.drawUpArrow(g, color, x, y - 4, true, false);
			g.drawString(label, x - textWidth, y - 16 - 16);
		} else {
			ChartRenderer.drawDownArrow(g, color, x, y + 4, true, false);
			g.drawString(label, x - textWidth, y + 16 + 16 + textHeight);
		}
	}

	private Tick findTick(ChartPanel chartPanel, Date date) {
		List<Tick> ticks = chartPanel.getTicks().getTicksFor(chartPanel.getPeriodicite());
		int index = TickResampler.indexOfDate(ticks, date, false);
		Tick tick = null;
		// An index out of range, including a negative one, gives null, which makes the caller fall
		// back to the trade price.
		if (index >= 0 && index < ticks.size()) {
			tick = ticks.get(index);
		}
		return tick;
	}

	/**
	 * Order
	 * 
	 * @param g
	 * @param orders
	 */
	private void drawOrders(Graphics2D g, List<TradeSignal> orders, ChartPanel cp) {
		// Draw each order depending on its status
		for (TradeSignal next : orders) {
			// x comes from the order's own tick date, not from the event's trade date.
			Date reg = next.getTick().getDate();
			int x1 = PointMapper.dateToX(cp, reg, 0, cp.getPeriodicite()) + 1;
			switch (next.getStatus()) {
			case INVALID:
				// Draw a cross
				{
					// Invalid orders get a mark in the panel's contrast color plus a cross 20 px
					// beyond the bar.
					Color color = GraphColorPalette.getContrastColorFor(cp);
					drawOrderMark(g, cp, next, x1, color, false);
					drawOrderCross(g, cp, next, x1, color);
				}
				break;
			case FIXED:
				// Arrow, price and stop lines
				{
					// Fixed orders are colored by side and get entry and stop lines with their
					// prices.
					Color color = colorFor(next.getIndex());
					drawOrderMark(g, cp, next, x1, color, false);
					drawOrderText(g, cp, x1, next, color);
				}
				break;
			case ORDER:
				// Only orders with ORDER status pass true as the arrow's open flag.
				drawOrderMark(g, cp, next, x1, colorFor(next.getIndex()), true);
				break;
			case STOP:
				drawOrderMark(g, cp, next, x1, Color.BLACK, false);
				break;
			default:
				// Nothing for others
			}
		}
	}

	/**
	 * Signal
	 * 
	 * @param g
	 * @param cp
	 * @param signal
	 * @param next
	 * @param x1
	 */
	private void drawOrderLevel(Graphics2D g, ChartPanel cp, Object signal, TradeSignal next, int x1) {
		if (signal instanceof Signal2) {
			Color color = GraphColorPalette.getArrowColor(cp);
			next.setIndex(TradeSignal.SIDE_LONG);
			drawOrderMark(g, cp, next, x1, color, true);
		} else if (signal instanceof Strategy2) {
			Strategy2 strat = (Strategy2) signal;
			Color color = ChartRenderer.getSeriesColor(strat.getKind());
			if (0 == strat.getKind() || 1 == strat.getKind()) {
				next.setIndex(TradeSignal.SIDE_SHORT);
				drawOrderMark(g, cp, next, x1, color, true);
			} else if (2 == strat.getKind() || 3 == strat.getKind()) {
				next.setIndex(TradeSignal.SIDE_LONG);
				drawOrderMark(g, cp, next, x1, color, true);
			}
		}
	}

	private void drawOrderMark(Graphics2D g, ChartPanel cp1, TradeSignal tradeDirection, int x1, Color color,
			boolean open) {
		// Long orders get an up arrow 4 px above the tick high and short orders a down arrow 4 px
		// below the tick low; any other index draws nothing.
		if (tradeDirection.getIndex() == TradeSignal.SIDE_LONG) {
			ChartRenderer.drawUpArrow(g, color, x1,
					(int) Math.round(cp1.getRenderer().toY(tradeDirection.getTick().getHigh())) - 4, open, false);
		} else if (tradeDirection.getIndex() == TradeSignal.SIDE_SHORT) {
			ChartRenderer.drawDownArrow(g, color, x1,
					(int) Math.round(cp1.getRenderer().toY(tradeDirection.getTick().getLow())) + 4, open, false);
		}
	}

	private void drawOrderCross(Graphics2D g, ChartPanel cp1, TradeSignal tradeDirection, int x, Color color) {
		// Draw a cross
		int y = 0;
		if (tradeDirection.getIndex() == TradeSignal.SIDE_LONG) {
			// The 4 px arrow offset plus 16 px places the cross beyond the arrow.
			y = (int) Math.round(cp1.getRenderer().toY(tradeDirection.getTick().getHigh())) - 4 - 16;
		} else if (tradeDirection.getIndex() == TradeSignal.SIDE_SHORT) {
			y = (int) Math.round(cp1.getRenderer().toY(tradeDirection.getTick().getLow())) + 4 + 16;
		}
		g.setColor(color);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A 10 px by 10 px cross centred on (x, y).
		g.drawLine(x - 5, y - 5, x + 5, y + 5);
		g.drawLine(x + 5, y - 5, x - 5, y + 5);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	/**
	 * Horizontal lines followed by order text
	 * 
	 * @param g
	 * @param cp
	 * @param x
	 * @param next
	 * @param color
	 */
	private void drawOrderText(Graphics2D g, ChartPanel cp, int x, TradeSignal next, Color color) {
		// The lines reach three and a half bars to the right: with a bar spacing of 8, delta is
		// 28, the line runs from x+5 to x+23, and the price text starts at x+30.
		double delta = 3.5 * cp.getScale().getBarSpacing();
		int y = (int) Math.round(cp.getRenderer().toY(next.getPrice()));
		g.setColor(color);
		g.drawLine(x + 5, y, (int) Math.round(x + delta - 5), y);
		g.setFont(FontFactory.getLabelFont());
		String text = PriceFormats.formatForStock(cp.getStock()).format(next.getPrice());
		TextLayout tl = new TextLayout(text, g.getFont(), g.getFontRenderContext());
		// Shifting the baseline down by half the text height centres the text vertically on the
		// line.
		int offset = (int) (tl.getBounds().getHeight() / 2);
		tl.draw(g, (int) Math.round(x + delta + 2), y + offset);
		int ySL = (int) Math.round(cp.getRenderer().toY(next.getStopLoss()));
		g.setColor(Color.BLACK);
		g.drawLine(x + 5, ySL, (int) Math.round(x + delta - 5), ySL);
		tl = new TextLayout("Stop", g.getFont(), g.getFontRenderContext());
		// The word "Stop" ends 2 px left of x, while the stop price goes on the right like the
		// entry price.
		tl.draw(g, x - (int) tl.getBounds().getWidth() - 2, ySL + offset);
		text = PriceFormats.formatForStock(cp.getStock()).format(next.getStopLoss());
		tl = new TextLayout(text, g.getFont(), g.getFontRenderContext());
		tl.draw(g, (int) Math.round(x + delta + 2), ySL + offset);
	}

	/**
	 * Color BUY/SHORT
	 * 
	 * @param index
	 * @return
	 */
	private Color colorFor(int index) {
		// Long orders use the adaptive text color and short orders the danger color; any other
		// index is black.
		if (index == TradeSignal.SIDE_LONG) {
			return GraphColorPalette.getAdaptiveTextColor();
		}
		if (index == TradeSignal.SIDE_SHORT) {
			return GraphColorPalette.getDangerColor();
		}
		return Color.BLACK;
	}

	/**
	 * Merge back test order with simulator
	 * 
	 * @param cp
	 * @param lines
	 */
	private void mergeOrders(ChartPanel cp, List<SeriesContext> lines) {
		if (lines == null || lines.isEmpty()) {
			return;
		}
		List<TradeSignal> backTestOrders = cp.getPanes().getBackTestResult().getTrades();
		// Clearing the result makes this merge run once; later draws find no result and skip it.
		cp.getPanes().setBackTestResult((BackTestResult) null);
		// Only the first event receives the back-test orders; if it has no map, one is created and
		// attached so the merge lands where drawSignals reads it.
		Map<Date, TradeSignal> traders = lines.get(0).getOrdersByDate();
		if (traders == null) {
			traders = new TreeMap<Date, TradeSignal>();
			lines.get(0).setOrdersByDate(traders);
		}
		Map<Date, TradeSignal> temp = new TreeMap<Date, TradeSignal>();
		for (TradeSignal next : backTestOrders) {
			temp.put(next.getTick().getDate(), next);
		}
		// Existing orders are put after the back-test ones, so on an equal tick date the existing
		// order wins.
		temp.putAll(traders);
		traders.clear();
		// The event's own map object is refilled rather than replaced, so every holder of that
		// reference sees the merged orders.
		traders.putAll(temp);
	}

}
