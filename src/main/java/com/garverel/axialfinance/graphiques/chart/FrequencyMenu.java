/*
 * Builds a menu of radio items, one for each periodicity passed in, with each item keeping its
 * Periodicite as a client property. Choosing an item fires a "periodicite" property change that
 * listeners act on, and selectPeriodicite moves the check mark without firing anything.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.commun.i18n.Messages;

import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Menu des périodicités proposées au graphe ; le choix d'une périodicité est signalé par la
 * propriété "periodicite".
 */
public class FrequencyMenu extends JMenu {

	private final BaseChartPanel chart;
	private final ButtonGroup group = new ButtonGroup();

	public FrequencyMenu(BaseChartPanel chart, Periodicite[] periodicites) {
		this.chart = chart;
		setText(Messages.getLocalizedString("word.frequency"));
		setMnemonic(KeyEvent.VK_F);
		for (Periodicite periodicite : periodicites) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(periodicite.getLabelMenu());
			item.putClientProperty(Periodicite.class, periodicite);
			// The old value is the chart's current periodicity, and Swing skips the event when old
			// and new are equal, so picking the current periodicity notifies no listener.
			item.addActionListener(e -> firePropertyChange("periodicite", chart.getSettings().getPeriodicite(), periodicite));
			group.add(item);
			add(item);
		}
	}

	/** Coche la périodicité donnée, sans rien signaler. */
	public void selectPeriodicite(Periodicite periodicite) {
		Enumeration<AbstractButton> items = group.getElements();
		while (items.hasMoreElements()) {
			AbstractButton item = items.nextElement();
			if (periodicite.equals(item.getClientProperty(Periodicite.class))) {
				// The item is matched by its client property rather than its label. setSelected
				// fires no action event, so this never triggers the property change.
				item.setSelected(true);
			}
		}
	}
}
