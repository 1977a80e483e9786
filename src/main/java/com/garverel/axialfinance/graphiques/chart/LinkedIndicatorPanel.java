/*
 * Shows one checkbox that mirrors whether an indicator's chart association is linked, and writes
 * the box state back into that association when clicked. setIndicator must be given a non-null
 * indicator before the box does anything. After that, each click marks the model dirty and sends a
 * "repaintGraph" event to the listener, each step only if that object is set.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.commons.Association;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Pied des parametres d'un indicateur lie au panneau des cours : une case pour l'y attacher ou
 * l'en detacher. Le changement est signale a l'ecouteur pour redessiner le graphe.
 */
public class LinkedIndicatorPanel extends JPanel {

	private final JCheckBox linkedBox = new JCheckBox(Messages.getLocalizedString("lib.indic.linked"));
	private ChartPanel model;
	private IndicatorWrapper indicator;
	private ActionListener actionListener;

	public LinkedIndicatorPanel() {
		setOpaque(false);
		setLayout(new MigLayout("ins 0"));
		linkedBox.setOpaque(false);
		linkedBox.addActionListener(e -> {
			// Until setIndicator has run, clicks change nothing.
			if (indicator == null) {
				return;
			}
			Association association = indicator.getChart().getAssociation();
			association.setLinked(linkedBox.isSelected());
			if (model != null) {
				model.setDirty(true);
			}
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, "repaintGraph"));
			}
		});
		add(linkedBox);
	}

	public void setModel(ChartPanel model) {
		this.model = model;
	}

	public void setIndicator(IndicatorWrapper indicator) {
		this.indicator = indicator;
		Association association = indicator.getChart().getAssociation();
		// A missing association shows as unchecked and disabled; a locked one keeps its state but
		// cannot be changed.
		linkedBox.setSelected(association != null && association.isLinked());
		linkedBox.setEnabled(association != null && !association.isLocked());
	}

	public void setActionListener(ActionListener listener) {
		this.actionListener = listener;
	}
}
