/*
 * Edits three stored chart parameters: two are picked from digit combo boxes and one from a
 * checkbox, laid out as a three-row grid of labels and controls. The constructor builds the
 * widgets, loads their stored values and only then registers itself as action listener.
 * actionPerformed writes the changed control's value back under its key and forwards a "redraw"
 * event to the listener given to setChangeListener.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.configuration.Configuration;

public class ArtifactParamsPanel extends JPanel implements ActionListener {

	private JComboBox<String> param1Combo;
	private JComboBox<String> param2Combo;
	private JCheckBox param3Box;
	/**
	 * Single receiver of redraw events; while it is null, edits are still saved but nobody is
	 * told.
	 */
	private ActionListener changeListener;

	private Configuration config;
	
	public ArtifactParamsPanel() {

		this.config = PreferencesStore.getInstance().getDataConfiguration();

		param1Combo = new JComboBox<String>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8" });
		param1Combo.setPreferredSize(new Dimension(50,20));
		param1Combo.setMaximumRowCount(10);
		param2Combo = new JComboBox<String>(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9" });
		param2Combo.setPreferredSize(new Dimension(50,20));
		param2Combo.setMaximumRowCount(10);
		param3Box = new JCheckBox();
		param3Box.setOpaque(false);

		setOpaque(false);
		setLayout(new GridBagLayout());

		// Column 0 holds right-aligned labels padded 20/10 px and column 1 the left-aligned
		// controls; row 0 pairs this label with param2Combo, and row 1 pairs the next label with
		// param1Combo.
		JLabel lab1 = new JLabel(Messages.getLocalizedString("lib.andrewsparam1"));
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.ipadx = 20;
		gbc1.ipady = 10;
		gbc1.anchor = GridBagConstraints.EAST;
		add(lab1,gbc1);
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.gridx = 1;
		gbc2.gridy = 0;
		gbc2.anchor = GridBagConstraints.WEST;
		add(param2Combo,gbc2);
		JLabel lab2 = new JLabel(Messages.getLocalizedString("lib.andrewsparam2"));
		GridBagConstraints gbc3 = new GridBagConstraints();
		gbc3.gridx = 0;
		gbc3.gridy = 1;
		gbc3.ipadx = 20;
		gbc3.ipady = 10;
		gbc3.anchor = GridBagConstraints.EAST;
		add(lab2,gbc3);
		GridBagConstraints gbc4 = new GridBagConstraints();
		gbc4.gridx = 1;
		gbc4.gridy = 1;
		gbc4.anchor = GridBagConstraints.WEST;
		add(param1Combo,gbc4);
		JLabel lab3 = new JLabel(Messages.getLocalizedString("lib.andrewsparam3"));
		GridBagConstraints gbc5 = new GridBagConstraints();
		gbc5.gridx = 0;
		gbc5.gridy = 2;
		gbc5.ipadx = 20;
		gbc5.ipady = 10;
		gbc5.anchor = GridBagConstraints.EAST;
		add(lab3,gbc5);
		GridBagConstraints gbc6 = new GridBagConstraints();
		gbc6.gridx = 1;
		gbc6.gridy = 2;
		gbc6.anchor = GridBagConstraints.WEST;
		add(param3Box,gbc6);

		// Values are loaded before the listeners are attached, because setSelectedItem and
		// setSelected fire action events. Otherwise construction would rewrite the same values and
		// trigger a redraw.
		loadParams();
		param1Combo.addActionListener(this);
		param2Combo.addActionListener(this);
		param3Box.addActionListener(this);
	}

	public void setChangeListener(ActionListener listener) {
		this.changeListener = listener;
	}

	private void loadParams() {
		// The stored string is matched against the combo items, and a non-editable JComboBox
		// ignores an item not in its list, so "12" leaves the first item selected. The defaults
		// are "2", "3" and true.
		param1Combo.setSelectedItem(config.getString("param1andrews", "2"));
		param2Combo.setSelectedItem(config.getString("param2andrews", "3"));
		param3Box.setSelected(config.getBoolean("param3andrews", true));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == param1Combo) {
			config.setProperty("param1andrews", param1Combo.getSelectedItem());
		} else if (e.getSource() == param2Combo) {
			config.setProperty("param2andrews", param2Combo.getSelectedItem());
		} else if (e.getSource() == param3Box) {
			config.setProperty("param3andrews", param3Box.isSelected());
		}
		// The forwarded event has this panel as source, id 0 and command "redraw", whichever
		// control changed.
		if (changeListener != null) {
			changeListener.actionPerformed(new ActionEvent(this, 0, "redraw"));
		}
	}
}
