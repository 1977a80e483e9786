/*
 * Swing action that disposes the window given at construction when fired; with a null window it
 * does nothing, and an exception from dispose is printed rather than thrown.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CloseWindowAction extends AbstractAction {

	private Window window;

	public CloseWindowAction(Window window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (window != null) {
			try {
				window.dispose();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
