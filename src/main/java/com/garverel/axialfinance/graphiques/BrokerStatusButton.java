package com.garverel.axialfinance.graphiques;

import com.garverel.broker.Broker;
import com.garverel.broker.BrokerEvent;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;

import javax.swing.JButton;

/**
 * Bouton de connexion au courtier : il porte le nom du courtier et la couleur de l'etat de la
 * connexion (vert connecte, gris deconnecte, rouge en echec).
 */
public class BrokerStatusButton extends JButton {

	/**
	 * The connected colour is this fixed green; any state other than open, data or failed shows
	 * gray.
	 */
	private static final Color CONNECTED = new Color(33, 161, 17);
	private static final Color FAILED = Color.RED;

	private Broker broker;

	public BrokerStatusButton() {
		setFocusable(false);
		// Calling with null paints the initial state: the generic broker label, shown as
		// disconnected.
		setBroker(null);
	}

	/** Courtier courant ; l'etat affiche est celui de son controleur. */
	public void setBroker(Broker broker) {
		this.broker = broker;
		// Shown as connected only when the broker, its controller and the controller's connection
		// are all present.
		boolean connected = broker != null && broker.getController() != null && broker.getController().isConnected();
		showStatus(connected ? BrokerEvent.OPEN : BrokerEvent.CLOSE);
	}

	/** Etat signale par un evenement de connexion. */
	public void updateStatus(BrokerEvent event) {
		// An event without a broker keeps the current broker and its label.
		if (event.getBroker() != null) {
			this.broker = event.getBroker();
		}
		showStatus(event.getType());
	}

	private void showStatus(String type) {
		String name = broker != null && broker.getLabel() != null ? broker.getLabel()
				: Messages.getLocalizedString("word.broker");
		setText(name);
		// DATA events count as connected, the same as OPEN.
		if (BrokerEvent.OPEN.equals(type) || BrokerEvent.DATA.equals(type)) {
			setForeground(CONNECTED);
			setToolTipText(Messages.getLocalizedString("lib.broker.connected"));
		} else if (BrokerEvent.FAILED.equals(type)) {
			setForeground(FAILED);
			setToolTipText(Messages.getLocalizedString("lib.broker.failed"));
		} else {
			setForeground(Color.GRAY);
			setToolTipText(Messages.getLocalizedString("lib.broker.disconnected"));
		}
	}
}
