package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.commons.ColorIcon;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Couleurs du graphe : fond, panneau, echelle, legende, quadrillages, mire et cloture intraday.
 * Sans graphe, le panneau edite les couleurs generales ; avec un graphe, celles de ce graphe.
 */
public class ColorSettingsPanel extends JPanel {

	/** Abscisse, en pixels, de la premiere barre du graphe. */
	public static int defaultThickness = 0;
	/** Espace, en barres, laisse apres la derniere barre. */
	public static int defaultLength = 5;

	/**
	 * This order sets the row order, and each key also forms the label key "lib.color." + key.
	 */
	private static final String[] KEYS = { GraphColorPalette.BACKGROUND, GraphColorPalette.PANEL,
			GraphColorPalette.HORIZ_SCALE, GraphColorPalette.LEGEND, GraphColorPalette.QUAD_HORIZ,
			GraphColorPalette.QUAD_VERT_LT, GraphColorPalette.QUAD_VERT_MT, GraphColorPalette.QUAD_VERT_ST,
			GraphColorPalette.MIRE, GraphColorPalette.INTRA_CLOSE };

	private final BaseChartPanel chart;

	public ColorSettingsPanel(BaseChartPanel chart) {
		this.chart = chart;
		setOpaque(false);
		setLayout(new MigLayout("wrap 2", "[]10[]"));
		for (String key : KEYS) {
			add(new JLabel(Messages.getLocalizedString("lib.color." + key)));
			add(createColorButton(key));
		}
	}

	private Color colorOf(String key) {
		// With a chart, colours are read from and written to that chart's settings; without one,
		// from the general palette.
		return chart != null ? GraphColorPalette.getColor(chart.getSettings(), key) : GraphColorPalette.getColor(key);
	}

	private JButton createColorButton(String key) {
		JButton button = new JButton(new ColorIcon(colorOf(key)));
		button.addActionListener(e -> {
			Color color = JColorChooser.showDialog(this, Messages.getLocalizedString("lib.color." + key), colorOf(key));
			// Null means the chooser was cancelled: nothing is stored and the icon stays.
			if (color == null) {
				return;
			}
			if (chart != null) {
				GraphColorPalette.setColor(chart.getSettings(), key, color);
				// Only a chart is redrawn; a change to the general colours is stored without a
				// redraw here.
				chart.redraw(RedrawMode.NONE);
			} else {
				GraphColorPalette.setColor(key, color);
			}
			// The icon is updated only after the colour is stored.
			button.setIcon(new ColorIcon(color));
		});
		return button;
	}
}
