/*
 * An action that moves keyboard focus to a fixed component when fired, for example through a key
 * binding; with a null target it does nothing.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FocusRequestAction extends AbstractAction {

	private Component target;

	public FocusRequestAction(Component target) {
		super();
		this.target = target;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (target != null)
			target.requestFocus();
	}

}
