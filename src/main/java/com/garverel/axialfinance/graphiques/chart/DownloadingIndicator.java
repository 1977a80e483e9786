package com.garverel.axialfinance.graphiques.chart;

import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Voile pose sur le graphe pendant le telechargement de ses cours : un message et une barre de
 * progression indeterminee, au centre.
 */
public class DownloadingIndicator extends JPanel {

	public DownloadingIndicator() {
		// Not opaque, so the chart behind stays visible through the veil.
		setOpaque(false);
		setLayout(new MigLayout("fill", "[center]", "[center]"));
		JPanel box = new JPanel(new MigLayout("wrap 1", "[center]"));
		box.add(new JLabel(Messages.getLocalizedString("lib.loading.quotes")));
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		box.add(bar, "width 150!");
		add(box);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// White at alpha 120 dims the chart; it is filled before super so the message box paints
		// on top.
		g.setColor(new Color(255, 255, 255, 120));
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}
}
