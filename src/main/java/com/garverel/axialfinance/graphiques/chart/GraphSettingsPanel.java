/*
 * Builds a settings panel for bar spacing, the drawing magnet and the legend, in one of two modes
 * fixed by whether a chart is passed. With a chart, the spacing spinner edits that chart's
 * settings and a legend box is added. With null, the spinner writes the global preference and no
 * legend box appears. The magnet box writes the global "proximity.onoff" preference in both modes;
 * this is the same key that the magnet item of MenuItemFactory flips.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.i18n.Messages;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.configuration.Configuration;

import net.miginfocom.swing.MigLayout;

/**
 * Parametres du graphe : espace apres la derniere barre, aimant des traces, legende du graphe. Sans graphe,
 * le panneau edite les preferences generales ; avec un graphe, les reglages de ce graphe.
 */
public class GraphSettingsPanel extends JPanel {

	private final BaseChartPanel chart;
	private final Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	public GraphSettingsPanel(BaseChartPanel chart) {
		this.chart = chart;
		setOpaque(false);
		setLayout(new MigLayout("wrap 2", "[]10[]"));

		// The starting value must lie in 0..100, or the SpinnerNumberModel constructor throws
		// IllegalArgumentException.
		int space = chart != null ? chart.getSettings().getSavedSpacing()
				: config.getInt("gra.space.last", ColorSettingsPanel.defaultLength);
		JSpinner spaceSpinner = new JSpinner(new SpinnerNumberModel(space, 0, 100, 1));
		spaceSpinner.addChangeListener(e -> {
			int value = ((Number) spaceSpinner.getValue()).intValue();
			if (chart != null) {
				// Marking the settings dirty and redrawing with RedrawMode.NONE make the new gap
				// show at once; without a chart only the preference changes and nothing is
				// redrawn.
				chart.getSettings().setIntSetting("space.last", value);
				chart.getSettings().setDirty(true);
				chart.redraw(RedrawMode.NONE);
			} else {
				config.setProperty("gra.space.last", value);
			}
		});
		add(new JLabel(Messages.getLocalizedString("lib.space.last")));
		add(spaceSpinner);

		JCheckBox magnetBox = new JCheckBox(Messages.getLocalizedString("lib.magnet.on"),
				config.getBoolean("proximity.onoff", true));
		magnetBox.setOpaque(false);
		magnetBox.addActionListener(e -> config.setProperty("proximity.onoff", magnetBox.isSelected()));
		add(magnetBox, "span 2");

		if (chart != null) {
			JCheckBox legendBox = new JCheckBox(Messages.getLocalizedString("lib.legend"), chart.getSettings().isShowLegend());
			legendBox.setOpaque(false);
			legendBox.addActionListener(e -> {
				chart.setAutoscale(legendBox.isSelected());
				chart.redraw(RedrawMode.NONE);
			});
			add(legendBox, "span 2");
		}
	}
}
