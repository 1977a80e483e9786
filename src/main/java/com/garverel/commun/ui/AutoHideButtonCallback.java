/*
 * Layout callback that removes a button's text while its parent is narrower than a width threshold
 * set on that button, and puts the text back once the parent is wider again. Buttons without the
 * threshold property are left alone.
 */
package com.garverel.commun.ui;

import javax.swing.JButton;

import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;

/**
 * Callback to automatically hide buttons text if panel is too small
 */
public class AutoHideButtonCallback extends LayoutCallback {
    /**
     * Client property key holding the threshold as a Number, compared with the parent width in
     * pixels.
     */
    public static final String AUTOHIDE_WIDTH_KEY= "autohide.width";

    @Override
    public void correctBounds(ComponentWrapper comp) {
        if(comp.getComponent() instanceof JButton)
        {
            final JButton button = (JButton)comp.getComponent();
            final Number width = (Number) button.getClientProperty(AUTOHIDE_WIDTH_KEY);
            
            if (width != null)
            {
                // With a threshold of 300, a parent width of 250 hides the text and 320 restores
                // it, while exactly 300 changes nothing in either state.
                if ((button.getText() != null) && (comp.getParent().getWidth() < width.intValue()))
                {
                    // place the text in the client property
                    
                    String text = button.getText();
                    button.setText(null);
                    // The removed text is kept under this key so the restore branch can read it
                    // back.
                    button.putClientProperty("text.saved", text);
                }
                else if ((button.getText() == null) && (comp.getParent().getWidth() > width.intValue()))
                {
                    button.setText((String)button.getClientProperty("text.saved"));
                }
            }
        }
    }
}
