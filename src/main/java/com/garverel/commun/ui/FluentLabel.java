package com.garverel.commun.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Fluency utils for {@link JLabel}.
 */
public class FluentLabel extends JLabel {

	/**
	 * Constructor
	 */
	public FluentLabel() {
	}
	
	/**
	 * Constructor
	 * @param text text
	 */
	public FluentLabel(String text) {
		super(text);
	}
	
	/**
	 * Scale font size
	 * @param multiplier factor
	 * @param fontStyle {@link Font} style
	 * @return this
	 */
	public FluentLabel scaleFont(double multiplier, int fontStyle) {
		// Size is derived from the current font, so repeated calls compound: 12pt scaled by 1.5
		// twice gives 27pt.
		setFont(getFont().deriveFont(fontStyle, (float) (getFont().getSize2D() * multiplier)));
		return this;
	}
	
	/**
	 * Set font
	 * @param font
	 * @return this
	 */
	public FluentLabel withFont(Font font) {
		setFont(font);
		return this;
	}
	
	/**
	 * Set bold
	 * @return this
	 */
	public FluentLabel bold() {
		// Keeps the current size and family and changes only the style.
		FluentLabel r = this;
		r.setFont(r.getFont().deriveFont(Font.BOLD));
		return r;
	}
	
	/**
	 * Set forground
	 * @param color color
	 * @return this
	 */
	public FluentLabel withForeground(Color color) {
		setForeground(color);
		return this;
	}
	
	/**
	 * Set horizontal alignment
	 * @param alignment alignment
	 * @return this
	 */
	public FluentLabel withHorizontalAlignment(int alignment) {
		setHorizontalAlignment(alignment);
		return this;
	}
	
	/**
	 * Set icon
	 * @param icon icon
	 * @return this
	 */
	public FluentLabel withIcon(Icon icon) {
		setIcon(icon);
		return this;
	}
	
	/**
	 * Set target label
	 * @param component component
	 * @return this
	 */
	public FluentLabel withLabelFor(JComponent component) {
		setLabelFor(component);
		// Keeps the label's enabled state tracking the target's. The listener is never removed, so
		// calling this again adds another listener.
		component.addPropertyChangeListener("enabled", evt -> setEnabled(component.isEnabled()));
		return this;
	}
	
	/**
	 * Enable/disable label
	 * @param isEnabled is enabled
	 * @return this
	 */
	public FluentLabel withEnabled(boolean isEnabled) {
		setEnabled(isEnabled);
		return this;
	}
}
