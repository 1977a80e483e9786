/*
 * Draws a colour swatch filling the label, framed in grey, and lets a click replace its foreground
 * colour through a colour chooser.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JLabel;

/**
 * Pastille de couleur ; un clic ouvre le choix de la couleur, qui devient la couleur de premier
 * plan (propriété "foreground").
 */
public class ColoredLabel extends JLabel {

	public ColoredLabel(int width, int height, Color color) {
		setForeground(color);
		setPreferredSize(new Dimension(width, height));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Color chosen = JColorChooser.showDialog(ColoredLabel.this, Messages.getLocalizedString("word.color"), getForeground());
				// showDialog returns null when the dialog is cancelled, and the current colour is
				// then kept.
				if (chosen != null) {
					setForeground(chosen);
				}
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getForeground());
		// The fill is inset by one pixel so the grey frame drawn next stays visible; drawRect
		// takes width-1 because it covers one pixel more than its size.
		g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
