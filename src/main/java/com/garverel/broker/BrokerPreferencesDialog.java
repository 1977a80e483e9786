/*
 * Builds a dialog that shows the broker's label above username and password fields. On confirm it
 * records that broker as the selected one, saves its credentials and starts a connection. The
 * constructor lays out the widgets and wires the two buttons. show sizes, centres and displays the
 * dialog. applySettings runs from the confirm button and disposes the dialog once the connection
 * task returns.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.persistence.BrokerDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class BrokerPreferencesDialog {

	private DialogFrame dialog;
	private Broker broker;
	private JLabel userLabel, passwordLabel;
	private JTextField userField;
	private JPasswordField passwordField;

	public BrokerPreferencesDialog(Broker broker) {
		this.broker = broker;
		dialog = new DialogFrame(Messages.getLocalizedString("menu.pref.broker"));
		
		// Held at false, so both fields are built disabled and show the localized not-needed text
		// instead of the broker's stored values. applySettings checks the user field's enabled
		// state to decide whether to read the fields back.
		final boolean userPasswordNeeded = false;

		JLabel titreLabel = new JLabel(broker.getLabel());
		titreLabel
				.setFont(FontFactory.getSansSerifMediumBold());

		userLabel = new JLabel(Messages.getLocalizedString("word.username"));
		userField = new JTextField(14);
		userField.setEnabled(userPasswordNeeded);
		userField
				.setText(userPasswordNeeded ? broker.getAccountNumber() : Messages
						.getLocalizedString("lib.not.needed"));
		userField.addFocusListener(new SelectAllOnFocus());

		passwordLabel = new JLabel(Messages.getLocalizedString("word.password"));
		passwordField = new JPasswordField(14);
		passwordField.setEnabled(userPasswordNeeded);
		// The password field is filled from the broker's server value, and applySettings writes it
		// back with setServer, so the two stay paired.
		passwordField
				.setText(userPasswordNeeded ? broker.getServer() : Messages
						.getLocalizedString("lib.not.needed"));
		passwordField.addFocusListener(new SelectAllOnFocus());

		JPanel bodyPanel = new JPanel(new MigLayout("ins 0, wrap 2",
				"[]1.5u[fill]"));
		bodyPanel.add(titreLabel, "span 2, center, gapbottom 1.5u");

		bodyPanel.add(userLabel, "right");
		bodyPanel.add(userField);

		bodyPanel.add(passwordLabel, "right");
		bodyPanel.add(passwordField);

		JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		cancelButton.addActionListener(new CloseWindowAction(dialog));

		JButton confirmButton = Buttons.createButton(Messages.getLocalizedString("verb.confirm"));
		// Confirm applies the settings and then disposes the dialog. Cancel only closes it,
		// leaving the configuration and broker untouched.
		confirmButton.addActionListener(e -> applySettings());
		
		dialog.addCentre(bodyPanel);
		dialog.addBas(confirmButton, cancelButton);
	}

	public void show() {
		// The dialog is packed before centring, so the placement works from its packed size.
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}

	private void applySettings() {
		final Configuration config = (Configuration) PreferencesStore.getInstance()
				.getDataConfiguration();
		// The selection is set in the shared data configuration before the credentials are saved
		// and the connection runs.
		config.setProperty("ptf.broker.select", broker.getBrokerNumber());
		// With the fields disabled the stored account number and server are kept as they are.
		if (userField.isEnabled()) {
			broker.setAccountNumber(userField.getText().trim());
			broker.setServer(new String(passwordField.getPassword()));
		}
		new BrokerDao().saveCredentials(broker);
		BrokerConnectTask task = new BrokerConnectTask();
		task.setBroker(broker);
		// The connect task runs on the calling thread, here the one handling the confirm click,
		// and the dialog is disposed only after it returns.
		task.run();
		dialog.dispose();
	}
}
