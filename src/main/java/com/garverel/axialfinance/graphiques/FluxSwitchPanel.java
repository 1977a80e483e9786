/*
 * Shows one toggle, selected at start, and forwards each of its action events to the listener
 * given to setSwitchListener. With no listener, the toggle still flips but nothing else happens.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

/**
 * Interrupteur du flux temps reel : chaque bascule est transmise a l'ecouteur, qui coupe ou
 * relance le flux.
 */
public class FluxSwitchPanel extends JPanel {

	private final JToggleButton toggle = new JToggleButton(Messages.getLocalizedString("lib.flux"), true);
	private ActionListener switchListener;

	public FluxSwitchPanel() {
		super(new MigLayout("ins 0"));
		setOpaque(false);
		toggle.setFocusable(false);
		toggle.setToolTipText(Messages.getLocalizedString("tip.flux.switch"));
		// The listener is read on each click, so it can be set or replaced after construction.
		toggle.addActionListener(e -> {
			if (switchListener != null) {
				switchListener.actionPerformed(e);
			}
		});
		add(toggle);
	}

	public void setSwitchListener(ActionListener listener) {
		this.switchListener = listener;
	}

}
