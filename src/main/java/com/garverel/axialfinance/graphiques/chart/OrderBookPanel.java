/*
 * Draws the current stock's order book in a strip beside the chart. Each paint fills the
 * background and draws every bid and ask entry as a horizontal bar at the height of its price,
 * with a length scaled against the book's largest volume. It then draws the optional cursor line
 * and a left border. Prices are mapped to y by the chart settings' renderer, so the bars line up
 * with the chart's price axis. A Swing timer repaints once a second between startTimer and
 * stopTimer, and showCursorLine stores the state that the next paint reads.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.streaming.Carnet;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Carnet d'ordres du stock a cote du graphe : chaque limite est une barre horizontale a la hauteur
 * de son prix, longue de son volume, verte a l'achat et rouge a la vente. Rafraichi chaque
 * seconde tant qu'il est affiche.
 */
public class OrderBookPanel extends JPanel {

	/**
	 * An alpha of 160 out of 255 lets the background show through the bars.
	 */
	private static final Color BID_COLOR = new Color(33, 161, 17, 160);
	private static final Color ASK_COLOR = new Color(220, 30, 30, 160);

	private final BaseChartPanel chart;
	private final Timer timer;
	private boolean cursorShown;
	private int cursorY;

	public OrderBookPanel(BaseChartPanel chart) {
		this.chart = chart;
		// Swing timers fire on the event dispatch thread, so this repaint runs there; the timer
		// stays idle until startTimer is called.
		this.timer = new Timer(1000, e -> repaint());
		setOpaque(true);
	}

	public void startTimer() {
		timer.start();
	}

	public void stopTimer() {
		timer.stop();
	}

	public void requestRedraw() {
		repaint();
	}

	/** Reporte la ligne du curseur du graphe. */
	public void showCursorLine(boolean shown, int y) {
		this.cursorShown = shown;
		this.cursorY = y;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		ChartPanel settings = chart.getSettings();
		Graphics2D g = (Graphics2D) graphics;
		g.setColor(settings.getBackgroundColor());
		g.fillRect(0, 0, getWidth(), getHeight());
		Recap recap = RecapRepository.getInstance().getRecap(settings.getStock());
		Carnet carnet = recap != null ? recap.getCarnet() : null;
		// Requiring a positive maximum volume keeps paintSide from dividing by zero. A missing,
		// empty or all-zero book leaves only the background, cursor and border.
		if (carnet != null && carnet.getVolumeMax() > 0) {
			paintSide(g, carnet, OrdreCarnet.Type.BID, BID_COLOR);
			paintSide(g, carnet, OrdreCarnet.Type.ASK, ASK_COLOR);
		}
		if (cursorShown) {
			g.setColor(settings.getCursorColor());
			g.drawLine(0, cursorY, getWidth(), cursorY);
		}
		g.setColor(settings.getBorderColor());
		g.drawLine(0, 0, 0, getHeight());
	}

	private void paintSide(Graphics2D g, Carnet carnet, OrdreCarnet.Type type, Color color) {
		ChartPanel settings = chart.getSettings();
		double volumeMax = carnet.getVolumeMax();
		// The font margin at the bottom is excluded. Rows that map to y <= 0 or at or below this
		// limit are skipped rather than clipped.
		int bottom = settings.getAvailableHeight() - settings.getFontMargin();
		g.setColor(color);
		for (OrdreCarnet ordre : carnet.getOrdres(type)) {
			if (ordre.getPrice() <= 0.0) {
				continue;
			}
			int y = (int) Math.round(settings.getRenderer().yOf(ordre.getPrice()));
			if (y <= 0 || y >= bottom) {
				continue;
			}
			// The usable length is width minus 2 because the bars start at x = 1. For example,
			// width 102, volume 50 and maximum 200 give 100 * 50 / 200 = 25 px. Math.max below
			// keeps tiny volumes visible as 1 px, and each bar is 4 px tall, centred on y.
			int length = (int) Math.round((getWidth() - 2) * ordre.getVolume() / volumeMax);
			g.fillRect(1, y - 2, Math.max(1, length), 4);
		}
	}
}
