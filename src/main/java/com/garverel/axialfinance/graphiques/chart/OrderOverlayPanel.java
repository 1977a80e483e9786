/*
 * Adds the stock's pending orders, taken from PreparedOrderRegistry, on top of the normal graph
 * drawing. Each order that has an action gives up to two dashed lines: the limit price in the buy
 * or sell colour, and the stop price in a darker shade. Each line is labelled with the action, the
 * quantity and the price. A line is skipped when its price is not positive or when it falls
 * outside the plot area.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.order.Order2;
import com.garverel.broker.portfolio.PreparedOrderRegistry;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

/**
 * Surface du graphe avec, par-dessus, les ordres en cours du stock : une ligne pointillee au prix
 * limite (et au stop) de chaque ordre, verte a l'achat, rouge a la vente.
 */
public class OrderOverlayPanel extends GraphPanel {

	private static final Color BUY_COLOR = new Color(33, 161, 17);
	private static final Color SELL_COLOR = Color.RED;

	public OrderOverlayPanel(BaseChartPanel chartPanel) {
		super(chartPanel);
	}

	@Override
	protected void drawContent(Graphics2D g, int mode) {
		// The base content is drawn first so that the order lines sit on top of it.
		super.drawContent(g, mode);
		// Without a stock or ticks the renderer has no price scale to map onto, so no orders are
		// drawn.
		if (chart.getStock() == null || chart.getTicks().size() == 0) {
			return;
		}
		drawOrders(g, PreparedOrderRegistry.getInstance().getOrdersForStock(chart.getStock()));
	}

	protected void drawOrders(Graphics2D g, List<Order2> orders) {
		int bottom = chart.getAvailableHeight() - chart.getFontMargin();
		g.setFont(chart.getFont());
		for (Order2 order : orders) {
			if (order.getAction() == null) {
				continue;
			}
			Color color = order.getAction().isBuy() ? BUY_COLOR : SELL_COLOR;
			drawOrderLine(g, order, order.getLimitPrice(), color, bottom);
			drawOrderLine(g, order, order.getStopPrice(), color.darker(), bottom);
		}
		// The stroke is reset to the solid default so that later drawing on the same Graphics is
		// not dashed.
		g.setStroke(new BasicStroke());
	}

	private void drawOrderLine(Graphics2D g, Order2 order, double price, Color color, int bottom) {
		if (price <= 0.0) {
			return;
		}
		int y = (int) Math.round(chart.getRenderer().yOf(price));
		if (y <= 0 || y >= bottom) {
			return;
		}
		g.setColor(color);
		// The dash pattern is 4 px drawn, then 3 px gap, starting at phase 0.
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
				new float[] { 4, 3 }, 0.0f));
		g.drawLine(0, y, getWidth(), y);
		// The quantity uses grouping and at most two decimals, for example 1234.5 becomes 1,234.5
		// with the default locale's separators. The text is drawn at x = 4, 2 px above the line.
		String label = order.getAction().getLabel() + " " + new java.text.DecimalFormat("#,##0.##").format(order.getQuantity())
				+ " @ " + PriceFormats.formatForPrice(chart.getStock(), price).format(price);
		g.drawString(label, 4, y - 2);
	}
}
