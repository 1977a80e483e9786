package com.garverel.axialfinance.commons.display;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class SelectAllOnFocus extends FocusAdapter {

	@Override
	public void focusGained(final FocusEvent e) {

		// Other sources are ignored. Selecting after a delay stops focus handling from undoing the
		// selection.
		if (e.getSource() instanceof JTextComponent)
			// Appel différé : la sélection se fait après le traitement du focus
			SwingUtilities.invokeLater(() -> ((JTextComponent) e.getSource()).selectAll());
	}
}
