package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.commons.display.ColorPalette;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Jauge de pression acheteurs / vendeurs : une barre dont la part gauche (verte) est la part des
 * acheteurs, entre 0 et 1, et la part droite (rouge) celle des vendeurs. Une valeur non définie
 * (NaN, infinie) laisse la barre grise.
 */
@SuppressWarnings("serial")
public class PressureGauge extends JComponent {

	private double value = Double.NaN;
	/**
	 * Stays true once any value has been set, NaN included.
	 */
	private boolean defined;

	public PressureGauge() {
		setPreferredSize(new Dimension(100, 14));
	}

	/** Une première valeur a été posée. */
	public boolean isDefined() {
		return defined;
	}

	/** La part des acheteurs, entre 0 et 1 (propriété "value", animée par Trident). */
	public Object getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
		this.defined = true;
		repaint();
	}

	/** Part des acheteurs ramenée à [0, 1], NaN si la valeur n'est pas définie. */
	public double getRatio() {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return Double.NaN;
		}
		// Example: 1.2 is drawn as 1 and -0.1 as 0.
		return Math.max(0d, Math.min(1d, value));
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		// A copy is used and disposed in finally, so the hint and font changes never reach the
		// caller's Graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			// One pixel less, so the border drawn by drawRect fits inside the component.
			int w = getWidth() - 1;
			int h = getHeight() - 1;
			double ratio = getRatio();
			if (Double.isNaN(ratio)) {
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(0, 0, w, h);
			} else {
				// Example: w = 99 and ratio 0.75 give a split at 74.
				int split = (int) Math.round(w * ratio);
				g.setColor(ColorPalette.getPositiveText());
				g.fillRect(0, 0, split, h);
				g.setColor(Color.RED);
				g.fillRect(split, 0, w - split, h);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g.setFont(getFont() != null ? getFont().deriveFont(10f) : g.getFont());
				FontMetrics fm = g.getFontMetrics();
				// This baseline centres the text vertically in the bar.
				int y = (h + fm.getAscent() - fm.getDescent()) / 2;
				String buy = Math.round(ratio * 100) + "%";
				// The two percentages are rounded separately, so they may not add up to 100.
				String sell = Math.round((1 - ratio) * 100) + "%";
				g.setColor(Color.WHITE);
				g.drawString(buy, 3, y);
				g.drawString(sell, w - 3 - fm.stringWidth(sell), y);
			}
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, w, h);
		} finally {
			g.dispose();
		}
	}
}
