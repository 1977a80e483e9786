/*
 * Builds the scale menu. Three radio items, made mutually exclusive by a ButtonGroup, set the
 * renderer's mode, and a separate item resets to automatic scaling. The radio selection is taken
 * from the renderer's mode when the menu is built and is not updated by changes made elsewhere.
 * Every action redraws the chart with RedrawMode.NONE.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.commun.i18n.Messages;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menu du type d'échelle des cours (linéaire, logarithmique, colonnes) et du retour à l'échelle
 * automatique après un glissement.
 */
public class ScaleMenu extends JMenu {

	private final BaseChartPanel chart;

	public ScaleMenu(BaseChartPanel chart) {
		this.chart = chart;
		setText(Messages.getLocalizedString("word.scale"));
		ButtonGroup group = new ButtonGroup();
		addMode(group, "lib.scale.linear", AxisDragController.MODE_LINEAR);
		addMode(group, "lib.scale.log", AxisDragController.MODE_LOG);
		addMode(group, "lib.scale.column", AxisDragController.MODE_COLUMN);
		addSeparator();
		JMenuItem auto = new JMenuItem(Messages.getLocalizedString("lib.scale.auto"));
		auto.addActionListener(e -> {
			chart.getSettings().getRenderer().reset();
			chart.redraw(RedrawMode.NONE);
		});
		add(auto);
	}

	private void addMode(ButtonGroup group, String key, int mode) {
		// The renderer is fetched once here, and each item's action acts on this same instance.
		AxisDragController renderer = chart.getSettings().getRenderer();
		JRadioButtonMenuItem item = new JRadioButtonMenuItem(Messages.getLocalizedString(key), renderer.getCurrentMode() == mode);
		item.addActionListener(e -> {
			renderer.setCurrentMode(mode);
			// A mode change marks the settings dirty, while the automatic-scale item does not.
			chart.getSettings().setDirty(true);
			chart.redraw(RedrawMode.NONE);
		});
		group.add(item);
		add(item);
	}
}
