/*
 * Shows an existing alert in an AlertPanel inside a dialog titled with the stock name, and
 * forwards each alert the panel reports to the AlertManager singleton for update. The constructor
 * assembles the panel and close button, and show() then sizes, centres and displays the dialog.
 * The class registers itself as the panel's listener, and actionPerformed expects the event source
 * to be the edited Alert.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Boîte de dialogue permettant de modifier une alerte existante
 */
class AlertModifyDialog implements ActionListener{

	private DialogFrame dialog;

	private Component parent;
	
	/**
	 * Construit une fenêtre avec le panneau d'opérations
	 */
	public AlertModifyDialog(Component parent, Alert alert, Stock stock) {

		dialog = DialogFrame.createDialog(Messages.getLocalizedString("lib.modify.alert") + " " + stock.getName(), parent);
		this.parent = parent;

		// Création du panneau d'opérations
		AlertPanel panel = new AlertPanel();
		panel.setListener(this);
		panel.setAlert(alert);
		
		// Création du bouton "close"
		JButton btnClose = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		btnClose.addActionListener(new CloseWindowAction(dialog));

		dialog.addCentre(panel);
		dialog.addBas(btnClose);
	}
	
	public void show()
	{
		dialog.pack();
		// Centring happens after pack so that it uses the final packed size.
		WindowPlacement.centerOnComponent(parent, dialog);
		dialog.setVisible(true);
	}
	
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		Alert alert = (Alert)ev.getSource();
		AlertManager.getInstance().updateAlert(alert);
	}		
}
