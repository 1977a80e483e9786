package com.garverel.commun.ui;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Simplified version of the {@link JColorChooser} which has no preview panel and uses just the swatches chooser panel
 */
public class SimpleColorChooser extends JColorChooser {

	/**
	 * Constructor
	 */
	@SuppressWarnings("serial")
	public SimpleColorChooser() {
		// Transparent so the parent's background shows around the swatches.
		setOpaque(false);
		
		// Remove default panels
		for (AbstractColorChooserPanel chooserPanel: getChooserPanels()) {
			// Iterates over the array returned before any removal, so removing panels inside the
			// loop is allowed.
			removeChooserPanel(chooserPanel);
		}
		
		// Add our own panel
		addChooserPanel(new SwatchChooserPanel());
		
		// Remove preview
		setPreviewPanel(new JPanel());
	}
}
