package com.garverel.axialfinance.help;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action which opens the user guide at the section for the given key.
 *
 */
public class HelpAction extends AbstractAction {

	/**
	 * Section key passed unchanged to HelpManager.openUserGuide.
	 */
	private String key;

	public HelpAction(String key) {
		this.key = key;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		HelpManager.openUserGuide(key);
	}
}
