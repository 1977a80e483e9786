/*
 * Panel with a title, a button that shows the frame stored in ContexteBourse under
 * "frameJournalAlertes", and an AlertTreeTable in a scroll pane that takes the remaining height.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.commun.i18n.Messages;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class PortfolioEditor extends JPanel {
	private AlertTreeTable alertList;

	public PortfolioEditor() {
		setOpaque(false);
		setLayout(new MigLayout("ins 5, wrap 2, fill"));
		JLabel label = new JLabel(Messages.getLocalizedString("lib.recap.alert"));
		label.setFont(FontFactory.getTitleFont());
		JButton showButton = new JButton(Messages.getLocalizedString("menu.edit.alerts"));
		showButton.addActionListener(ae -> {
			((PersistedFrameController) ContexteBourse.get("frameJournalAlertes")).show();
		});
		alertList = new AlertTreeTable();
		add(label, "center, pushx");
		add(showButton, "right");
		add(new JScrollPane(alertList), "span, growy, pushy, growx");
		// Registers the table as a listener of the AlertManager singleton; no code here removes
		// it.
		AlertManager.getInstance().addListener(alertList);
	}
}
