package com.garverel.commun.ui;

import javax.swing.JComponent;

import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;

/**
 * Layout callback that hides a component while its parent is narrower than
 * the width stored in the component's {@link #WIDTH_PROPERTY} client property
 */
public class AutoHideCallback extends LayoutCallback {

	public static final String WIDTH_PROPERTY = "autohide.width";
	
	/*
	 * (non-Javadoc)
	 * @see net.miginfocom.layout.LayoutCallback#correctBounds(net.miginfocom.layout.ComponentWrapper)
	 */
	@Override
	public void correctBounds(ComponentWrapper comp) {
		// The cast assumes only JComponents use this callback.
		JComponent c = ((JComponent)comp.getComponent());
		Number width = (Number) c.getClientProperty(WIDTH_PROPERTY);
		if(width != null) {
			// The strict comparisons leave a dead band: at exactly the stored width the current
			// visibility is kept, so the component does not toggle when the sizes are equal.
			if(c.isVisible() && comp.getParent().getWidth() < width.intValue()) {
				c.setVisible(false);
			} else if(!c.isVisible() && comp.getParent().getWidth() > width.intValue()) {
				c.setVisible(true);
			}
		}
	}
}
